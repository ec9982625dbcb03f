/*
 * Extends the base stop POI map fragment so that each resume switches the activity to
 * sensor-driven landscape when the stop's "keycode" property is "11", in any letter case.
 */
package fr.brateria.picardieverte.stop;

import android.content.pm.ActivityInfo;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;

public class StopPoiMapFragment extends com.aldenor.orpheodroidui.stop.poimap.StopPoiMapFragment{

    @Override
    public void onResume() {
        super.onResume();

        //Force l'orientation paysage pour le keycode 11
        String keycode = TourMLManager.getInstance().getProperty(mStop, "keycode");
        // A detached fragment or a missing keycode leaves the orientation untouched.
        if ((getActivity() != null) && keycode != null && keycode.equalsIgnoreCase("11")) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
