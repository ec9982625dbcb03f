/*
 * Shows a stop's image assets as swipeable pages, with a sliding panel under them that holds the
 * current image's HTML description. initStopActivity binds the views and fills the shared images
 * list from the stop's "image" asset refs. It then sets a pager adapter that reads that list and
 * calls updateDescription for page 0. Each page change calls updateDescription again. That method
 * builds the text and sizes the panel after layout: short text gets a fixed, non-draggable panel,
 * and longer text collapses to three lines plus the handle image. The finish, resume and pause
 * hooks are left empty.
 */
package com.aldenor.orpheodroidui.stop;

import android.os.Bundle;
import android.text.Html;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends StopActivity {

    /**
     * Number of text lines that stay visible when the panel is collapsed. Text with no more lines
     * than this fits fully and disables dragging.
     */
    private static final int NB_LINES_DESCRIPTION_COLLAPSED = 3;

    protected RelativeLayout slidingContent;
    protected TextView slidingContentDescription;
    protected ImageView slidingContentImage;
    protected ScrollView slidingContentScrollView;
    protected SlidingUpPanelLayout slidingUpPanelLayout;

    /**
     * Filled in initStopActivity before the adapter is set. Both the pager adapter and
     * updateDescription index into it by page position.
     */
    protected List<Image> images = new ArrayList<>();

    /**
     * Update the description text
     */
    protected void updateDescription(final int index) {
        // With an empty list, images.get(0) throws IndexOutOfBoundsException. The catch prints it
        // and leaves the panel as it was.
        try {
            String description = "";

            if (images.get(index).description != null) {
                description += images.get(index).description;
            } else {
                if (images.get(index).title != null) {
                    description += "<b>" + images.get(index).title + "</b>";
                }
                if (images.get(index).legend != null) {
                    if (images.get(index).title != null) {
                        description += "<br />";
                    }
                    description += images.get(index).legend;
                }
                if (images.get(index).copyright != null) {
                    if (images.get(index).title != null || images.get(index).legend != null) {
                        description += "<br />";
                    }
                    description += "<i>" + images.get(index).copyright + "</i>";
                }
            }

            // An empty result collapses the panel to zero height instead of showing it.
            if (!description.isEmpty()) {
                slidingContent.setVisibility(View.VISIBLE);
                slidingContentDescription.setText(Html.fromHtml(description));
                // Deferred with post so that the line count and heights are measured after the new
                // text has been laid out. Read right away, they could still reflect the previous
                // text.
                slidingContentDescription.post(() -> {
                    // Short text: the handle image is hidden, the panel is exactly the text
                    // height, and touch dragging is turned off.
                    if (slidingContentDescription.getLineCount() <= NB_LINES_DESCRIPTION_COLLAPSED) {
                        slidingContentImage.setVisibility(View.GONE);
                        slidingUpPanelLayout.setPanelHeight(slidingContentDescription.getHeight());
                        slidingUpPanelLayout.setTouchEnabled(false);
                    } else {
                        slidingUpPanelLayout.setTouchEnabled(true);
                        slidingContentImage.setVisibility(View.VISIBLE);

                        // Each visible line counts its height plus the extra spacing. Example:
                        // line height 40 and extra spacing 5 give 45, so the panel is 3 × 45 = 135
                        // plus the handle image height.
                        int height = slidingContentDescription.getLineHeight()
                                + (int) slidingContentDescription.getLineSpacingExtra(); // include line spacing.

                        slidingUpPanelLayout.setPanelHeight(NB_LINES_DESCRIPTION_COLLAPSED * height + slidingContentImage.getHeight());
                    }

                    // Runs for both branches, so each new page starts with the panel collapsed.
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                });

            } else {
                slidingUpPanelLayout.setPanelHeight(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initStopActivity(Bundle savedInstanceState) {
        setContentView(R.layout.gallery);
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingContent = findViewById(R.id.sliding_content);
        slidingContentDescription = findViewById(R.id.sliding_content_description);
        slidingContentImage = findViewById(R.id.sliding_content_image);
        slidingContentScrollView = findViewById(R.id.sliding_content_scrollview);

        // One page per "image" asset of the stop, from its first source.
        TourMLManager manager = TourMLManager.getInstance();
        // Emptied first so that a second initialization does not append duplicate pages.
        images.clear();
        if (mStop.getAssetRefList() != null)
            for (AssetRef assetRef : mStop.getAssetRefList()) {
                Asset asset = manager.getAsset(mTour, assetRef.getId());
                // Skips refs whose usage is not "image", ids that resolve to no asset, and assets
                // with no source list.
                if (!"image".equals(assetRef.getUsage()) || asset == null || asset.getSourceList() == null) continue;
                Image image = new Image();
                // Only the first source of each asset is used for the page image.
                image.uri = asset.getSourceList().get(0).getUri();
                image.title = manager.getProperty(asset, "title");
                image.legend = manager.getProperty(asset, "legend");
                image.copyright = manager.getProperty(asset, "copyright");
                image.description = manager.getProperty(asset, "description");
                images.add(image);
            }

        DataFilesPersistence dataPersistence = new DataFilesPersistence(this);
        ViewPager pager = findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so view identity decides the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GalleryActivity.this);
                // A new ImageView is created for each instantiated page and filled from the saved
                // file behind the image URI.
                TourPresenter.showSavedSource(dataPersistence, images.get(position).uri, imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem added once the pager drops that page.
                container.removeView((View) object);
            }
        });
        // Keeps the panel text in step with the page the user swipes to.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDescription(position);
            }
        });
        // The listener fires only when the selected page changes, so the first page's description
        // is set here by hand.
        updateDescription(0);
    }

    /**
     * These lifecycle hooks are overridden with empty bodies, so the gallery does nothing on
     * finish, resume or pause.
     */
    @Override
    public void finishActivity() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {
    }
}
