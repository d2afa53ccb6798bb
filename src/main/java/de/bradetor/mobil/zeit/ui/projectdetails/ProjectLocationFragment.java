/*
 * Shows a project's location on a fixed map preview. The project id is read from the host
 * activity's intent extra "project_ids", and the loader fetches that project. The map is requested
 * only after a row arrives, so onMapReady can place the camera, a marker tinted by project type
 * and a circle with the project's address radius. While resumed, the fragment listens on the
 * application event bus, and each LocationChangedEvent recolors the circle for the new position.
 * Tapping the map opens the location in an external map app.
 */
package de.bradetor.mobil.zeit.ui.projectdetails;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.util.ColorUtil;
import de.bradetor.mobil.zeit.util.ConfigUtil;
import de.bradetor.mobil.zeit.util.LocationChangedEvent;

import java.util.ArrayList;

public class ProjectLocationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
	OnMapReadyCallback{

    private String projectId;
    private Project project;
    private Circle circle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the first id of the list built by ProjectDetailsActivity.newIntent is used; with no
        // list or an empty one, projectId stays null and no loader is created.
        ArrayList<String> ids = getActivity().getIntent().getStringArrayListExtra("project_ids");
        if(ids != null && !ids.isEmpty()) {
            projectId = ids.get(0);
        }

        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.project_map);
        // Called only from onLoadFinished after project is set, so onMapReady has a project to
        // show.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        ConfigUtil.enableMyLocation(googleMap);
        // Gestures, zoom controls and the my-location button are turned off, so the map stays
        // fixed and a tap reaches the click listener below.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        if(project != null) {
            LatLng position = new LatLng(project.getAddressLatitude(), project.getAddressLongitude());

            CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(position, 14f);
            googleMap.moveCamera(camUpdate);

            int colorResourceForProjectType = ProjectHelper.getProjectTypeColor(project);
            // The type's color resource is resolved to an RGB value and converted to a hue,
            // because default markers can only be tinted by hue.
            int colorRGB = getResources().getColor(colorResourceForProjectType);

            BitmapDescriptor markerColor = BitmapDescriptorFactory.defaultMarker(
                    ColorUtil.getHueForRgbColorCode(colorRGB));

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(position)
                    .draggable(false)
                    .icon(markerColor);

            googleMap.addMarker(markerOptions);

            // The circle is kept so later location events can recolor it; until it exists,
            // handleEvent ignores events.
            circle = googleMap.addCircle(new CircleOptions()
                    .center(position)
                    .radius(project.getAddressRadius())
                    .strokeWidth(2));

            ColorUtil.applyColorForLocationAndProject(googleMap.getMyLocation(), project, circle, getActivity());

            googleMap.setOnMapClickListener(latLng -> {
                // The geo URI centers on the coordinates and queries them with the URL-encoded
                // title as label, e.g. "geo:52.5,13.4?q=52.5,13.4(Site%20A)".
                String geoUri = "geo:" + project.getAddressLatitude() + "," + project.getAddressLongitude()
                        + "?q=" + project.getAddressLatitude() + "," + project.getAddressLongitude() + "(" + Uri.encode(project.getTitle()) + ")";

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(mapIntent);
            });
        }
    }

    // update circle when gps has changed
    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits event delivery to the
        // resumed fragment, and keeps every register call paired with an unregister.
        PDSApplication.bus.register(this);
    }

    @Override
    public void onPause() {
        PDSApplication.bus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void handleEvent(LocationChangedEvent e){
        if(project != null && circle != null) {
            ColorUtil.applyColorForLocationAndProject(e.location, project, circle, getActivity());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(projectId != null) {
            return ProjectQuery.byId(Long.valueOf(projectId)).createLoader(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ProjectCursor projectCursor = (ProjectCursor) cursor;
        // Only the first row is read; an empty cursor leaves project null and the map is never set
        // up.
        if(projectCursor.moveToNext()){
            project = projectCursor.getParcelableInstance();
            setupMap();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
