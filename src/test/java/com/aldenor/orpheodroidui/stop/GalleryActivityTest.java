/*
 * Robolectric tests of GalleryActivity on the gallery stop of the saved sample tour: a pager of
 * images and a sliding panel with each image's texts. The setup saves the tour, makes it current
 * and opens the stop by its id. panelText waits until the panel description holds an exact text.
 * The second test swaps Image objects into the activity's images list and calls updateDescription
 * directly, to check the panel height for short, long and empty texts.
 */
package com.aldenor.orpheodroidui.stop;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.Support;
import com.aldenor.orpheodroidutils.slideshow.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private GalleryActivity gallery;

    @Before
    public void openTheGalleryStop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TourMLManager.getInstance().setCurrentTour(Support.saveTour(context), context);
        Intent intent = new Intent(context, GalleryActivity.class).putExtra("stopId", "gallery");
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private String panelText(String expected) {
        // The text is polled rather than read once, and the expected value is returned so it can
        // be used inline.
        Support.idleUntil(() -> gallery.slidingContentDescription.getText().toString().equals(expected));
        return expected;
    }

    @Test
    public void showsTheStopImagesPageByPageWithTheirTexts() {
        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        // Two pages cover the stop's two images, and the first page's image must have a drawable
        // before its panel is checked.
        assertEquals(2, pager.getAdapter().getCount());
        Support.idleUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // The first image's texts are joined with newlines, one per line.
        panelText("The market square\nThe square on a market day, about 1910.\nTown archives");
        pager.setCurrentItem(1);
        panelText("The old bridge before the flood of 1926.");
    }

    @Test
    public void panelShowsShortTextsWholeLongOnesCollapsedAndNoneAtAll() {
        Image legendAndCopyright = new Image(), long_ = new Image(), none = new Image();
        legendAndCopyright.legend = "Legend";
        legendAndCopyright.copyright = "Archives";
        // The br tags come out as newlines in the panel, as the expected text shows.
        long_.description = "One<br/>two<br/>three<br/>four<br/>five";
        gallery.images.set(0, legendAndCopyright);
        gallery.images.set(1, long_);

        gallery.updateDescription(0);
        panelText("Legend\nArchives");
        Support.idleUntil(() -> gallery.slidingContentImage.getVisibility() == View.GONE);
        // For short text, the panel image is hidden and the panel height equals the description
        // height.
        assertEquals(gallery.slidingContentDescription.getHeight(), gallery.slidingUpPanelLayout.getPanelHeight());

        gallery.updateDescription(1);
        panelText("One\ntwo\nthree\nfour\nfive");
        Support.idleUntil(() -> gallery.slidingContentImage.getVisibility() == View.VISIBLE);
        // For long text, the collapsed panel shows three lines plus the image, so 40px lines and a
        // 24px image give 3 x 40 + 24 = 144px.
        assertEquals(3 * gallery.slidingContentDescription.getLineHeight() + gallery.slidingContentImage.getHeight(),
                gallery.slidingUpPanelLayout.getPanelHeight());

        gallery.images.set(0, none);
        gallery.updateDescription(0);
        // An image with no text collapses the panel to zero height, checked at once without
        // waiting.
        assertEquals(0, gallery.slidingUpPanelLayout.getPanelHeight());
    }
}
