/*
 * Holds a language code string, as built from the device locale.
 */
package com.aldenor.orpheodroidmodel;

public class Language {

    private final String lang;

    public Language(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}
