/*
 * Connects tour data to the screen's images and download badges. updateTourImage finds a tour
 * ref's tour_image asset in the current application, has the download manager fetch it, and then
 * shows the saved file of its first source. showSavedSource looks that file up by URI and loads it
 * with Picasso. getTourDownloadState counts saved sources to tell how much of a tour is on the
 * device.
 */
package com.aldenor.orpheodroidui.presenters;

import android.content.Context;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.squareup.picasso.Picasso;

import java.io.File;

public class TourPresenter {

    /**
     * Shows the tour ref's "tour_image" asset, downloaded first when it is not saved.
     */
    public void updateTourImage(Context context, IDataPersistence persistence, TourRef tourRef, ImageView imageView) {
        if (tourRef.getAssetRefList() == null) return;
        for (AssetRef assetRef : tourRef.getAssetRefList()) {
            // Only the first tour_image asset ref is used, because the loop returns after handling
            // it whether or not it has sources.
            if (!"tour_image".equals(assetRef.getUsage())) continue;
            Asset asset = TourMLManager.getInstance().getAsset(TourMLManager.getInstance().getCurrentApplication(), assetRef.getId());
            // An asset missing from the application, or one without sources, ends the search
            // without showing an image.
            if (asset == null || asset.getSourceList() == null) return;
            DownloadManager.getInstance().downloadAsset(context, asset, persistence, new DownloadAssetHandler() {
                @Override
                public void onDownloadedAsset(DownloadAsset downloadAsset) {
                    // Only the first source is shown, even when the asset has several.
                    showSavedSource(persistence, asset.getSourceList().get(0).getUri(), imageView);
                }
            });
            return;
        }
    }

    /**
     * Shows the saved file of the source of that uri, when it is saved.
     */
    public static void showSavedSource(IDataPersistence persistence, String uri, ImageView imageView) {
        persistence.getSourceByUri(uri, new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB source) {
                // A null source means nothing is saved for that URI, and the image view keeps what
                // it showed before.
                if (source != null) Picasso.get().load(new File(source.getFilePath())).into(imageView);
            }
        });
    }

    /**
     * DOWNLOADED when every source of the tour's assets is saved, PARTIAL_UPDATE_NEEDED when some
     * are, UPDATE_NEEDED when none is.
     */
    public TourState getTourDownloadState(IDataPersistence persistence, Tour tour) {
        // Assets with no source list add nothing to either count.
        int sources = 0, saved = 0;
        for (Asset asset : tour.getAssetList())
            if (asset.getSourceList() != null)
                for (Source source : asset.getSourceList()) {
                    sources++;
                    if (persistence.isSourceSaved(source.getUri())) saved++;
                }
        // This check comes first, so a tour with no sources at all (0 == 0) counts as DOWNLOADED.
        // Otherwise 3 of 5 saved gives PARTIAL_UPDATE_NEEDED, and 0 of 5 gives UPDATE_NEEDED.
        if (saved == sources) return TourState.DOWNLOADED;
        return saved > 0 ? TourState.PARTIAL_UPDATE_NEEDED : TourState.UPDATE_NEEDED;
    }
}
