/*
 * Robolectric tests of the QR code screen through its TourQRCodeFragment, feeding read codes to
 * onQRCodeRead directly instead of through the camera. open registers a device with a back camera
 * before building the activity, then waits for the fragment to appear in the content frame. The
 * tests check that a known code is saved for its tour and reopens TourActivity unlocked. They also
 * check that unknown codes, or a code for another tour, raise dialogs and start nothing.
 */
package com.aldenor.orpheodroidui.tours.qrcode;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.Support;
import com.aldenor.orpheodroidui.tours.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourQRCodeTest {

    private TourQRCodeActivity scanner;

    private TourQRCodeFragment open(Intent intent) {
        // The camera feature and a back-facing camera at index 0 are registered before setup, so
        // the activity's creation already finds them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        scanner = Robolectric.buildActivity(TourQRCodeActivity.class, intent).setup().get();
        // The fragment may not be in place when setup returns, hence the wait; the cast then takes
        // it as the scanner fragment.
        Support.idleUntil(() -> scanner.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return (TourQRCodeFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String latestDialogTexts() {
        return Support.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void aReadTourCodeUnlocksTheTourAndOpensIt() {
        TourQRCodeFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), TourQRCodeActivity.class));
        // When opened without an expected code, the screen shows a back button in its action bar.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.action_bar_back).getVisibility());

        // With no expected code, the known tour2 code is accepted and stored under tour2, and
        // TourActivity reopens with tourUnlocked while the scanner finishes.
        fragment.onQRCodeRead("ABBEY-NIGHT-2026", null);
        assertEquals("ABBEY-NIGHT-2026", scanner.getSharedPreferences(TourQRCodeActivity.SHARED_PREF_FILE_TOUR_QRCODE, 0).getString("tour2", null));
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tour2", next.getStringExtra("tourRefId"));
        assertTrue(next.getBooleanExtra("tourUnlocked", false));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void invalidCodesShowOneDialogUntilRefreshAndAnotherToursCodeIsRefused() {
        // The intent expects one code, so a valid code for a different tour must be refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourQRCodeActivity.class).putExtra("tour_qrcode", "GATE-CODE");
        TourQRCodeFragment fragment = open(intent);
        // An empty read shows the invalid-code dialog, and a second invalid read while it is up
        // opens no new one, so the latest dialog is the same object.
        fragment.onQRCodeRead("", null);
        Dialog invalid = ShadowDialog.getLatestDialog();
        assertTrue(latestDialogTexts().contains("This QR code unlocks no tour."));
        fragment.onQRCodeRead("UNKNOWN", null);
        assertSame(invalid, ShadowDialog.getLatestDialog());

        // refresh re-arms handling, so the next read can raise a new dialog.
        fragment.refresh();
        fragment.onQRCodeRead("ABBEY-NIGHT-2026", null);
        assertTrue(latestDialogTexts().contains("This QR code unlocks another tour."));
        // The refusal starts no activity.
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
