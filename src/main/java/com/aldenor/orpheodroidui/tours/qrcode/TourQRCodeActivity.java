/*
 * Reuses the navigation activity's drawer and action bar, but fills the content frame with a
 * TourQRCodeFragment instead of a stop. The launching intent's extras are passed straight on as
 * the fragment's arguments.
 */
package com.aldenor.orpheodroidui.tours.qrcode;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;

/**
 * Shows the QR code scanner that unlocks tours; its intent's extras are the scanner's arguments.
 */
public class TourQRCodeActivity extends NavigationViewActivity {

    /**
     * Unlocking codes, saved by tour ref id.
     */
    public static final String SHARED_PREF_FILE_TOUR_QRCODE = "tour_qrcode";

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState) {
        setContentView(R.layout.navigation);
        initNavigationView(R.id.navigation_view, R.id.drawer_layout);
        // On recreation the fragment manager restores the scanner fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState != null) return;
        Fragment fragment = new TourQRCodeFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
