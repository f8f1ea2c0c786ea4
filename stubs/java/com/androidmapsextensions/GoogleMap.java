// Stand-in for android-maps-extensions' GoogleMap: camera, markers, lines and listeners kept in memory.
package com.androidmapsextensions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int left, top, right, bottom;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        changed();
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once and tells the camera-change listener. */
    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth() - left - right, view.getHeight() - top - bottom);
        changed();
        if (cameraChangeListener != null)
            cameraChangeListener.onCameraChange(camera);
    }

    /** Same as moveCamera: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** For the host: a tap on the map at the given point. */
    public void clickMap(LatLng point) {
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }

    /** For the host: a tap on a marker; unhandled taps show its info window, as the real map does. */
    public boolean clickMarker(Marker marker) {
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled)
            marker.showInfoWindow();
        return handled;
    }

    /** Screen position of a point under the current camera (Web Mercator, 256-pixel world at zoom 0). */
    float[] toScreen(LatLng point) {
        double scale = 256 * Math.pow(2, camera.zoom);
        return new float[] {
                (float) (left + (view.getWidth() - left - right) / 2.0 + (CameraUpdate.worldX(point.longitude) - CameraUpdate.worldX(camera.target.longitude)) * scale),
                (float) (top + (view.getHeight() - top - bottom) / 2.0 + (CameraUpdate.worldY(point.latitude) - CameraUpdate.worldY(camera.target.latitude)) * scale)};
    }

    void changed() {
        view.postInvalidate();
    }
}
