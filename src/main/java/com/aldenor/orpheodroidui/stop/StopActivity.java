/*
 * Base for activities that show one stop. onCreate loads the current tour and the stop named by
 * the "stopId" extra before calling initStopActivity, so subclasses can use both there. The
 * lifecycle is forwarded to resume, pause and finishActivity, which subclasses implement.
 */
package com.aldenor.orpheodroidui.stop;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

/**
 * An activity showing a stop (extra "stopId") of the current tour.
 */
public abstract class StopActivity extends AppCompatActivity {

    protected Tour mTour;
    protected Stop mStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTour = TourMLManager.getInstance().getCurrentTour();
        // mTour must be set first, because the stop is looked up in it.
        mStop = TourMLManager.getInstance().getStopById(mTour, getIntent().getStringExtra("stopId"));
        initStopActivity(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onPause() {
        // The subclass's pause runs before the framework's onPause.
        pause();
        super.onPause();
    }

    @Override
    public void finish() {
        // finishActivity runs on every call to finish, before the framework finishes the activity.
        finishActivity();
        super.finish();
    }

    protected abstract void initStopActivity(Bundle savedInstanceState);

    public abstract void finishActivity();

    public abstract void resume();

    public abstract void pause();
}
