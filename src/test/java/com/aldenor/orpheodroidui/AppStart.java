/*
 * A Robolectric test that boots the app the way a launcher would. It starts the content server,
 * resolves the launch intent to its activity class, and waits until the tour screen has a state
 * text and an image. It then prints every visible text and renders the decor view into a PNG under
 * target. The server is stopped in a finally block, so a failing step never leaves port 8080
 * bound.
 */
package com.aldenor.orpheodroidui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host, as the README says: the content server stand-in, then
 * the launcher activity; prints the texts on screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = Support.startContentServer();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class is resolved by name from the manifest's launch intent, so the test follows
            // whatever activity the app declares as its entry point.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            // Both conditions must hold before the capture; otherwise the screenshot could show an
            // empty state label or a blank image.
            Support.idleUntil(() -> ((TextView) activity.findViewById(R.id.tour_item_state)).length() > 0
                    && ((ImageView) activity.findViewById(R.id.tour_image)).getDrawable() != null);
            // Lets the image fade in and the layout settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("--- screen of " + launcher.getSimpleName() + " ---\n" + Support.texts(screen));

            // The bitmap takes the decor view's laid-out size, fixed by the screen qualifier; a
            // zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and FileOutputStream
            // throws if the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screenshot.png");
        } finally {
            server.stop(0);
        }
    }
}
