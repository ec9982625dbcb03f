/*
 * Inflates the action bar layout into itself and wires two of its buttons: back forwards to the
 * hosting activity's back handling, and scan opens the tour QR code scanner. The host sets the
 * title and the visibility of the back, scan and restart buttons. Restart does nothing until
 * setOnRestartListener gives it a listener.
 */
package com.aldenor.orpheodroidui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.tours.qrcode.TourQRCodeActivity;

/**
 * The app's action bar: back button, title, QR code scan button and restart button.
 */
public class BrateriaActionBar extends LinearLayout {

    private final View back;
    private final TextView title;
    private final View scan;
    private final View restart;

    /**
     * This is the two-argument constructor that layout inflation calls, so the bar can be declared
     * in XML.
     */
    public BrateriaActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.brateria_action_bar, this);
        back = findViewById(R.id.action_bar_back);
        title = findViewById(R.id.action_bar_title);
        scan = findViewById(R.id.action_bar_scan);
        restart = findViewById(R.id.action_bar_restart);
        // The view's context must be the Activity itself, or the cast fails on click.
        back.setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
        scan.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), TourQRCodeActivity.class)));
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void displayBack(boolean display) {
        // GONE, unlike INVISIBLE, frees the button's space for the other views.
        back.setVisibility(display ? VISIBLE : GONE);
    }

    public void displayScan(boolean display) {
        scan.setVisibility(display ? VISIBLE : GONE);
    }

    public void displayRestart(boolean display) {
        restart.setVisibility(display ? VISIBLE : GONE);
    }

    public void setOnRestartListener(OnClickListener listener) {
        restart.setOnClickListener(listener);
    }
}
