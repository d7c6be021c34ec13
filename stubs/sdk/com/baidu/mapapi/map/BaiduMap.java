// Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.StandInGeo;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a TextureMapView: holds the overlays, info window, my-location data and camera the
 * app sets, and calls the listeners it registers.
 */
public class BaiduMap {
    /**
     * The SDK also defines MAP_TYPE_NONE (3) for a blank map, which this stub does not declare.
     * setMapType stores whatever int it is given.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(StandInGeo.position(), 12);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    InfoWindow infoWindow;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return locationConfiguration;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        hideInfoWindow();
    }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : overlays) {
            if (o instanceof Marker && (bounds == null || bounds.contains(((Marker) o).position))) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        view.showInfoView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            infoWindow = null;
            view.showInfoView(null);
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Moves the camera at once. */
    public void setMapStatus(MapStatusUpdate update) {
        status = apply(update);
        view.requestLayout();
    }

    /** Moves the camera and reports the move to the status listener from the main looper. */
    public void animateMapStatus(MapStatusUpdate update) {
        // The SDK moves the camera through an animation and reports statuses along the way. This
        // stub sets the final status at once, then posts the start, change and finish callbacks
        // together, each carrying that same final status.
        setMapStatus(update);
        final MapStatus moved = status;
        StandInGeo.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(moved);
                    l.onMapStatusChange(moved);
                    l.onMapStatusChangeFinish(moved);
                }
            }
        });
    }

    private MapStatus apply(MapStatusUpdate u) {
        if (u.bounds != null) {
            LatLngBounds b = u.bounds;
            float zoom = status.zoom;
            double dx = Projection.worldX(b.northeast.longitude, 0) - Projection.worldX(b.southwest.longitude, 0);
            double dy = Projection.worldY(b.southwest.latitude, 0) - Projection.worldY(b.northeast.latitude, 0);
            if (view.getWidth() > 0 && view.getHeight() > 0 && (dx > 0 || dy > 0)) {
                double scale = Math.min(dx > 0 ? view.getWidth() / dx : Double.MAX_VALUE,
                        dy > 0 ? view.getHeight() / dy : Double.MAX_VALUE);
                zoom = (float) Math.floor(Math.log(scale * 0.9) / Math.log(2));
            }
            return new MapStatus(b.getCenter(), zoom);
        }
        return new MapStatus(u.target != null ? u.target : status.target, Float.isNaN(u.zoom) ? status.zoom : u.zoom);
    }

    /** Pixel mapping for the current camera and view size. */
    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    void dispatchTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    void dispatchDrag(int phase, float dx, float dy) {
        if (phase == 1) {
            Point centre = new Point((int) (view.getWidth() / 2 + dx), (int) (view.getHeight() / 2 + dy));
            status = new MapStatus(getProjection().fromScreenLocation(centre), status.zoom);
            view.requestLayout();
        }
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            if (phase == 0) {
                l.onMapStatusChangeStart(status);
            } else if (phase == 1) {
                l.onMapStatusChange(status);
            } else {
                l.onMapStatusChangeFinish(status);
            }
        }
    }

    /** A tap: the top-most marker whose icon area holds the point, else the map itself. */
    void dispatchClick(float x, float y) {
        Projection projection = getProjection();
        float r = 20 * view.getResources().getDisplayMetrics().density;
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker) {
                Point p = projection.toScreenLocation(((Marker) o).position);
                if (Math.abs(x - p.x) <= r && y <= p.y + r / 2 && y >= p.y - 2 * r) {
                    if (markerClickListener != null && markerClickListener.onMarkerClick((Marker) o)) {
                        return;
                    }
                    break;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
