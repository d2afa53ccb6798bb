/*
 * Shows the projects returned by the project query as colored markers on a Google map and lets the
 * user filter them by type or search text. Filter changes are written to the "App.Preferences"
 * shared preferences and then announced as a RestartLoaderEvent on the app bus. This fragment
 * reloads on that event only while it is registered, between onResume and onPause. Each load
 * groups projects that share identical coordinates into one marker (locationMap, then markerMap)
 * and records a bounding box (min, max) that frames the camera. Marker taps draw a radius circle,
 * and info-window taps open either the project list or the report overview.
 */
package de.bradetor.mobil.zeit.ui.projects;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.projectdetails.ProjectDetailsListActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.ui.view.QueryView;
import de.bradetor.mobil.zeit.util.ColorUtil;
import de.bradetor.mobil.zeit.util.ConfigUtil;
import de.bradetor.mobil.zeit.util.EnumUtil;
import de.bradetor.mobil.zeit.util.LocationChangedEvent;
import de.bradetor.mobil.zeit.util.RestartLoaderEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectMapFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, OnMapReadyCallback {
    /**
     * Null until onMapReady delivers the map; placeMarkers and the onResume setup do nothing while
     * it is null.
     */
    private GoogleMap map;
    private Location currentLocation;
    /**
     * Projects grouped by exact coordinate equality, rebuilt on every load; it feeds placeMarkers.
     */
    private HashMap<LatLng, ArrayList<Project>> locationMap;
    /**
     * Links each placed marker to its projects so the info window and click handlers can find
     * them; it is cleared whenever the map is cleared.
     */
    private HashMap<Marker, ArrayList<Project>> markerMap;
    private Boolean cameraMoved = false;
    /**
     * The single radius circle currently drawn; a new marker tap replaces it and a map tap removes
     * it.
     */
    private Circle circle;
    private QueryView qtxProjects;
    /**
     * South-west and north-east corners of the last load's geocoded projects. A load without any
     * usable coordinate keeps the earlier values.
     */
    private LatLng min, max;
    private FrameLayout mapView;
    private CustomMapFragment customMapFragment;
    private SearchView searchView;
    /**
     * Null until the search field first reports a focus change; onQueryTextChange treats null as
     * not focused.
     */
    private Boolean hasFocus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_project_overview_map, container, false);

    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Map Setup
        // Reuses the map fragment that the activity restored after recreation.
        final Fragment existingMapFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.project_overview_map);
        // An existing CustomMapFragment in the container is reused, so a recreated activity does
        // not stack a second map fragment on top of the first.
        if (existingMapFragment instanceof CustomMapFragment) {
            customMapFragment = (CustomMapFragment) existingMapFragment;
        } else {
            customMapFragment = new CustomMapFragment();
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.project_overview_map, customMapFragment);
            transaction.commit();
        }
        mapView = (FrameLayout) view.findViewById(R.id.project_overview_map);

        //ToolBar Setup
        setHasOptionsMenu(true);

        qtxProjects = (QueryView) view.findViewById(R.id.qtx_projects_map);
        qtxProjects.init();

        markerMap = new HashMap<>();
        locationMap = new HashMap<>();

        // Loader id 0 is the one the restart handler and onResume later restart.
        LoaderManager.getInstance(this).initLoader(0, null, ProjectMapFragment.this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.actionbar_project_list, menu);
        // Sorting has no meaning on a map, so the shared project-list menu hides that entry.
        menu.findItem(R.id.action_sort).setVisible(false);


        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search_hint_projects));
        // The field starts with the last submitted filter text, or empty if none was saved.
        searchView.setQuery(getActivity().getSharedPreferences("App.Preferences", 0).getString("Project.Filter", ""), false);


        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            // The focus state is recorded even when the fragment is detached, because
            // onQueryTextChange depends on it.
            ProjectMapFragment.this.hasFocus = hasFocus;
            if (!isAdded()) {
                return;
            }

            final String search = getActivity().getSharedPreferences("App.Preferences", 0).getString("Project.Filter", "");
            // Gaining focus puts the saved filter text back into the field without submitting it.
            if (hasFocus && search != null && !search.isEmpty()) {
                searchView.setQuery(search, false);
            }
        });


        // Reflection reaches the SearchView's private search plate to give it the app's dark
        // text-field background. If the field is missing or has another type, the exception is
        // ignored and the default look stays.
        final Class<?> clazz = searchView.getClass();
        try {
            final Field field = clazz.getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            final LinearLayout layout = (LinearLayout) field.get(searchView);
            layout.setBackgroundResource(R.drawable.pdscommons_textfield_search_view_holo_dark);

        } catch (final Exception ignored) {
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                final Intent upIntent = ReportOverviewActivity.newIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                return true;

            case R.id.menu_offers:
                // Each filter entry stores its project type id under "Project.FilterType" and
                // reloads the projects. The commit is synchronous, so the value is written before
                // the reload is triggered.
                getActivity().getSharedPreferences("App.Preferences", 0).edit().putInt("Project.FilterType", ProjectType.ANGEBOT.getId()).commit();
                clearMapAndRestartLoader();
                return true;

            case R.id.menu_jobs:
                getActivity().getSharedPreferences("App.Preferences", 0).edit().putInt("Project.FilterType", ProjectType.AUFTRAG.getId()).commit();
                clearMapAndRestartLoader();
                return true;

            case R.id.menu_service_jobs:
                getActivity().getSharedPreferences("App.Preferences", 0).edit().putInt("Project.FilterType", ProjectType.SERVICEAUFTRAG.getId()).commit();
                clearMapAndRestartLoader();
                return true;

            case R.id.menu_measurements:
                getActivity().getSharedPreferences("App.Preferences", 0).edit().putInt("Project.FilterType", ProjectType.AUFMASS.getId()).commit();
                clearMapAndRestartLoader();
                return true;

            case R.id.menu_accounting_categories:
                getActivity().getSharedPreferences("App.Preferences", 0).edit().putInt("Project.FilterType", ProjectType.BUCHUNGSKATEGORIE.getId()).commit();
                clearMapAndRestartLoader();
                return true;

            case R.id.menu_project_files:
                getActivity().getSharedPreferences("App.Preferences", 0).edit().putInt("Project.FilterType", ProjectType.PROJEKTAKTE.getId()).commit();
                clearMapAndRestartLoader();
                return true;

            case R.id.menu_all:
                // "All" removes the type key instead of storing a value.
                getActivity().getSharedPreferences("App.Preferences", 0).edit().remove("Project.FilterType").commit();
                clearMapAndRestartLoader();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The reload is posted on the bus rather than done directly, so it reaches this fragment
     * through handleRestartLoadersEvent only while the fragment is registered.
     */
    private void clearMapAndRestartLoader() {

        PDSApplication.bus.post(new RestartLoaderEvent());

    }

    @Subscribe
    public void handleLocationChangedEvent(final LocationChangedEvent event) {
        // The last reported position is kept only to color the radius circle when a marker is
        // tapped.
        currentLocation = event.location;
    }

    @Subscribe
    public void handleRestartLoadersEvent(final RestartLoaderEvent event) {
        LoaderManager.getInstance(this).restartLoader(0, null, ProjectMapFragment.this);
    }

    @Override
    public void onPause() {
        PDSApplication.bus.unregister(this);
        super.onPause();
    }


    @Override
    public void onResume() {
        PDSApplication.bus.register(this);

        // On the first resume the map usually isn't ready yet, because getMapAsync answers later.
        // In that case the block below is skipped and onMapReady places the markers.
        setUpMapIfNeeded();
        if (LocationFragment.getInstance(getActivity()) != null) {
            if (map != null) {
                ConfigUtil.enableMyLocation(map);
                if (mapView.getViewTreeObserver().isAlive()) {
                    // newLatLngBounds with padding throws IllegalStateException when the map view
                    // has not been laid out yet. For that reason, the camera fit waits for a
                    // global layout pass.
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself only after a bounding box exists; until
                            // then it stays and retries on later layout passes.
                            if (min != null && max != null) {
                                try {
                                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(min, max), 100));
                                } catch (IllegalStateException e) {
                                    // As a fallback, the camera centers on the box midpoint at
                                    // zoom 6. For example, min (48, 8) and max (54, 14) give a
                                    // center of (51, 11).
                                    double latitude = min.latitude + ((max.latitude - min.latitude) / 2.0);
                                    double longitude = min.longitude + ((max.longitude - min.longitude) / 2.0);
                                    LatLng center = new LatLng(latitude, longitude);
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 6));
                                }
                                // The removal method was renamed at API 16, so the older name is
                                // used below that level.
                                if (Build.VERSION.SDK_INT < 16) {
                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    });
                }

                // Each resume with a location source and a ready map reloads the projects.
                clearMapAndRestartLoader();
            }
        }

        super.onResume();
    }

    private void setUpMapIfNeeded() {
        if (map == null) {
            customMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Enabling the my-location layer requires a granted location permission. Without it the
        // map is shown without the own position.
        ConfigUtil.enableMyLocation(map);


        // Returning null from getInfoWindow keeps the default window frame and fills only its
        // contents from getInfoContents.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                final View v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout_map, null);
                final TextView title = (TextView) v.findViewById(R.id.text_info_title);
                final TextView address = (TextView) v.findViewById(R.id.text_info_address);
                final TextView zip = (TextView) v.findViewById(R.id.text_info_zip);
                final TextView city = (TextView) v.findViewById(R.id.text_info_city);
                final TextView type = (TextView) v.findViewById(R.id.text_info_type);

                final ArrayList<Project> projects = markerMap.get(marker);

                final int projectCount = projects.size();
                // A marker for several projects shows the count and the first project's address
                // and hides the type line. Projects share a marker only when their coordinates
                // match exactly, so the first project's address stands for the group.
                if (projectCount > 1) {
                    title.setText(projects.size() + " Projekte");
                    final Project first = projects.get(0);
                    address.setText(first.getAddressStreet());
                    type.setVisibility(View.GONE);
                    zip.setText(first.getAddressZip());
                    city.setText(first.getAddressCity());


                } else if (projectCount == 1) {
                    final Project project = projects.get(0);
                    title.setText(project.getTitle());
                    address.setText(project.getAddressStreet());
                    zip.setText(project.getAddressZip());
                    city.setText(project.getAddressCity());
                    type.setText(EnumUtil.lookUpProjectType(project.getType()));


                }

                return v;
            }
        });

        map.setOnInfoWindowClickListener(marker -> {
            final ArrayList<Project> projects = markerMap.get(marker);

            final ArrayList<String> ids = new ArrayList<>();
            final int projectCount = projects.size();


            // Several projects open the details list with their ids as strings.
            if (projectCount > 1) {

                for (final Project project : projects) {
                    ids.add(String.valueOf(project.getId()));
                }
                final Intent intent = ProjectDetailsListActivity.newIntent(getActivity(), ids);
                startActivity(intent);
            } else if (projectCount == 1) {
                final Project project = projects.get(0);

                // A single project becomes the report's project through its server id, and
                // navigation then returns to the report overview.
                ReportHelper.getReportEditor(getActivity()).setProjectServerId(project.getServerId()).commit(getActivity());
                final Intent upIntent = ReportOverviewActivity.newIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
            }


        });

        map.setOnMarkerClickListener(marker -> {
            final ArrayList<Project> projects = markerMap.get(marker);

            if (!projects.isEmpty()) {
                final Project project = projects.get(0);

                if (circle != null) {
                    circle.remove();
                }
                // The circle is drawn with the first project's address radius around the marker,
                // replacing any earlier circle. Its colors come from the current location and the
                // project.
                circle = map.addCircle(new CircleOptions().center(marker.getPosition()).strokeWidth(2).radius(project.getAddressRadius()));
                ColorUtil.applyColorForLocationAndProject(currentLocation, project, circle, getActivity());
            }
            // Returning false keeps the map's default tap behavior, which centers the marker and
            // opens its info window.
            return false;
        });

        map.setOnMapClickListener(latLng -> {
            if (circle != null) {
                circle.remove();
                circle = null;
            }
        });
        placeMarkers();
    }

    public void placeMarkers() {
        // This runs from both onMapReady and onLoadFinished, and whichever comes second does the
        // actual placing. Until both the map and the data exist, it returns early.
        if (map == null || locationMap == null) {
            return;
        }
        // map.clear removes every marker and circle, so markerMap is emptied too, keeping it free
        // of entries for removed markers.
        map.clear();
        if (markerMap != null) {
            markerMap.clear();

        }
        for (final Map.Entry<LatLng, ArrayList<Project>> entry : locationMap.entrySet()) {
            final ArrayList<Project> projects = entry.getValue();

            if (!projects.isEmpty()) {
                final Project firstProject = projects.get(0);


                // The marker hue comes from the first project's type color, so a mixed-type group
                // is colored by its first entry.
                final int color = getResources().getColor(ProjectHelper.getProjectTypeColor(firstProject));

                final float hue = ColorUtil.getHueForRgbColorCode(color);

                final Marker marker = map.addMarker(new MarkerOptions()
                        .position(entry.getKey())
                        .title(firstProject.getTitle())
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.defaultMarker(hue)));

                markerMap.put(marker, projects);
            }
        }
    }

    /**
     * Clears the drawn map, the marker index and the grouped projects, but keeps min and max for
     * the next camera fit.
     */
    public void clearMarkers() {
        if (map != null) {
            map.clear();
        }
        if (markerMap != null) {
            markerMap.clear();
        }
        if (locationMap != null) {
            locationMap.clear();

        }
    }

    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        final Query<ProjectCursor> query = ProjectHelper.getProjectCursorQuery(getActivity());
        // The QueryView is initialised again each time the loader is created, including every
        // restart.
        qtxProjects.init();

        return query.createLoader(getActivity());
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        clearMarkers();

        final ProjectCursor projectCursor = (ProjectCursor) cursor;
        locationMap = new HashMap<>();

        try {

            projectCursor.moveToFirst();
            boolean hasLocation = false;
            // The bounds start at opposite extremes so the first usable coordinate sets all four.
            // For example, a single project at (50.1, 8.7) gives min = max = (50.1, 8.7).
            double maxLat = -Double.MAX_VALUE;
            double minLat = Double.MAX_VALUE;
            double maxLon = -Double.MAX_VALUE;
            double minLon = Double.MAX_VALUE;
            do {

                final LatLng location = new LatLng(projectCursor.getAddressLatitude(), projectCursor.getAddressLongitude());
                // A project with either coordinate equal to zero is left out of the bounding box,
                // but it is still grouped and gets a marker at that position.
                if (location.latitude != 0 && location.longitude != 0) {
                    maxLat = Math.max(location.latitude, maxLat);
                    minLat = Math.min(location.latitude, minLat);
                    maxLon = Math.max(location.longitude, maxLon);
                    minLon = Math.min(location.longitude, minLon);
                    hasLocation = true;
                }

                // min and max are rewritten on every row after the first usable one, so they
                // always reflect the rows read so far.
                if (hasLocation) {
                    min = new LatLng(minLat, minLon);
                    max = new LatLng(maxLat, maxLon);
                }

                // LatLng equality is exact, so only projects with identical coordinates share a
                // list and a marker.
                if (locationMap.containsKey(location)) {
                    final ArrayList<Project> projects = locationMap.get(location);
                    projects.add(projectCursor.getParcelableInstance());
                } else {
                    final ArrayList<Project> projects = new ArrayList<>();
                    projects.add(projectCursor.getParcelableInstance());
                    locationMap.put(location, projects);
                }
            } while (projectCursor.moveToNext());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        placeMarkers();
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        clearMarkers();
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {

        // A submitted query becomes the saved filter and triggers a reload. The keyboard is then
        // hidden; if no view has focus, the failure is ignored.
        getActivity().getSharedPreferences("App.Preferences", 0).edit().putString("Project.Filter", query).commit();

        clearMapAndRestartLoader();

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (final Exception ignored) {
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Only clearing the field while it is focused removes the saved filter and reloads. Typing
        // other text changes nothing until it is submitted.
        if (hasFocus != null && hasFocus) {
            if (query == null || query.isEmpty()) {
                getActivity().getSharedPreferences("App.Preferences", 0).edit().remove("Project.Filter").commit();
                clearMapAndRestartLoader();
            }
        }
        // Returning false leaves the SearchView's own handling of text changes in place.
        return false;
    }


}
