/*
 * Shows the registration's recorded tracks on a map over OpenStreetMap tiles, with one draggable
 * marker per track point and a red line joining the markers of each track. onCreateView requests
 * the map and reads the registration from the host. Once the map is ready, the inner Track builds
 * markers for every stored track, keeps a map from each marker to its point, and the camera is
 * fitted to show all markers. Dragging a marker writes its new position to that point in the
 * database, redraws the lines and tells the host to recalculate the route on the next switch to
 * the detail view. The lines are also redrawn on every camera change.
 */
package com.galsarix.payday.ui.registrations.tracking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.api.osm.OSMMapTileProvider;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.ui.base.PaydayMapFragment;
import com.galsarix.payday.utils.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RegistrationMapFragment extends PaydayMapFragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener {

    /**
     * Lines currently drawn, kept so they can be removed before each redraw.
     */
    private final List<Polyline> polylines = new LinkedList<>();
    private GoogleMap map;
    private TrackRegistration registration;
    private Dao<TrackPoint, Long> trackPointsDao;
    /**
     * The inner marker model, not the persisted track type. It is created in onMapReady, so it is
     * null until the map is ready.
     */
    private Track track;
    private RegistrationDetailProvider registrationProvider;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(getString(R.string.registration));
        getMapAsync(this);

        initData();
        return rootView;
    }

    public void initData() {
        registrationProvider = (RegistrationDetailProvider) getActivity();
        registration = registrationProvider.getTrackingRegistration();
        setupDao();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.finish_tracking_registration_map, menu);
    }

    private void createMarkers() {
        // Nothing is drawn when there is no registration or it has no tracks.
        if ((registration != null) && (registration.getTracks() != null) && (!registration.getTracks().isEmpty())) {
            for (com.galsarix.payday.model.track.Track persistedTrack : registration.getTracks()) {
                // Each persisted track becomes one sub-track. Its points are copied into a list in
                // collection order, which is the order the line follows.
                createMarkersFromTrack(new LinkedList<>(persistedTrack.getPoints()));
            }
        }
    }

    public void initializeTileProvider() {
        // Tiles are requested at 256 by 256 pixels. With MAP_TYPE_NONE set in setupMap, these
        // tiles are the only base map.
        OSMMapTileProvider osmMapTileProvider = new OSMMapTileProvider(256, 256);
        TileOverlayOptions overlay = new TileOverlayOptions().tileProvider(osmMapTileProvider);
        map.addTileOverlay(overlay);
    }

    private void setupDao() {
        trackPointsDao = getHelper().getDaoWithRuntimeException(TrackPoint.class);
    }

    private void drawTracksPolygon() {
        // Relies on the track field created in onMapReady.
        for (Track.SubTrack subTrack : track.getSubTracks()) {
            displaySubtrackPolygon(subTrack);
        }
    }

    private void displaySubtrackPolygon(Track.SubTrack subTrack) {
        PolylineOptions rectOptions = new PolylineOptions();
        for (Marker marker : subTrack.getMarkers()) {
            rectOptions.add(marker.getPosition());
        }
        rectOptions.color(Color.RED);
        Polyline line = map.addPolyline(rectOptions);
        // The highest z-index keeps the lines above other overlays, including the tile layer.
        line.setZIndex(Float.MAX_VALUE);
        polylines.add(line);
    }

    private void createMarkersFromTrack(List<TrackPoint> trackPoints) {
        track.addTrack(trackPoints);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Logger.debug("Map ready");
        setupMap(googleMap);
        // Must come after setupMap, because sub-tracks add their markers to the map stored there.
        // The map was cleared first, so markers from an earlier view are not kept.
        track = new Track(map);
        createMarkers();
        zoomToDisplayAllMarkers();
    }

    public void setupMap(GoogleMap googleMap) {
        map = googleMap;
        map.clear();
        map.setMapType(GoogleMap.MAP_TYPE_NONE);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMarkerDragListener(this);
        map.setOnCameraChangeListener(this);
        initializeTileProvider();
    }

    private void zoomToDisplayAllMarkers() {
        if (!track.getAllMarkers().isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : track.getAllMarkers()) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            // The 100-pixel padding keeps markers at the edge off the map border. The screen's
            // size is given, since the map may not be laid out yet when it becomes ready.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, 100);
            map.moveCamera(cu);
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {}

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Saves the point first, then redraws the lines from the markers' current positions, and
        // finally flags the host.
        updateMarkerPointInDatabase(marker);
        clearPolylines();
        drawTracksPolygon();
        setFlagThatDetailViewShouldRecalculateRouteAndUpdateItsFields();
    }

    private void setFlagThatDetailViewShouldRecalculateRouteAndUpdateItsFields() {
        ((FinishTrackingRegistrationActivity) (getActivity())).setRecalculateFlag();
    }

    /**
     * Finds the point that created the marker, copies the marker's latitude and longitude into it
     * and updates that row. An unknown marker or an SQL error is only logged.
     */
    public void updateMarkerPointInDatabase(Marker marker) {
        try {
            TrackPoint trackPoint = track.getTrackPointForMarker(marker);
            if (trackPoint != null) {
                trackPoint.setLatitude(marker.getPosition().latitude);
                trackPoint.setLongitude(marker.getPosition().longitude);
                trackPointsDao.update(trackPoint);
            } else {
                Logger.error("Trackpoint not found by marker.");
            }
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Lines are removed and rebuilt after every camera change.
        clearPolylines();
        drawTracksPolygon();
    }

    private void clearPolylines() {
        for (Polyline line : polylines) {
            line.remove();
        }
        polylines.clear();
    }


    /**
     * Holds one SubTrack per recorded track and a map from each created marker back to its
     * TrackPoint. That map is how a dragged marker finds the row to update.
     */
    private class Track {
        private final List<SubTrack> subTracks = new LinkedList<>();
        private final GoogleMap map;
        private final HashMap<Marker, TrackPoint> markerToTrackPointMap = new HashMap<>();

        private Track(GoogleMap map) {
            this.map = map;
        }

        public void addTrack(List<TrackPoint> trackPoints) {
            subTracks.add(new SubTrack(trackPoints));
        }

        public List<SubTrack> getSubTracks() {
            return subTracks;
        }

        public List<Marker> getAllMarkers() {
            List<Marker> result = new LinkedList<>();
            for (SubTrack subtrack : subTracks) {
                result.addAll(subtrack.getMarkers());
            }
            return result;
        }

        public TrackPoint getTrackPointForMarker(Marker marker) {
            return markerToTrackPointMap.get(marker);
        }

        protected class SubTrack {
            private final List<Marker> markers;

            /**
             * Adds a draggable marker at each point's stored latitude and longitude and records
             * the marker-to-point pair in the outer Track's map.
             */
            public SubTrack(List<TrackPoint> trackPoints) {
                markers = new LinkedList<>();
                for (TrackPoint point : trackPoints) {
                    LatLng loc = new LatLng(point.getLatitude(), point.getLongitude());
                    Marker marker = map.addMarker(new MarkerOptions().position(loc).draggable(true));
                    markers.add(marker);
                    markerToTrackPointMap.put(marker, point);
                }
            }

            public List<Marker> getMarkers() {
                return markers;
            }
        }
    }
}
