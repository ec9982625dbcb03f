/*
 * Shows the detail screen of one tour and runs its unlock, download and play flow. initActivity
 * reads the tour reference id from the intent, then fills the description, the duration band and
 * the image gallery. It then picks a starting path: a store link, a QR code lock, a needed
 * purchase, or checkUpdate. checkUpdate either downloads the tour from a working server or loads
 * the saved copy, and both routes end in processTour, which derives tourDLState. updateState turns
 * tourDLState into the state bloc's label, icon, progress circle and click action. The asset
 * download handler and the purchase broadcast receiver feed new states back in; the receiver is
 * registered only between onStart and onStop.
 */
package com.aldenor.orpheodroidui.tours;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
import com.aldenor.orpheodroidcontroller.download.IDataDownload;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetsTask;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.download.tourml.TourMLDownload;
import com.aldenor.orpheodroidcontroller.managers.IAPManager;
import com.aldenor.orpheodroidcontroller.managers.server.ServerHandler;
import com.aldenor.orpheodroidcontroller.managers.server.ServerManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Server;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.map.mapbox.StopMapBoxFragment;
import com.aldenor.orpheodroidui.menu.trigger.api.BleTriggeringManager;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.tours.qrcode.TourQRCodeActivity;
import com.aldenor.orpheodroidutils.ClassUtils;
import com.aldenor.orpheodroidutils.Connection;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.StringFormat;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.ui.CircleProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @info This class allow to manage window displaying a Tour
 */
public class TourActivity extends NavigationViewActivity {

    // Mapbox config.
    private static final String OFFLINE_JSON_FIELD_REGION_NAME = "OFFLINE_JSON_FIELD_REGION_NAME";
    /**
     * Lowest and highest zoom levels saved for the offline map region; with 12 and 14, tiles for
     * three zoom levels around the marker are requested.
     */
    private static final int OFFLINE_MIN_ZOOM_TO_SAVE = 12;
    private static final int OFFLINE_MAX_ZOOM_TO_SAVE = 14;

    // Logger.
    private final static Logger LOG = LoggerFactory.getLogger(TourActivity.class);

    // Views.
    protected ImageView tourImage;
    /**
     * Label of the state bloc; every case of updateState writes it, so it always reflects the last
     * state rendered.
     */
    protected TextView txtState;
    protected ImageView stateImage;
    /**
     * Clickable state area; updateState installs a new listener for each state, replacing the
     * previous one, so a tap runs only the current state's action.
     */
    protected ViewGroup blocStateLayout;

    /**
     * Made visible only in the DOWNLOADING state; onDownloadingAllAssets feeds it the percentage
     * and label.
     */
    protected CircleProgress circleProgress;
    /**
     * Gallery slots 0 to 4 go in this row and slots 5 to 9 in the second row, as laid out by
     * initGalleryView.
     */
    protected LinearLayout galleryLayoutRow1;
    protected LinearLayout galleryLayoutRow2;
    /**
     * Fraction of the drawer height given to the tour image; a 1600 px drawer gives an 800 px
     * image.
     */
    protected static float TOP_IMAGE_WEIGHT = 0.5f;
    /**
     * Full tour, null until processTour receives one from the download or from the saved copy.
     */
    protected Tour mTour;
    protected TourRef mTourRef;
    /**
     * URIs of the tour's image assets; cleared and refilled at each initActivity, then used to
     * load gallery bitmaps.
     */
    protected List<Image> mImages = new ArrayList<>();
    protected DataFilesPersistence dataPersistence;
    protected IDataDownload dataDownload;
    protected TourPresenter tourPresenter;
    /**
     * Current state shown by updateState; written by initActivity, processTour, the click
     * listeners, the download handler and the purchase receiver.
     */
    protected TourState tourDLState;
    /**
     * Set from the tour_playstore_url property; when non-null, the tour opens through the store
     * link and the lock and download flow is skipped.
     */
    protected String tourPlayStoreURL = null;
    /**
     * Code stored for this tour id by the QR scan screen; initActivity compares it with the code
     * the tour requires.
     */
    protected String tourQRCode = null;
    /**
     * SKU from the tour_in_app_purchase_sku property; read only on the non-store path and checked
     * again each time the purchase receiver fires.
     */
    String tourInAppPurchaseSku;

    /**
     * @param bundle
     * @info Initialize TourActivity
     */
    @Override
    protected void initActivity(Application application, Bundle bundle) {

        // Set content view using the following layout.
        setContentView(R.layout.tour);

        // Init navigation view.
        initNavigationView(R.id.navigation_view, R.id.drawer_layout);

        // Initialize views.
        LinearLayout bandeauLayout = findViewById(R.id.bandeau);
        // Views kept in fields are the ones later methods rewrite; the band, description and
        // duration views are only needed while this method runs.
        tourImage = findViewById(R.id.tour_image);
        TextView descriptionView = findViewById(R.id.tour_description);
        galleryLayoutRow1 = findViewById(R.id.tour_gallery_row1);
        galleryLayoutRow2 = findViewById(R.id.tour_gallery_row2);
        txtState = findViewById(R.id.tour_item_state);
        circleProgress = findViewById(R.id.tour_item_progress_percentage);
        TextView durationView = findViewById(R.id.tour_duration);
        stateImage = findViewById(R.id.tour_item_state_image);
        blocStateLayout = findViewById(R.id.tour_item_action);

        // Initialize persistence.
        dataPersistence = new DataFilesPersistence(this);
        // Used by checkUpdate to fetch the tour from the server it finds.
        dataDownload = new TourMLDownload();

        // Initialize presenter.
        tourPresenter = new TourPresenter();

        // Stays null when the intent has no "tourRefId" extra; no stored QR code is then read, and
        // the null id is passed to the tour reference lookup below.
        String tourId = null;

        // Get current Tour.
        Intent intent = this.getIntent();
        if (intent.getExtras() != null && intent.getExtras().containsKey("tourRefId")) {

            tourId = intent.getExtras().getString("tourRefId");
        }

        if (tourId != null) {

            // Stored codes are keyed by tour id in the private preferences file named by the QR
            // scan screen; a missing key yields null, which counts as not unlocked.
            SharedPreferences sharedPrefs = getSharedPreferences(TourQRCodeActivity.SHARED_PREF_FILE_TOUR_QRCODE, MODE_PRIVATE);
            tourQRCode = sharedPrefs.getString(tourId, null);
        }

        // Default values for the description view
        descriptionView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        // When the boolean resource is false, the text is aligned to the start; otherwise the
        // gravity from the layout stays.
        if (!getResources().getBoolean(R.bool.tour_center_description))
            descriptionView.setGravity(Gravity.START);

        // Load tourRef by tourId.
        mTourRef = TourMLManager.getInstance().getTourRef(application, tourId);

        // Set action bar title.
        actionBar.setTitle(mTourRef.getTitle());

        // Set description.
        if (mTourRef.getDescription() != null)
            descriptionView.setText(Html.fromHtml(mTourRef.getDescription()));
        // Lets the description scroll inside its own view instead of stretching the screen.
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        // Fill images list.
        mImages.clear();
        // Only assets whose usage is "image" add an entry, and each adds the URI of its first
        // source alone.
        if (mTourRef.getAssetRefList() != null)
            for (AssetRef assetRef : mTourRef.getAssetRefList()) {

                // Only image assets are used.
                if (!assetRef.getUsage().equals("image")) continue;

                // Get asset by assetRef id.
                Asset asset = TourMLManager.getInstance().getAsset(application, assetRef.getId());

                // The first source is the only one used, so further sources of an asset never
                // reach the gallery.
                if (asset.getSourceList() != null && asset.getSourceList().get(0) != null) {

                    Image image = new Image();
                    image.uri = asset.getSourceList().get(0).getUri();
                    mImages.add(image);
                }
            }

        // Get Tour image.
        tourPresenter.updateTourImage(this, dataPersistence, mTourRef, this.tourImage);

        // Set duration/distance/color values.
        if (mTourRef.getPropertySet() != null && mTourRef.getPropertySet().getList() != null) {

            // Properties apply in list order; tour_duration and tour_distance both write
            // durationView, so whichever comes later wins, e.g. a duration followed by distance
            // "3.5" shows "3.5 km".
            for (Property property : mTourRef.getPropertySet().getList()) {

                if (property.getName().equals("tour_duration")) {

                    try {

                        // The duration must be a whole number; a value such as "1h" fails to
                        // parse, is caught below, and leaves the view as it was.
                        int durationValue = Integer.parseInt(property.getProperty());

                        String duration = StringFormat.getDurationString(durationValue);

                        // The translated tour_duration label is placed directly before the
                        // formatted duration, with no separator added here.
                        durationView.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_duration") + duration);

                    } catch (NumberFormatException ex) {

                        ex.printStackTrace();
                    }

                } else if (property.getName().equals("tour_distance")) {

                    // The distance text is shown as given, with " km" appended.
                    durationView.setText(property.getProperty() + " km");

                } else if (property.getName().equals("tour_playstore_url")) {

                    this.tourPlayStoreURL = property.getProperty();

                } else if (property.getName().equals("tour_color")) {

                    // The color is parsed as a decimal integer holding an ARGB value, e.g.
                    // "-16777216" is opaque black.
                    bandeauLayout.setBackgroundColor(Integer.parseInt(property.getProperty()));

                } else if (property.getName().equals("tour_duration_color")) {

                    durationView.setTextColor(Integer.parseInt(property.getProperty()));
                }
            }
        }

        // If the duration is not visible, hide the "bandeau" layout.
        if (durationView.getText().length() == 0) bandeauLayout.setVisibility(View.GONE);

        // Init gallery view.
        final List<Bitmap> bitmaps = new ArrayList<>();
        // Bitmaps are gathered through the persistence callback; a null source or an undecodable
        // file adds nothing, so the list can hold fewer bitmaps than mImages has entries.
        for (Image i : mImages) {

            dataPersistence.getSourceByUri(i.uri, new PersistenceHandler() {

                @Override
                public void onSuccessLoadSource(SourceDB source) {

                    // No stored source for this URI: the image is skipped.
                    if (source == null) return;

                    Bitmap bitmap = ImageFactory.createBitmapFromFilePath(TourActivity.this, source.getFilePath());
                    // Null bitmaps are left out so the gallery indices stay contiguous.
                    if (bitmap != null) bitmaps.add(bitmap);
                }
            });
        }

        // The gallery is built when at least one image asset exists, even if no bitmap loaded;
        // with zero bitmaps it gets five blank slots.
        if (mImages.size() > 0) initGalleryView(bitmaps);

        // Set state in function of how the Tour is locked.
        if (tourPlayStoreURL != null) {

            // Set text state.
            // The tour is available in a separate application.
            txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_open_application"));

            // Set the state bloc listener in this case.
            blocStateLayout.setOnClickListener(v -> {

                // Starting the store intent is wrapped, so a failure such as no app for the URI
                // only prints the stack trace instead of ending the screen.
                try {

                    // ACTION_VIEW on the parsed URL lets the system choose the app that opens it.
                    Intent toPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(tourPlayStoreURL));
                    startActivity(toPlayStore);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            });

        } else {

            // Default case : make the steps like specify by the architecture design.
            String tourQrCode = TourMLManager.getInstance().getProperty(mTourRef, "tour_qrcode", null);
            // The local tourQrCode is the code the tour requires, while the field tourQRCode is
            // the code stored for it; the SKU is kept in a field for updateState and the purchase
            // receiver.
            tourInAppPurchaseSku = TourMLManager.getInstance().getProperty(mTourRef, "tour_in_app_purchase_sku", null);

            // Check if the tour is unlocked by qrcode.
            if (tourQrCode != null && (tourQRCode == null || !tourQRCode.equals(tourQrCode))) {

                // Locked when the tour requires a code and the stored one is missing or different,
                // e.g. required "A1" with nothing stored is locked, while a stored "A1" passes on
                // to the purchase check.
                this.tourDLState = TourState.QRCODE_LOCKED;
                this.updateState();
            } else {

                // Check if the tour is unlocked by in app purchase.
                if (tourInAppPurchaseSku != null && !IAPManager.shared.isPurchased(tourInAppPurchaseSku)) {

                    // A declared SKU that IAPManager does not report as purchased blocks the tour
                    // until the purchase receiver sees a change.
                    this.tourDLState = TourState.PURCHASE_NEEDED;
                    this.updateState();
                } else {

                    // The tour is unlocked here; checkUpdate picks download or saved copy, and the
                    // state is set once processTour runs.
                    checkUpdate();
                }
            }
        }

        // Show state image with its color.
        stateImage.setVisibility(View.VISIBLE);
        // Default tint from resources, replaced by the theme's tour_state_image_bg value when the
        // theme defines one.
        int stateImageBgColor = getResources().getColor(R.color.tour_state_image_bg);
        Integer customColor = ThemeManager.getInstance().getProperty("tour_state_image_bg");

        if (customColor != null)
            stateImageBgColor = customColor;
        // The tint is applied as a color filter on the state icon.
        this.stateImage.setColorFilter(stateImageBgColor);

        // Display button scan if needed.
        final String appId = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "application_id");
        final String[] defaultServerUris = getResources().getStringArray(R.array.default_server_uris);
        // An empty translation counts the same as a missing application_id.
        final boolean appIdIsNull = appId == null || appId.length() == 0;

        // The scan button is shown when no application id is set or no default server URI is
        // configured.
        if (appIdIsNull || defaultServerUris.length == 0) {
            this.actionBar.displayScan(true);
        }
    }

    /**
     * Sets the tour image height to a fraction of the drawer height once the drawer has been
     * measured.
     */
    private void updateTourImageSize() {

        // Adjust ImageView size in function of the orientation.
        final ViewTreeObserver observer = mDrawerLayout.getViewTreeObserver();

        // Each call from onResume or onConfigurationChanged adds a listener for the next layout
        // pass, which has measured the drawer.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removed on its first pass: the resize below lays the screen out again.
                mDrawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams layoutParams = tourImage.getLayoutParams();
                // Height is the drawer height times TOP_IMAGE_WEIGHT, truncated by the cast, e.g.
                // 1235 px times 0.5 gives 617 px.
                layoutParams.height = (int) (mDrawerLayout.getHeight() * TOP_IMAGE_WEIGHT);
                tourImage.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * @param bitmaps List<Bitmap>
     * @info This method will create items for gallery view
     */
    protected void initGalleryView(List<Bitmap> bitmaps) {

        // Both rows are emptied first, so a second call replaces the gallery instead of appending
        // to it.
        galleryLayoutRow1.removeAllViews();
        galleryLayoutRow2.removeAllViews();

        LayoutInflater li = LayoutInflater.from(this);
        // Five slots for up to five bitmaps, otherwise ten: 3 bitmaps give 3 images and 2 blanks
        // in row one; 7 give 5 in row one and 2 images plus 3 blanks in row two; 12 show only the
        // first 10.
        int n = bitmaps.size() <= 5 ? 5 : 10;
        int margin = (int) getResources().getDimension(R.dimen.tour_gallery_item_margin);
        for (int i = 0; i < n; i++) {

            // Slots 0 to 4 fill the first row and slots 5 to 9 the second.
            ViewGroup parent = i < 5 ? this.galleryLayoutRow1 : this.galleryLayoutRow2;
            View view;

            if (i < bitmaps.size()) {

                Bitmap bitmap = bitmaps.get(i);
                ImageView imageView = (ImageView) li.inflate(R.layout.tour_image_item, parent, false);
                imageView.setImageBitmap(bitmap);
                view = imageView;

            } else {

                // Empty slots get blank views so images keep the same width in every row.
                view = new View(this);
            }

            // Zero width with weight 1 splits each row into five equal columns.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // Side margins use integer halves, e.g. a margin of 9 gives 4 on each side and 9 on
            // top.
            int halfMargin = margin / 2;
            layoutParams.setMargins(halfMargin, margin, halfMargin, 0);
            parent.addView(view, layoutParams);
        }
    }

    /**
     * @info This method called when the activity start
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Purchase updates are received only while the screen is started; onStop removes the same
        // receiver.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(this.iapReceiver, new IntentFilter(IAPManager.ACTION_UPDATE));
    }

    /**
     * @info This method called when the activity stop
     */
    @Override
    protected void onStop() {

        // Unregistered before super.onStop so no purchase update reaches the screen once it is
        // stopped.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(this.iapReceiver);

        super.onStop();
    }

    /**
     * @info This method called when the activity resume
     */
    @Override
    public void onResume() {
        // Each resume reapplies the orientation rule, the restart button and the image size.
        super.onResume();

        // Manage visibility in function of display
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The gallery is hidden in landscape to leave room for the image and the description.
            this.galleryLayoutRow1.setVisibility(View.GONE);
            this.galleryLayoutRow2.setVisibility(View.GONE);

        } else {
            this.galleryLayoutRow1.setVisibility(View.VISIBLE);
            this.galleryLayoutRow2.setVisibility(View.VISIBLE);
        }

        // Firebase Analytics
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getResources().getString(R.string.analytics_screen_tour_detail), getResources().getString(R.string.analytics_screen_tour_detail));

        // Check Scenario
        if (ScenarioManager.hasChaining(mTour) && ScenarioManager.isTourStarted(TourActivity.this, mTour.getId())) {

            // The restart button appears only for a chained tour that has already been started,
            // and asks for confirmation before restarting.
            actionBar.setOnRestartListener(view -> ScenarioManager.confirmRestartTour(this, mTour));
            actionBar.displayRestart(true);

        } else {
            actionBar.displayRestart(false);
        }

        // Update tour image size.
        updateTourImageSize();
    }

    /**
     * @param configuration Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Same orientation rule as onResume, read from the current resources configuration.
        super.onConfigurationChanged(configuration);

        // Manage visibility in function of display
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.galleryLayoutRow1.setVisibility(View.GONE);
            this.galleryLayoutRow2.setVisibility(View.GONE);

        } else {

            this.galleryLayoutRow1.setVisibility(View.VISIBLE);
            this.galleryLayoutRow2.setVisibility(View.VISIBLE);
        }

        // Update tour image size.
        updateTourImageSize();
    }

    /**
     * @info This method allow to check if an update of the Tour is needed
     */
    private void checkUpdate() {

        // An update is needed when the tour is not saved or its saved last-modified value differs
        // from the reference's, e.g. reference "v2" and saved "v1" download again, while equal
        // values load the saved copy.
        boolean tourExists = dataPersistence.isTourSaved(mTourRef.getId());
        boolean needUpdate = true;

        if (tourExists) {

            // Get the saved version
            String versionSaved = dataPersistence.getTourLastModified(mTourRef.getId());

            // Check if the reference version is equals to the saved version
            needUpdate = !mTourRef.getLastModified().equals(versionSaved);
        }

        if (needUpdate) {

            // The server check reports a working server or null; null shows the critical error
            // dialog, which closes the screen.
            ServerManager.getInstance().checkServers(this, new ServerHandler() {

                @Override
                public void onCheckedServers(Server working_server) {

                    if (working_server != null) {

                        // The URI is the server URI followed directly by the tour path, with no
                        // separator added, e.g. "base/" and "tours/t1" give "base/tours/t1".
                        String uri = working_server.getUri() + mTourRef.getPath();

                        dataDownload.downloadTour(TourActivity.this, uri, dataPersistence, new DownloadHandler() {

                            @Override
                            public void onDownloadedTour(Tour tour) {

                                // A freshly downloaded tour goes through the same processing as a
                                // saved one.
                                processTour(tour);
                            }
                        });

                    } else {

                        onCriticalError();
                    }
                }
            });

        } else {

            loadTour();
        }
    }

    /**
     * @info This method allow to load the saved tour
     */
    private void loadTour() {

        // Reads the saved tour by reference id; success continues in processTour.
        dataPersistence.getTourById(mTourRef.getId(), new PersistenceHandler() {

            @Override
            public void onSuccessLoadTour(Tour tour) {

                processTour(tour);
            }

            @Override
            public void onFailure(Throwable e) {

                LOG.debug("Error during loading mTour");
                // Without the tour there is no state to offer, so the error closes the screen.
                onCriticalError();
            }
        });
    }

    /**
     * @param tour Tour
     * @info This method allow to process the Tour
     */
    private void processTour(Tour tour) {

        // A null tour leaves the state and the bloc untouched.
        if (tour == null) return;

        mTour = tour;

        // A task held by DownloadManager for this tour means its asset download was started
        // before; attaching the handler sends that task's progress and results to this screen.
        DownloadAssetsTask downloadAssetsTask = DownloadManager.getInstance().getDownloadTask(mTourRef.getId());

        if (downloadAssetsTask == null || downloadAssetsTask.isCancelled()) {

            // With no live task, the presenter derives the state from what is saved for this tour.
            tourDLState = tourPresenter.getTourDownloadState(dataPersistence, mTour);

        } else {

            // Attache the download handler to manage the download.
            downloadAssetsTask.setDownloadAssetHandler(downloadTourAssetsHandler);

            // A live task is shown as paused or downloading according to its own flag.
            if (downloadAssetsTask.isPause())
                tourDLState = TourState.PAUSED;
            else
                tourDLState = TourState.DOWNLOADING;
        }

        updateState();
    }

    /**
     * @info This method allow to update the state
     */
    protected void updateState() {

        // Each case sets the label, the icon and the click action for one state; states with no
        // case leave the views as they are.
        switch (tourDLState) {

            case UPDATE_NEEDED:
            case PARTIAL_UPDATE_NEEDED:

                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_state_initial"));
                // Both update states share this case; only the label differs for a partial update.
                if (tourDLState == TourState.PARTIAL_UPDATE_NEEDED)
                    txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_state_update"));
                stateImage.setImageResource(R.drawable.mediacontroller_download_selector);
                circleProgress.setVisibility(View.INVISIBLE);
                stateImage.setVisibility(View.VISIBLE);
                // A tap starts onUpdateClicked; a tour that declares a QR code only reaches this
                // case through initActivity once its code matched, and the bloc is then clicked at
                // once so the download starts without a tap.
                blocStateLayout.setOnClickListener(this::onUpdateClicked);

                // In the case that is necessary to scan a QRCode to unlock the Tour.
                if (TourMLManager.getInstance().getProperty(mTourRef, "tour_qrcode", null) != null)
                    blocStateLayout.performClick();
                break;

            // Tapping opens the scan screen with the required code and closes this screen, so the
            // tour screen is opened again after a scan.
            case QRCODE_LOCKED:

                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_state_qrcode_locked"));
                stateImage.setImageResource(R.drawable.qrcode_scan);
                blocStateLayout.setOnClickListener(v -> {

                    Intent intent = new Intent(this, TourQRCodeActivity.class);
                    intent.putExtra("tour_qrcode", TourMLManager.getInstance().getProperty(mTourRef, "tour_qrcode", null));
                    startActivity(intent);
                    finish();
                });
                break;

            case PURCHASE_NEEDED:

                // The label comes from IAPManager for this SKU.
                txtState.setText(IAPManager.shared.buildPurchaseLabel(this, tourInAppPurchaseSku));
                stateImage.setImageResource(R.drawable.purchase);
                circleProgress.setVisibility(View.INVISIBLE);
                stateImage.setVisibility(View.VISIBLE);
                // The purchase result comes back through an IAP broadcast, which iapReceiver turns
                // into a new state.
                blocStateLayout.setOnClickListener(v -> IAPManager.shared.purchase(tourInAppPurchaseSku, this));
                break;

            case DOWNLOADED:

                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_state_downloaded"));
                // When tours_auto_skip_if_already_downloaded is true, the listener below is fired
                // right after it is set, so a downloaded tour opens without a tap.
                stateImage.setImageResource(R.drawable.mediacontroller_play_selector);
                circleProgress.setVisibility(View.INVISIBLE);
                blocStateLayout.setOnClickListener(v -> {

                    // The previous current tour is read before this tour replaces it, and that
                    // previous tour is what startNextActivity receives.
                    Tour currentTour = TourMLManager.getInstance().getCurrentTour();
                    TourMLManager.getInstance().setCurrentTour(mTour, TourActivity.this);

                    // The attendance check applies when the theme sets site_attendance_check and
                    // the resource does not disable it; it then needs a BLE scan that reports the
                    // device in the site, otherwise the pop-up is shown.
                    if (ThemeManager.getInstance().isProperty("site_attendance_check") && !getResources().getBoolean(R.bool.ble_site_attendance_disable_check)) {

                        if (BleTriggeringManager.getInstance().getBleScan() != null) {

                            // The tour id is given to the triggering manager before the in-site
                            // test.
                            BleTriggeringManager.getInstance().setCurrentTourId(mTour.getId());

                            if (BleTriggeringManager.getInstance().getBleScan().isInSite()) {

                                startNextActivity(currentTour);
                            } else {

                                displayPopUpNotAllowed();
                            }
                        } else {

                            displayPopUpNotAllowed();
                        }
                    } else {

                        startNextActivity(currentTour);
                    }
                });

                // Skip tour if already downloaded and flag enabled
                if (getResources().getBoolean(R.bool.tours_auto_skip_if_already_downloaded)) blocStateLayout.performClick();
                break;

            // Icon cleared with resource id 0 and progress circle shown; a tap pauses the
            // download.
            case DOWNLOADING:

                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_state_downloading"));
                stateImage.setImageResource(0);
                circleProgress.setVisibility(View.VISIBLE);
                blocStateLayout.setOnClickListener(v -> {

                    // The label switches to paused before the task itself is paused.
                    tourDLState = TourState.PAUSED;
                    updateState();
                    pauseDownloadAssetsTour();
                });
                break;

            // Resuming needs an internet connection; without one the critical error dialog appears
            // and closes the screen.
            case PAUSED:

                txtState.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_state_paused"));
                stateImage.setImageResource(R.drawable.mediacontroller_download_selector);
                circleProgress.setVisibility(View.INVISIBLE);
                blocStateLayout.setOnClickListener(v -> {

                    if (Connection.isInternetConnected(this)) {

                        resumeDownloadAssetsTour();

                    } else {

                        onCriticalError();
                    }
                });
                break;

            default:

                break;
        }
    }

    /**
     * @info This method allow to display pop up not allowed
     */
    private void displayPopUpNotAllowed() {

        // Both texts come from the translation manager; OK only dismisses the dialog.
        String title = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_error");
        String body = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "access_denied_because_attendance_is_required");

        new AlertDialog.Builder(this).setTitle(title).setMessage(body)
                .setPositiveButton(this.getString(R.string.ui_ok), null)
                .show();
    }

    /**
     * @param tour Tour
     * @info This method allow to save map offline
     */
    private void saveMapOffline(Tour tour) {

        // Only a tour with a stop using the "mapbox" view gets an offline region.
        Stop stop = TourMLManager.getInstance().getStopByView(tour, "mapbox");

        if (stop == null)
            return;

        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        // The stop's marker_downloaded asset supplies the coordinates through its longitude and
        // latitude properties; a bad value is caught per property, so it only leaves that
        // coordinate null.
        Asset asset = TourMLManager.getInstance().getAsset(mTour, stop, "marker_downloaded");
        PropertySet properties = asset.getPropertySet();

        if (properties != null && properties.getList() != null) {

            Double longitude = null;
            Double latitude = null;

            for (Property property : properties.getList()) {

                try {

                    if (property.getName().equals("longitude")) {

                        longitude = Double.parseDouble(property.getProperty());

                    } else if (property.getName().equals("latitude")) {

                        latitude = Double.parseDouble(property.getProperty());
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // The bounds get a point only when both coordinates were parsed. A box needs two
            // corners: the one marker point is both, so the region holds the tiles around it.
            if (longitude != null && latitude != null) {

                // LatLng takes latitude first, then longitude.
                LatLng marker = new LatLng(latitude, longitude);
                boundBuilder.include(marker).include(marker);
            }
        }

        // Create a bounding box for the offline region
        OfflineManager offlineManager = OfflineManager.getInstance(this);
        // The region uses the stop's map style, the bounds built above, the zoom range and the
        // screen density; any exception thrown in this method is caught in onUpdateClicked, so the
        // asset download still starts.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                StopMapBoxFragment.getStyleURL(this, stop),
                boundBuilder.build(),
                OFFLINE_MIN_ZOOM_TO_SAVE,
                OFFLINE_MAX_ZOOM_TO_SAVE,
                getResources().getDisplayMetrics().density);

        // Build a JSONObject using the user-defined offline region title, convert it into string, and use it to create a metadata variable.
        // The metadata variable will later be passed to createOfflineRegion()
        byte[] metadata;
        try {
            JSONObject jsonObject = new JSONObject();
            // The stop title is saved as the region name in JSON metadata; an encoding failure
            // leaves the metadata null.
            jsonObject.put(OFFLINE_JSON_FIELD_REGION_NAME, stop.getTitle());
            String json = jsonObject.toString();
            // getBytes uses the platform default charset.
            metadata = json.getBytes();
        } catch (Exception e) {
            LOG.debug("Failed to encode metadata: " + e.getMessage());
            metadata = null;
        }

        offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {

            @Override
            public void onCreate(OfflineRegion offlineRegion) {
                // The region is set active right after creation, which starts its tile download.
                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);

                offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {

                    @Override
                    public void onStatusChanged(OfflineRegionStatus status) {

                        // Progress is completed over required resources times 100, e.g. 30 of 120
                        // gives 25.0; it is only logged.
                        double percentage = status.getRequiredResourceCount() >= 0
                                ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) : 0.0;

                        LOG.debug("percentage : " + percentage);
                    }

                    @Override
                    public void onError(OfflineRegionError error) {

                        LOG.debug("onError reason: " + error.getReason());
                        LOG.debug("onError message: " + error.getMessage());
                    }

                    @Override
                    public void mapboxTileCountLimitExceeded(long limit) {

                        // Reaching the tile limit is only logged and does not change the tour
                        // state.
                        LOG.debug("Mapbox tile count limit exceeded: " + limit);
                    }
                });
            }

            @Override
            public void onError(String error) {

                // Region creation errors are logged only; the tour download does not depend on
                // them.
                LOG.debug("Error: " + error);
            }
        });
    }

    /**
     * @info This method allow to pause the download of the Tour
     */
    private void pauseDownloadAssetsTour() {

        // The state changes first, so the label updates even when there is no task to pause.
        this.tourDLState = TourState.PAUSED;
        updateState();

        DownloadAssetsTask downloadAssetsTask = DownloadManager.getInstance().getDownloadTask(mTourRef.getId());
        if (downloadAssetsTask != null) downloadAssetsTask.pause();
    }

    /**
     * @info This method allow to resume the download of the Tour
     */
    private void resumeDownloadAssetsTour() {

        // DOWNLOADING is shown before the task lookup; without a task, the state falls back to
        // PARTIAL_UPDATE_NEEDED so a tap restarts the download.
        this.tourDLState = TourState.DOWNLOADING;
        updateState();

        DownloadAssetsTask downloadAssetsTask = DownloadManager.getInstance().getDownloadTask(mTourRef.getId());

        if (downloadAssetsTask != null) {

            downloadAssetsTask.resume();

        } else {

            this.tourDLState = TourState.PARTIAL_UPDATE_NEEDED;
            updateState();
        }
    }

    /**
     * @info This method allow ti manage critical error happen during the download of the tour
     */
    private void onCriticalError() {

        // Shown when no server responds, the saved tour fails to load, or a resume is tried
        // offline.
        String title = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "tour_fail_download");
        String body = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "loading_internet_problem");

        // OK finishes the activity, since without a tour the screen has nothing to offer.
        new AlertDialog.Builder(this).setTitle(title).setMessage(body)
                .setPositiveButton(this.getString(R.string.ui_ok), (dialog, which) -> finish())
                .show();
    }

    /**
     * @param tour: Tour
     * @info Start NavigationViewActivity
     */
    protected void startNextActivity(Tour tour) {

        // A null tour sends an empty id as the tour to restore.
        String tourId = tour != null ? tour.getId() : "";

        // The target activity class is named in a string resource; if it cannot be resolved,
        // nothing starts.
        Class intentClass = ClassUtils.getClassFromClassName(getResources().getString(R.string.intent_menu));

        if (intentClass == null) return;

        Intent intent = new Intent(TourActivity.this, intentClass);
        // CLEAR_TOP removes activities above an existing instance of the target, which then
        // receives the restore id.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(NavigationViewActivity.EXTRA_RESTORE_TOUR_ID, tourId);

        startActivity(intent);
    }

    protected void onUpdateClicked(View view) {

        // Save map offline.
        try {

            // A failure while saving the map is printed and ignored, so the asset download below
            // still starts.
            saveMapOffline(mTour);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Update begins...
        // Passing the download process to the Download Manager,
        // Taking download_process configuration value if exists, else, default is "Complete"
        String themeDownloadProcess = ThemeManager.getInstance().getPropertyString("theme_download_process") != null ? ThemeManager.getInstance().getPropertyString("theme_download_process") : "Complete";
        // Priority is the tour's tour_download_process, then the theme's theme_download_process,
        // then "Complete", e.g. theme "Partial" and no tour value gives "Partial".
        themeDownloadProcess = TourMLManager.getInstance().getProperty(mTour, "tour_download_process") != null ? TourMLManager.getInstance().getProperty(mTour, "tour_download_process") : themeDownloadProcess;
        // The process is set on the shared DownloadManager before the download starts, which then
        // uses it for this tour.
        DownloadManager.getInstance().setDownloadProcess(themeDownloadProcess);

        // Start download tour assets.
        DownloadManager.getInstance().downloadTourAssets(TourActivity.this, mTour, dataPersistence, downloadTourAssetsHandler);
    }

    /**
     * @info This handler manage the download of the tour assets images/audios/videos
     */
    private DownloadAssetHandler downloadTourAssetsHandler = new DownloadAssetHandler() {

        // Each callback does its view work through runOnUiThread, so views are changed only on the
        // UI thread.
        @Override
        public void onStartDownload() {

            LOG.debug("Tour assets download started");

            runOnUiThread(() -> {

                tourDLState = TourState.DOWNLOADING;
                updateState();
            });
        }

        @Override
        public void onDownloadedAllAssets() {

            LOG.debug("Tour assets downloaded");

            runOnUiThread(() -> {

                // All assets are saved, so the bloc switches to play.
                tourDLState = TourState.DOWNLOADED;
                updateState();
            });
        }

        @Override
        public void onDownloadingAllAssets(int progress, double byteDownloaded, double byteTotal) {

            LOG.debug("Tour assets downloading: " + progress + "%");

            runOnUiThread(() -> {

                // The circle color comes from the tour_progress_circle_bg resource.
                int color = getResources().getColor(R.color.tour_progress_circle_bg);
                circleProgress.setProgress(progress, color);

                // Progress 42 is shown as "42% ".
                String text = progress + "% ";
                circleProgress.setText(text);
            });
        }

        @Override
        public void onFailureDownloadTask(String id, Throwable e) {

            // The error message is shown and the state goes back to UPDATE_NEEDED, so a tap
            // restarts the download.
            LOG.error("Tour assets download failure ", e);

            runOnUiThread(() -> {

                String translationForDefaultLocale = TranslationManager.getInstance().getTranslationForDefaultLocale(TourActivity.this, "ui_error");
                BrateriaApplication.displayMessage(TourActivity.this, translationForDefaultLocale, e.getMessage());

                tourDLState = TourState.UPDATE_NEEDED;
                updateState();
            });
        }

        @Override
        public void onCancelDownloadTask(String id) {

            // A cancelled task resets to UPDATE_NEEDED like a failure, without a message.
            LOG.debug("Tour assets download canceled");

            runOnUiThread(() -> {

                tourDLState = TourState.UPDATE_NEEDED;
                updateState();
            });

        }
    };

    /**
     * @info Receiver to listen IAP purchase updates
     */
    private final BroadcastReceiver iapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // On each purchase update the SKU is checked again; still unpurchased keeps
            // PURCHASE_NEEDED, otherwise checkUpdate follows the same path initActivity takes once
            // a tour is unlocked.
            if (tourInAppPurchaseSku != null && !IAPManager.shared.isPurchased(tourInAppPurchaseSku)) {

                tourDLState = TourState.PURCHASE_NEEDED;
                updateState();
            } else {

                checkUpdate();
            }
        }
    };
}
