/*
 * Unlocks a tour from a scanned QR code. onQRCodeRead searches the current application's tour
 * references for one whose "tour_qrcode" property equals the scanned text and whose language
 * matches the app language. It saves that pair in shared preferences, then opens TourActivity with
 * the tour marked unlocked and finishes the host activity. If the fragment was given a
 * "tour_qrcode" argument, only that exact code is accepted. Empty or unmatched codes show an
 * invalid-code dialog instead.
 */
package com.aldenor.orpheodroidui.tours.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.support.v7.app.AlertDialog;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.qrcode.StopQRCodeFragment;
import com.aldenor.orpheodroidui.tours.TourActivity;

/**
 * Fragment which displays the tour qrcode capture view to unlock a tour
 */
public class TourQRCodeFragment extends StopQRCodeFragment {

    /**
     * Id of the tour matched by the latest scan; it is reset to null before each search so a match
     * from an earlier scan is never reused.
     */
    String tourId;

    @Override
    public void updateActionBar() {
        // Without a callback there is no action bar to update, so the method returns quietly.
        if (brateriaActivityCallback == null)
            return;

        brateriaActivityCallback.getBrateriaActionBar().displayBack(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base resume so the inherited refresh happens on every return to the
        // fragment.
        refresh();
    }

    @Override
    public void onQRCodeRead(String qrCode, PointF[] points) {

        // An empty result is rejected before any lookup, with the generic invalid-code message.
        if (qrCode == null || qrCode.length() <= 0) {
            showInvalidQrCodeDialog(TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_qrcode_invalid_title"), TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_qrcode_invalid_message"));
            return;
        }

        Application application = TourMLManager.getInstance().getCurrentApplication();
        tourId = null;
        // A null reference list leaves tourId null, which falls through to the invalid-code
        // dialog.
        if (application.getTourRefList() != null)
            for (TourRef tourRef : application.getTourRefList()) {
                String tourRefQrcode = TourMLManager.getInstance().getProperty(tourRef, "tour_qrcode", null);
                // Both code and language must match: with refs coded "ABC" in "fr" and "en" and
                // the app in "en", only the "en" ref is chosen.
                if (tourRefQrcode != null && tourRefQrcode.equals(qrCode)
                        && tourRef.getLang().equals(((BrateriaApplication) getActivity().getApplicationContext()).getLanguage().getLang())) {
                    tourId = tourRef.getId();
                    // Saved under the tour id before the argument check below, so a scan later
                    // rejected as not corresponding is still recorded.
                    getActivity().getSharedPreferences(TourQRCodeActivity.SHARED_PREF_FILE_TOUR_QRCODE, Context.MODE_PRIVATE)
                            .edit()
                            .putString(tourId, tourRefQrcode)
                            .apply();
                    // The first matching ref wins, and later duplicates are ignored.
                    break;
                }
            }

        if (tourId != null) {
            // With no expected code in the arguments, any matched tour is opened.
            if (getArguments() != null && getArguments().containsKey("tour_qrcode")) {
                String tourQrcode = getArguments().getString("tour_qrcode");
                if (tourQrcode != null && tourQrcode.equals(qrCode)) {
                    clear();
                    Intent intent = new Intent(getContext(), TourActivity.class);
                    intent.putExtra("tourRefId", tourId);
                    intent.putExtra("tourUnlocked", true);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    showInvalidQrCodeDialog(TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_qrcode_invalid_title"), TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "tour_state_qrcode_locked_not_corresponding"));
                    return;
                }
            } else {
                clear();
                Intent intent = new Intent(getContext(), TourActivity.class);
                intent.putExtra("tourRefId", tourId);
                intent.putExtra("tourUnlocked", true);
                startActivity(intent);
                getActivity().finish();
            }
        } else {
            showInvalidQrCodeDialog(TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_qrcode_invalid_title"), TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_qrcode_invalid_message"));
        }
    }

    private void showInvalidQrCodeDialog(String title, String message) {
        // The flag turns later calls into no-ops while it stays true, so repeated scans do not
        // stack dialogs.
        if (showInvalidQrCodeDialog)
            return;

        showInvalidQrCodeDialog = true;
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ui_ok), null)
                .show();
    }

}
