/*
 * Robolectric tests of TourActivity, the screen that downloads, unlocks and starts a tour, driven
 * through its state label and action button. startServer gives each test a fresh content server
 * and stopServer ends it, while some tests stop it early to cut the network. launch builds the
 * activity for an optional tour reference, tearing down any previous one first. tapStateAndWaitFor
 * and waitForState poll the state label through Support.idleUntil, and latestDialog waits until
 * some dialog has been shown.
 */
package com.aldenor.orpheodroidui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.menu.trigger.api.BleTriggeringManager;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidui.tours.TourActivity;
import com.aldenor.orpheodroidui.tours.qrcode.TourQRCodeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import billing.StoreBilling;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    private HttpServer server;
    private ActivityController<TourActivity> controller;
    private TourActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Support.startContentServer();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void launch(String tourRefId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourActivity.class);
        // A null id leaves the extra out entirely rather than storing a null value.
        if (tourRefId != null) intent.putExtra("tourRefId", tourRefId);
        // Any previous activity is taken down through its lifecycle, so only one TourActivity is
        // alive when a test relaunches for another tour.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(TourActivity.class, intent).setup();
        activity = controller.get();
    }

    private void tapStateAndWaitFor(String state) {
        // The state may change some time after the click, which is why the label is polled instead
        // of read once.
        activity.findViewById(R.id.tour_item_action).performClick();
        waitForState(state);
    }

    private void waitForState(String state) {
        TextView view = activity.findViewById(R.id.tour_item_state);
        // The whole label must match exactly, and a state that never comes fails with "timed out".
        Support.idleUntil(() -> view.getText().toString().equals(state));
    }

    private AlertDialog latestDialog() {
        // ShadowDialog keeps the last dialog shown, so this returns at once if any dialog has
        // already appeared.
        Support.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadsTheFreeTourThenPlayOpensTheMenu() {
        launch(null);
        waitForState("Download the tour");
        String texts = Support.texts(activity.getWindow().getDecorView());
        // The texts serve as the failure message, so a mismatch prints the whole screen.
        assertTrue(texts, texts.contains("The Old Town Walk") && texts.contains("Duration: 1h30"));
        // Once resumed, the tour image is sized on the next layout pass only.
        controller.pause().resume();
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.dispatchOnGlobalLayout();
        View image = activity.findViewById(R.id.tour_image);
        // Forcing the height to 1 between two layout passes, and finding it kept, shows the second
        // pass no longer resizes the image.
        image.getLayoutParams().height = 1;
        observer.dispatchOnGlobalLayout();
        assertEquals(1, image.getLayoutParams().height);

        // The map stop's offline region is made on the way; a failure there only prints its trace.
        PrintStream err = System.err;
        // System.err goes to a buffer during the download and is restored in finally; the
        // assertion then fails, with the trace as its message, if any printed trace mentions
        // LatLngBounds.
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        System.setErr(new PrintStream(trace, true));
        try {
            tapStateAndWaitFor("Start the tour");
        } finally {
            System.setErr(err);
        }
        assertFalse(trace.toString(), trace.toString().contains("LatLngBounds"));
        // Once the tour is downloaded, the same button starts NavigationViewActivity.
        activity.findViewById(R.id.tour_item_action).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationViewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noServerShowsTheErrorWhoseOkClosesTheScreen() {
        // With the server stopped before launch, the first load fails into the error dialog; the
        // finish after OK is awaited, not checked once.
        server.stop(0);
        launch(null);
        AlertDialog dialog = latestDialog();
        String texts = Support.texts(dialog.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Download failed"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Support.idleUntil(activity::isFinishing);
    }

    @Test
    public void failedAssetDownloadShowsTheErrorAndTheUpdateState() {
        launch(null);
        waitForState("Download the tour");
        // The server stops after the tour screen is ready, so the download tap fails, shows an
        // error and falls back to the download state.
        server.stop(0);
        activity.findViewById(R.id.tour_item_action).performClick();
        String texts = Support.texts(latestDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("Error"));
        waitForState("Download the tour");
    }

    @Test
    public void pausesAndResumesTheDownload() {
        CountDownLatch release = new CountDownLatch(1);
        // HttpServer routes by the longest matching path, so requests for photo2.png hang here
        // until the latch opens and then get three zero bytes.
        server.createContext("/images/photo2.png", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[3]);
            exchange.close();
        });
        launch(null);
        waitForState("Download the tour");
        tapStateAndWaitFor("Downloading…");
        // The pause lands while photo2 is held; releasing the latch lets the pending request
        // finish, and the next tap resumes the download to the end.
        tapStateAndWaitFor("Download paused");
        release.countDown();
        tapStateAndWaitFor("Start the tour");
    }

    @Test
    public void savedTourIsReadWithoutServerAndItsStateComesFromTheSavedSources() throws Exception {
        server.stop(0);
        Context context = RuntimeEnvironment.getApplication();
        // The tour is saved with no server running, so the state can only come from the local
        // files.
        Tour tour = Support.saveTour(context);
        DataFilesPersistence persistence = new DataFilesPersistence(context);
        TourPresenter presenter = new TourPresenter();
        assertEquals(TourState.DOWNLOADED, presenter.getTourDownloadState(persistence, tour));

        // Any one deleted source makes the state PARTIAL_UPDATE_NEEDED, and deleting all of them
        // makes it UPDATE_NEEDED.
        File[] sources = new File(context.getFilesDir(), "sources").listFiles();
        sources[0].delete();
        assertEquals(TourState.PARTIAL_UPDATE_NEEDED, presenter.getTourDownloadState(persistence, tour));
        // The launched screen must show the same partial state on its label.
        launch(null);
        waitForState("Update the tour");

        for (File source : sources) source.delete();
        assertEquals(TourState.UPDATE_NEEDED, presenter.getTourDownloadState(persistence, tour));
    }

    @Test
    public void lockedToursShowTheirLockAndTapsLeadToTheUnlocking() {
        // For tour2, the tap starts the QR scanner with the expected code as the tour_qrcode extra
        // and finishes this screen.
        launch("tour2");
        waitForState("Scan the QR code to unlock the tour");
        activity.findViewById(R.id.tour_item_action).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourQRCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ABBEY-NIGHT-2026", next.getStringExtra("tour_qrcode"));
        assertTrue(activity.isFinishing());

        // Without a purchase, tapping tour3 leaves its state on "Buy the tour".
        launch("tour3");
        waitForState("Buy the tour");
        tapStateAndWaitFor("Buy the tour");

        // For tour4, the tap opens a store page through ACTION_VIEW instead of any screen of this
        // app.
        launch("tour4");
        waitForState("Open the application");
        activity.findViewById(R.id.tour_item_action).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.aldenor.coast", next.getDataString());

        // Storing tour2's code in the QR preferences, as the scanner does, unlocks it on the next
        // launch; commit writes synchronously, so that launch already sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences(TourQRCodeActivity.SHARED_PREF_FILE_TOUR_QRCODE, Context.MODE_PRIVATE)
                .edit().putString("tour2", "ABBEY-NIGHT-2026").commit();
        launch("tour2");
        waitForState("Start the tour");
    }

    @Test
    public void aPurchaseMarkedByTheTestUnlocksTheTourWhenTheStoreAnswers() {
        launch("tour3");
        waitForState("Buy the tour");
        // The mark is cleared in finally, so it cannot unlock tour3 in the tests that follow.
        StoreBilling.setPurchasedForTest("tour3_marshes", true);
        try {
            tapStateAndWaitFor("Download the tour");
        } finally {
            StoreBilling.setPurchasedForTest("tour3_marshes", false);
        }
    }

    @Test
    public void playNeedsASiteBeaconWhenTheThemeAsksForAttendance() throws Exception {
        Support.saveTour(RuntimeEnvironment.getApplication());
        // The attendance property is added to the current application's properties, and the scan
        // is started before launch, so there are scan callbacks to feed later.
        TourMLManager.getInstance().getCurrentApplication().getPropertySet().getList().add(new Property("site_attendance_check", "true"));
        BleTriggeringManager.getInstance().startScan(RuntimeEnvironment.getApplication());
        launch(null);
        tapStateAndWaitFor("Start the tour");
        String texts = Support.texts(latestDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("This tour can only be started on its site."));
        // The start is refused: the dialog is shown and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A result with RSSI -60 and no scan record goes to every registered callback, which
        // counts as the site beacon being seen.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:CC"), null, -60, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        // The same tap now passes the check and opens the menu.
        activity.findViewById(R.id.tour_item_action).performClick();
        assertEquals(NavigationViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
