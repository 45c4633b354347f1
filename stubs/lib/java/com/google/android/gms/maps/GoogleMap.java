/*
 * Stand-in for Play services' GoogleMap, because Robolectric has no Play services app. Nothing is
 * drawn: the map keeps the markers, lines, tile overlays and camera set on it, and the getters
 * below that the real map lacks (getMarkers, getPolylines, getTileOverlays, getCameraUpdate,
 * getOnMarkerDragListener) are there for tests to read them back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = 1; // the real map's default, MAP_TYPE_NORMAL
    private CameraUpdate cameraUpdate;
    private OnMarkerDragListener onMarkerDragListener;
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Unlike the real map, which throws IllegalStateException for a padding-only bounds update
     * before the map has been laid out, this takes any update at once and reports the bounds'
     * center as the camera target.
     */
    public void moveCamera(CameraUpdate update) {
        cameraUpdate = update;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(new CameraPosition(update.getBounds().getCenter()));
        }
    }

    /**
     * Nothing here drags markers, so the listener is only stored; tests call it through
     * getOnMarkerDragListener.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<TileOverlayOptions> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    public OnMarkerDragListener getOnMarkerDragListener() {
        return onMarkerDragListener;
    }
}
