/*
 * Robolectric tests of the navigation menu of a tour saved on disk: the stop list, the two-column
 * grid, keycode labels, vignette rebinding, the timeline of visited stops and the
 * point-of-interest map. Before each test, openTheMenuOfTheDownloadedTour saves the sample tour,
 * makes it current and sets up NavigationViewActivity. The helpers content and rows then read
 * whatever fragment fills the content frame, waiting through Support.idleUntil until it has the
 * expected shape. open jumps straight to a stop by id, which is how the timeline tests build a
 * visit history.
 */
package com.aldenor.orpheodroidui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.menu.fragments.list.ListAdapter;
import com.aldenor.orpheodroidui.menu.fragments.list.ListItemHolderFactory;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.GalleryActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The tour is the parsed copy that stop ids are looked up in; the controller drives lifecycle
     * changes; menu is the activity under test and is replaced in one test.
     */
    private Tour tour;
    private ActivityController<NavigationViewActivity> controller;
    private NavigationViewActivity menu;

    @Before
    public void openTheMenuOfTheDownloadedTour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        tour = Support.saveTour(context);
        // The tour is made current before setup, which runs the activity through create, start and
        // resume.
        TourMLManager.getInstance().setCurrentTour(tour, context);
        controller = Robolectric.buildActivity(NavigationViewActivity.class).setup();
        menu = controller.get();
    }

    private View content() {
        // This is re-queried on every call because taps swap the fragment in content_frame; if no
        // fragment is there, it throws NullPointerException.
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private List<String> rows(int count) {
        List<String> rows = new ArrayList<>();
        // The wait needs an exact child count, so a wrong count fails with "timed out" rather than
        // returning a partial list.
        Support.idleUntil(() -> content() instanceof RecyclerView && ((RecyclerView) content()).getChildCount() == count);
        RecyclerView list = (RecyclerView) content();
        // Only children attached to the RecyclerView can be read, so count must not exceed the
        // rows laid out on screen.
        for (int i = 0; i < count; i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_text)).getText().toString());
        return rows;
    }

    private void open(String stopId) {
        // The stop goes to the activity's openStop directly instead of through a row tap, so any
        // stop id in the tour can be opened from any screen.
        menu.openStop(TourMLManager.getInstance().getStopById(tour, stopId));
    }

    @Test
    public void listShowsTheConnectedStopsByPriorityWithVignettesAndOpensATappedStop() {
        // The expected order states the priority order; "11 - Town map" carries its keycode
        // prefix.
        assertEquals(Arrays.asList("Old photographs", "11 - Town map", "Monuments", "Your visit"), rows(4));
        RecyclerView list = (RecyclerView) content();
        // The first row's vignette is awaited, while the third row, which has no vignette, must
        // hide both the vignette and its progress bar.
        Support.idleUntil(() -> list.getChildAt(0).findViewById(R.id.list_item_vignette).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.list_item_vignette).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.list_item_progressbar).getVisibility());

        // Tapping the first row starts GalleryActivity as a new activity, while the menu's action
        // bar keeps its "Stops" title.
        list.getChildAt(0).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Stops", ((TextView) menu.findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void gridShowsTwoColumnsWhoseRowsShareTheListHeight() {
        // rows(4) only waits for the list to be ready; tapping the third row then opens the grid.
        rows(4);
        ((RecyclerView) content()).getChildAt(2).performClick();
        assertEquals(Arrays.asList("Church", "Castle", "Bridge"), rows(3));
        RecyclerView grid = (RecyclerView) content();
        int divider = menu.getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
        // Each row takes half of the grid height minus one divider: a 1000px grid with a 2px
        // divider gives (1000 - 2) / 2 = 499px rows, and integer division drops any odd pixel.
        Support.idleUntil(() -> grid.getChildAt(0).getHeight() == (grid.getHeight() - divider) / 2);
        // Equal tops for the first two children show they sit side by side in two columns.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        // Once resumed, the rows are sized on the next layout pass only.
        controller.pause().resume();
        // A one-element array lets the anonymous observer increment a counter, since captured
        // locals must be effectively final; onChanged counts notifyDataSetChanged calls.
        int[] changes = {0};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Two layout passes with a single change notification show the resize happens on the first
        // pass only.
        grid.getViewTreeObserver().dispatchOnGlobalLayout();
        grid.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, changes[0]);
    }

    @Test
    public void rowsShowTheKeycodeWhenTheMenuOrTheStopAsksAndItIsNotMinusOne() {
        FrameLayout parent = new FrameLayout(menu);
        // Each case gives a stop id, the menu's keycode flag and the expected text: church shows
        // its keycode only when asked, bridge stays bare even when asked, and poimap shows it
        // unasked.
        String[][] cases = {{"church", "true", "1 - Church"}, {"church", "false", "Church"},
                {"bridge", "true", "Bridge"}, {"poimap", "false", "11 - Town map"}};
        for (String[] c : cases) {
            BaseItemViewHolder holder = new ListItemHolderFactory().makeItem(parent, ListAdapter.VIEW_TYPE_LEFT_ALIGN);
            // Only the first argument varies; the rest are held at false, zero and null, and the
            // bare FrameLayout parent keeps each binding outside any list.
            holder.initWith(Boolean.parseBoolean(c[1]), false, 0, 0, null);
            holder.updateUi(TourMLManager.getInstance().getStopById(tour, c[0]), new DataFilesPersistence(menu));
            assertEquals(c[2], holder.text.getText().toString());
        }
    }

    @Test
    public void aRowReboundBeforeItsVignetteArrivesShowsNoneOfTheEarlierStop() throws Exception {
        // Clearing the saved sources leaves no vignette on disk, so the image can only arrive
        // after the holder is bound.
        for (File source : new File(menu.getFilesDir(), "sources").listFiles()) source.delete();
        HttpServer server = Support.startContentServer();
        try {
            DataFilesPersistence persistence = new DataFilesPersistence(menu);
            BaseItemViewHolder holder = new ListItemHolderFactory().makeItem(new FrameLayout(menu), ListAdapter.VIEW_TYPE_LEFT_ALIGN);
            // The same holder is bound to church and then at once to castle, before any download
            // can finish.
            holder.updateUi(TourMLManager.getInstance().getStopById(tour, "church"), persistence);
            holder.updateUi(TourMLManager.getInstance().getStopById(tour, "castle"), persistence);
            // After the thumbnail is saved, the loop pumps the main looper and sleeps for about a
            // second, so that any late callback for church gets its chance to run.
            Support.idleUntil(() -> persistence.isSourceSaved("http://localhost:8080/images/thumb.png"));
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // The vignette must stay hidden: a result for church must not show on a holder now
            // bound to castle.
            assertEquals(View.GONE, holder.vignette.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void timelineListsTheVisitedStopsLastFirstAndTheOthersDisabled() {
        // The initial list is awaited first, so the stops opened next are recorded on a ready
        // menu.
        rows(4);
        open("gallery");
        open("poimap");
        open("timeline");
        // The visited stops come last-first: poimap was opened after gallery, so it leads, and the
        // timeline does not list itself.
        assertEquals(Arrays.asList("11 - Town map", "Old photographs"), rows(2));
        View second = ((RecyclerView) content()).getChildAt(1);
        // The second row's text colour and background colour are compared as packed ARGB ints.
        assertEquals(-7829368, ((TextView) second.findViewById(R.id.list_item_text)).getCurrentTextColor());
        assertEquals(-1118482, ((ColorDrawable) second.getBackground()).getColor());

        open("grid");
        rows(3);
        // Back from the grid returns to the timeline, which now puts Monuments first as the latest
        // visit.
        menu.onBackPressed();
        assertEquals(Arrays.asList("Monuments", "11 - Town map", "Old photographs"), rows(3));
    }

    @Test
    public void timelineKeepsOnlyTheVisitedStopsItIsConnectedTo() {
        // Of nowhere, church and gallery, only gallery appears, so both an id that is not in the
        // tour and a stop the timeline is not connected to are dropped.
        ScenarioManager.addVisitedStopId(menu, "tour1", "nowhere");
        open("church");
        open("gallery");
        open("timeline");
        assertEquals(Arrays.asList("Old photographs"), rows(1));
    }

    @Test
    public void poiMapShowsItsMapAndKeycode11LocksLandscape() {
        open("poimap");
        // The map image must be drawn before the orientation is read; poimap carries keycode 11
        // and requests sensor landscape.
        Support.idleUntil(() -> content() instanceof ImageView && ((ImageView) content()).getDrawable() != null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, menu.getRequestedOrientation());

        // A fresh activity is needed because the first one has already requested landscape;
        // church, with keycode 1, opens an image and leaves the orientation unspecified.
        menu = Robolectric.buildActivity(NavigationViewActivity.class).setup().get();
        open("church");
        Support.idleUntil(() -> content() instanceof ImageView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, menu.getRequestedOrientation());
    }
}
