/*
 * Process-wide setup that runs before any activity. It installs a Picasso singleton, parses the
 * bundled application.xml into TourMLManager and calls BleTriggeringManager.startScan when the
 * theme flag site_attendance_check is true. The order matters, because that flag is read from the
 * application document just parsed.
 */
package com.aldenor.orpheodroidui;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.Language;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.menu.trigger.api.BleTriggeringManager;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.Locale;

public class BrateriaApplication extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            // Already set by an earlier start of the application in this process.
        }

        // The bundled application document lists the tours, their servers and the theme.
        try (InputStream in = getAssets().open("application.xml")) {
            TourMLManager.getInstance().setCurrentApplication(TourMLManager.parse(Application.class, in));
        } catch (Exception e) {
            // Failing here stops the app at launch rather than leaving the current application
            // null for later readers.
            throw new IllegalStateException("Cannot read application.xml", e);
        }

        if (ThemeManager.getInstance().isProperty("site_attendance_check"))
            BleTriggeringManager.getInstance().startScan(this);
    }

    public Language getLanguage() {
        // Only the language code of the default locale, for example fr, without the country.
        return new Language(Locale.getDefault().getLanguage());
    }

    public static void displayMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.ui_ok), null)
                .show();
    }
}
