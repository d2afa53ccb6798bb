/*
 * Shows the map page of the picker. It embeds a CustomMapFragment as a child, waits for the
 * GoogleMap asynchronously, and lets the user tap a spot and then tap the marker's info window.
 * That tap returns LOCATION_TYPE_CUSTOM with the coordinates and the marker title, then finishes
 * the activity. If the launch extras carry LOCATION_DISPLAY, a marker is placed there as soon as
 * the map is ready. While the fragment is resumed it listens on the application bus for location
 * events and centers the camera once; the shared `first` flag records whether the camera has
 * already been positioned.
 */
package de.bradetor.mobil.zeit.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.notification.NotificationHelper;
import de.bradetor.mobil.zeit.ui.projects.CustomMapFragment;
import de.bradetor.mobil.zeit.ui.projects.LocationFragment;
import de.bradetor.mobil.zeit.util.ColorUtil;
import de.bradetor.mobil.zeit.util.ConfigUtil;
import de.bradetor.mobil.zeit.util.LocationChangedEvent;

public class SelectLocationByMapFragment extends Fragment {

	/**
	 * Stays null until onMapReady fires; handleEvent and onResume check for null, and setUpMap
	 * only runs after the callback.
	 */
	private GoogleMap map;
	/**
	 * Stays true until a location fix, a preset marker or a map tap has positioned the camera;
	 * after that, location events leave the camera alone.
	 */
	private boolean first = true;
	private CustomMapFragment customMapFragment;

	private Marker marker;

	public SelectLocationByMapFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_location_by_map, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reuses the map fragment that the child manager restored after recreation.
		final Fragment existingMapFragment = getChildFragmentManager().findFragmentById(R.id.project_overview_map);
		if (existingMapFragment instanceof CustomMapFragment) {
			customMapFragment = (CustomMapFragment) existingMapFragment;
		} else {
			customMapFragment = new CustomMapFragment();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.project_overview_map, customMapFragment);
			transaction.commit();
			// Runs the add immediately, so setUpMapIfNeeded in onResume can find the child by id
			// instead of getting null.
			getChildFragmentManager().executePendingTransactions();
		}
	}

	@Subscribe
	public void handleEvent(LocationChangedEvent event) {
		Location location = event.location;
		// Events that arrive before the map is ready are dropped without clearing `first`, so the
		// first fix after readiness still centers the camera at zoom 12.
		if (first && map != null) {
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 12.0f));
			first = false;
		}
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so bus events reach this fragment only while it
		// is resumed.
		PDSApplication.bus.unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		// On the first resume the map is still null here because onMapReady arrives later, so the
		// my-location call below takes effect only on later resumes; setUpMap covers the first
		// one.
		setUpMapIfNeeded();
		LocationFragment locationFragment = (LocationFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_tag_location");
		if (locationFragment != null) {
			if (map != null) {
				ConfigUtil.enableMyLocation(map);
			}
		}

		PDSApplication.bus.register(this);

		super.onResume();
	}

	/**
	 * If needed, sets up the map.
	 */
	private void setUpMapIfNeeded() {
		if (map == null) {
			// Expects the CustomMapFragment attached in onViewCreated to be a SupportMapFragment.
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.project_overview_map);
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					setUpMap();
				}
			});
		}
	}

	private void setUpMap() {
		ConfigUtil.enableMyLocation(map);
		// This hue is used for every marker the fragment draws, including both the preset marker
		// and tapped ones.
		float greenHue = ColorUtil.getHueForRgbColorCode(getResources().getColor(R.color.green_light));
		Bundle arguments = (getActivity().getIntent()).getExtras();
		if (arguments != null) {
			if (arguments.containsKey(SelectLocationActivity.LOCATION_DISPLAY)) {
				// Clears the map first so only one marker exists; getDouble yields 0.0 for a
				// missing latitude or longitude.
				map.clear();
				LatLng position = new LatLng(arguments.getDouble(SelectLocationActivity.LOCATION_LATITUDE), arguments.getDouble(SelectLocationActivity.LOCATION_LONGITUDE));
				marker = map.addMarker(new MarkerOptions().position(position).title(arguments.getString(SelectLocationActivity.LOCATION_DISPLAY)).snippet("Zur Standortauswahl hier klicken.")
						.icon(BitmapDescriptorFactory.defaultMarker(greenHue)));
				marker.showInfoWindow();
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 12.0f));
				// Prevents a later location fix from moving the camera away from the preset
				// marker.
				first = false;
			}
		}
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// Each tap replaces the previous marker; its title is the address string
				// NotificationHelper builds for the tapped point.
				map.clear();
				marker = map.addMarker(new MarkerOptions().position(latLng).title(NotificationHelper.createCustomAddressString(getContext(), latLng)).snippet("Zur Standortauswahl hier klicken.")
						.icon(BitmapDescriptorFactory.defaultMarker(greenHue)));
				marker.showInfoWindow();
				first = false;
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The returned display string is the marker title, which is either the launch
				// display string or the generated address.
				Intent intent = new Intent();
				intent.putExtra(SelectLocationActivity.LOCATION_TYPE, SelectLocationActivity.LOCATION_TYPE_CUSTOM);
				intent.putExtra(SelectLocationActivity.LOCATION_LATITUDE, marker.getPosition().latitude);
				intent.putExtra(SelectLocationActivity.LOCATION_LONGITUDE, marker.getPosition().longitude);
				intent.putExtra(SelectLocationActivity.LOCATION_DISPLAY, marker.getTitle());
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
	}
}
