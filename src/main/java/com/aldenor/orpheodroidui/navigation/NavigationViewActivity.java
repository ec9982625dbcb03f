/*
 * Hosts the tours drawer, the custom action bar and a content frame, and routes every stop to its
 * screen. onCreate hands the current application to initActivity, which subclasses override to
 * show other content. The base version reloads the current tour from saved data when none is held,
 * then opens the tour's first stop. openStop records the visit and resolves the stop's view name
 * to a class through a string resource. It then shows that class as a fragment in the frame or as
 * a separate activity.
 */
package com.aldenor.orpheodroidui.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.tours.TourActivity;
import com.aldenor.orpheodroidutils.ClassUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity with the tours drawer and the action bar; by itself it is the tour menu, showing the
 * current tour's stops, its first stop as the root.
 */
public class NavigationViewActivity extends AppCompatActivity implements BrateriaActivityCallback {

    /**
     * On a fresh start with no current tour held, this extra holds the id of the tour to reload
     * from the data files.
     */
    public static final String EXTRA_RESTORE_TOUR_ID = "NavigationViewActivity.EXTRA_RESTORE_TOUR_ID";

    protected BrateriaActionBar actionBar;
    protected DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(TourMLManager.getInstance().getCurrentApplication(), savedInstanceState);
    }

    protected void initActivity(Application application, Bundle savedInstanceState) {
        setContentView(R.layout.navigation);
        initNavigationView(R.id.navigation_view, R.id.drawer_layout);
        // After a configuration change the fragment manager restores the shown fragments, so
        // opening the first stop again would stack a duplicate.
        if (savedInstanceState != null) return;

        // The tour is read right after this call, so the first stop opens here only if
        // onSuccessLoadTour has already run by the time getTourById returns.
        if (TourMLManager.getInstance().getCurrentTour() == null)
            new DataFilesPersistence(this).getTourById(getIntent().getStringExtra(EXTRA_RESTORE_TOUR_ID), new PersistenceHandler() {
                @Override
                public void onSuccessLoadTour(Tour tour) {
                    TourMLManager.getInstance().setCurrentTour(tour, NavigationViewActivity.this);
                }
            });
        Tour tour = TourMLManager.getInstance().getCurrentTour();
        // An empty stop list leaves the content frame empty.
        if (tour != null && !tour.getStopList().isEmpty()) openStop(tour.getStopList().get(0));
    }

    /**
     * Binds the drawer, whose list opens the application's tours, and the action bar.
     */
    protected void initNavigationView(int navigationViewId, int drawerLayoutId) {
        mDrawerLayout = findViewById(drawerLayoutId);
        actionBar = findViewById(R.id.action_bar);
        // A null tour ref list gives an empty drawer.
        List<TourRef> tourRefs = TourMLManager.getInstance().getCurrentApplication().getTourRefList();
        List<String> titles = new ArrayList<>();
        if (tourRefs != null)
            for (TourRef tourRef : tourRefs) titles.add(tourRef.getTitle());
        ListView navigationView = findViewById(navigationViewId);
        navigationView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // position indexes tourRefs directly, because titles were built from it in the same order.
        navigationView.setOnItemClickListener((parent, view, position, id) -> {
            mDrawerLayout.closeDrawers();
            // TourActivity receives the ref id under the "tourRefId" extra.
            startActivity(new Intent(this, TourActivity.class).putExtra("tourRefId", tourRefs.get(position).getId()));
        });
    }

    @Override
    public BrateriaActionBar getBrateriaActionBar() {
        return actionBar;
    }

    /**
     * Records the visit, then shows the stop with the class that the string "view_" + its view
     * names: a fragment in the content frame, or an activity.
     */
    @Override
    public void openStop(Stop stop) {
        Tour tour = TourMLManager.getInstance().getCurrentTour();
        // The visit is recorded before the view is resolved, so a stop with no known view still
        // counts as visited.
        ScenarioManager.addVisitedStopId(this, tour.getId(), stop.getId());

        // A stop with view "list" looks up the string resource view_list, whose value must be a
        // full class name. A missing resource (id 0) or an unknown class returns without showing
        // anything.
        int viewId = getResources().getIdentifier("view_" + stop.getView(), "string", getPackageName());
        Class viewClass = viewId == 0 ? null : ClassUtils.getClassFromClassName(getString(viewId));
        if (viewClass == null) return;

        if (Fragment.class.isAssignableFrom(viewClass)) {
            Bundle arguments = new Bundle();
            arguments.putString("stopId", stop.getId());
            // The fragment reads its stop from the "stopId" argument, and Fragment.instantiate
            // needs a public no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, viewClass.getName(), arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment);
            // Only a replace over an existing fragment goes on the back stack, so back from the
            // first stop leaves the activity rather than showing an empty frame.
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null)
                transaction.addToBackStack(null);
            transaction.commit();
        } else {
            // Any other class is started as an activity, such as a StopActivity subclass, which
            // reads the same "stopId" extra.
            startActivity(new Intent(this, viewClass).putExtra("stopId", stop.getId()));
        }
    }
}
