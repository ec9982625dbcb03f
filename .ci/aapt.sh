#!/usr/bin/env bash
# Unpacks each AAR into target/aar/<name>, extracts its classes into target/classes and links the
# app's resources with theirs into R (target/generated-sources/r) and target/resources.ap_.
set -e
mkdir -p target/classes target/generated-sources/r
res=(); pkgs=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$aar")")
  if [ -f "$d/classes.jar" ]; then
    (cd target/classes && jar xf "../../$d/classes.jar")
    # An AAR's own R classes hold ids of its own build: the R linked below replaces them.
    jar tf "$d/classes.jar" | grep -E '(^|/)R(\$[^/]*)?\.class$' | (cd target/classes && xargs -r rm -f)
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J target/generated-sources/r -F target/resources.ap_
