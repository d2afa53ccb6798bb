/*
 * Shows where one logged report was recorded, on a map embedded in a child map fragment.
 * onViewCreated reads the report from the host activity's intent extra and then asks the child
 * fragment for its map. The map arrives later through a callback, which runs setUpMap. setUpMap
 * freezes the map, centres it on the report, adds a marker tinted by the project type's colour,
 * and makes a tap hand the point to an external map app. The host activity's intent has to carry
 * the ReportLogDetailsActivity.LOGGED_REPORT extra.
 */
package de.bradetor.mobil.zeit.ui.reportlog;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReport;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.util.ColorUtil;
import de.bradetor.mobil.zeit.util.ConfigUtil;

public class LoggedReportLocationFragment extends Fragment {

    private Circle circle;
    private GoogleMap map;
    private LocationManager locationManager;
    private LoggedReport loggedReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be read before the map is requested, because the async callback reads
        // loggedReport. If the extra is missing, the field stays null and setUpMap adds no marker.
        loggedReport = (LoggedReport) getActivity().getIntent().getParcelableExtra(ReportLogDetailsActivity.LOGGED_REPORT);
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {

        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {

            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.project_map);
            if (fragment != null) {
                // The map is delivered later through this callback, so map stays null until then
                // and setUpMap only ever runs with a non-null map. If the child fragment is not
                // found, no map is set up.
                fragment.getMapAsync(map -> {
                    this.map = map;
                    setUpMap();
                });
            }
        }
    }

    private void setUpMap() {
        ConfigUtil.enableMyLocation(map);
        // With all gestures off, the map is a fixed preview, but taps still reach the click
        // listener set below.
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // A position of exactly 0,0 counts as "no location". Only when both values are zero is the
        // marker skipped, so latitude 0 with longitude 8.4 is still shown.
        if (loggedReport != null
                && (loggedReport.getLatitude() != 0d || loggedReport.getLongitude() != 0d)) {
            LatLng latLng = new LatLng(loggedReport.getLatitude(), loggedReport.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
            // The project type's colour resource is resolved to an RGB value and turned into a
            // hue, because the default marker can only be tinted by hue.
            float hue = ColorUtil.getHueForRgbColorCode(getResources()
                    .getColor(ProjectHelper.getProjectTypeColor(loggedReport.getProjectType())));

            map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .draggable(false)
                            .icon(BitmapDescriptorFactory.defaultMarker(hue))
            );

            // The tapped point is ignored and the report's own coordinates are sent. For example,
            // 52.5, 13.4 with title "A B" gives geo:52.5,13.4?q=52.5,13.4(A%20B), since Uri.encode
            // escapes the title for the label part.
            map.setOnMapClickListener(
                    latLng1 -> startActivity(
                            new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("geo:" + loggedReport.getLatitude() + "," + loggedReport.getLongitude() + "?q=" + loggedReport.getLatitude() + "," + loggedReport.getLongitude() + "(" + Uri.encode(loggedReport.getProjectTitle()) + ")")))
            );
        }
    }

    @Override
    public void onResume() {
        // While the async callback has not yet set the map, this asks the child fragment for it
        // again. Once the map is set, the call does nothing.
        setUpMapIfNeeded();
        if (locationManager != null && map != null) {
            ConfigUtil.enableMyLocation(map);
        }
        super.onResume();
    }
}
