/*
 * Lists projects from the recommended-projects content source, ordered and limited by distance to
 * the device's current location when one is known. The location comes from LocationFragment at
 * loader creation. Each LocationChangedEvent received between onResume and onPause restarts the
 * loader, so the list follows the device. The loaded cursor is swapped into a ProjectAdapter that
 * uses the suggestion list layout and event category.
 */
package de.bradetor.mobil.zeit.ui.projects;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.EventCategory;
import de.bradetor.mobil.zeit.util.LocationChangedEvent;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ProjectSuggestionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private ProjectAdapter adapter;
    private LocationFragment locationFragment;
    private ListView livProjects;
    private DecimalFormat df;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        df = new DecimalFormat("#");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // The search field of the shared project-list layout is hidden because suggestions are not
        // filtered by text.
        view.findViewById(R.id.qtx_projects).setVisibility(View.GONE);
        livProjects = (ListView) view.findViewById(R.id.liv_projects);

        adapter = new ProjectSuggestionAdapter((ActionBarActivityGA) getActivity());
        livProjects.setAdapter(adapter);


        // This may be null; onCreateLoader then runs without a position and the query stays
        // unfiltered.
        locationFragment = LocationFragment.getInstance(getActivity());

        setHasOptionsMenu(true);


        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        PDSApplication.bus.register(this);
    }

    @Override
    public void onPause() {
        PDSApplication.bus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void handleEvent(final LocationChangedEvent event) {

        ((ProjectAdapter) livProjects.getAdapter()).notifyDataSetChanged();
        LoaderManager.getInstance(this).restartLoader(0, null, this);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:

                final Intent upIntent = ReportOverviewActivity.newIntent(getContext());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {

        Query query = ProjectQuery.all().from(ContentUri.RECOMMENDED_PROJECTS);

        double latitude = 0;
        double longitude = 0;
        if (locationFragment != null && locationFragment.getLocation() != null) {

            final Location location = locationFragment.getLocation();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // Any known location applies the distance filter. A missing location (0, 0) leaves the
        // query unfiltered.
        if (latitude != 0 || longitude != 0) {
            // Combined with the stored sine and cosine columns, these values form sin φ1·sin φ2 +
            // cos φ1·cos φ2·cos(λ1−λ2), the cosine of the central angle between device and
            // project, if those columns hold the project's values in radians. Sorting it
            // descending lists the nearest projects first. The bound 0.999999 keeps angles below
            // about 0.0014 rad, roughly 9 km on a 6371 km Earth radius. For example, a latitude of
            // 52.52° becomes 0.9166 rad.
            double  latitudeRadian = (latitude *Math.PI)/(180);
            String latSin = String.valueOf(Math.sin(latitudeRadian));
            String latCos = String.valueOf(Math.cos(latitudeRadian));
            double longitudeRadian = (longitude *Math.PI)/(180);
            String lonSin = String.valueOf(Math.sin(longitudeRadian));
            String lonCos = String.valueOf(Math.cos(longitudeRadian));
            String projectLongLatColumns = "(addressLatSin*"+latSin+"+addressLatCos*"+latCos+"* (addressLongCos*"+lonCos+"+addressLongSin*"+lonSin+"))";

            query = query.where(projectLongLatColumns+" > 0.999999").orderBy(projectLongLatColumns + " DESC");

        }
        return query.createLoader(getContext());
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Releasing the cursor here leaves the list empty until the next load finishes.
        adapter.swapCursor(null);
    }

    /**
     * The only change from ProjectAdapter is the list entry layout and the PROJECT_SUGGESTIONS
     * event category.
     */
    public class ProjectSuggestionAdapter extends ProjectAdapter {

        public ProjectSuggestionAdapter(ActionBarActivityGA activity) {
            super(activity, R.layout.project_list_entry, EventCategory.PROJECT_SUGGESTIONS);

        }
    }


}
