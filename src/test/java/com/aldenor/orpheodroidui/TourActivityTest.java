package com.aldenor.orpheodroidui;

import android.content.Intent;
import android.widget.TextView;

import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.tours.TourActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = Support.startContentServer();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsTheFreeTourThenPlayOpensTheMenu() {
        TourActivity activity = Robolectric.buildActivity(TourActivity.class).setup().get();
        TextView state = activity.findViewById(R.id.tour_item_state);
        Support.idleUntil(() -> state.getText().toString().equals("Download the tour"));
        String texts = Support.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("The Old Town Walk") && texts.contains("Duration: 1h30"));

        activity.findViewById(R.id.tour_item_action).performClick();
        Support.idleUntil(() -> state.getText().toString().equals("Start the tour"));

        activity.findViewById(R.id.tour_item_action).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationViewActivity.class.getName(), next.getComponent().getClassName());
    }
}
