/*
 * Singleton that resolves string resources by name at runtime, so keys can come from data rather
 * than from R constants.
 */
package com.aldenor.orpheodroidcontroller.managers.translation;

import android.content.Context;

public class TranslationManager {

    private static final TranslationManager instance = new TranslationManager();

    public static TranslationManager getInstance() {
        return instance;
    }

    /**
     * The string resource named key in the device's locale, or null when there is none.
     */
    public String getTranslationForDefaultLocale(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when no resource has that name.
        return id == 0 ? null : context.getString(id);
    }
}
