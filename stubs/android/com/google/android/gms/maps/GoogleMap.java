// A stand-in for the Maps SDK's GoogleMap, because the real SDK needs Google Play services: it keeps its objects, listeners and camera, and projects with Web-Mercator over its view's size, but draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real map, which draws tiles and handles touches, this class only records state: added
 * markers and shapes go into one list that clear and detach edit and the test accessors read, and
 * each camera update takes effect at once. Only the camera-idle listener is ever called, posted
 * once on the main looper however many moves come before it runs. The click, drag and info-window
 * click listeners are stored but never invoked here, while the real map calls them when the user
 * touches the map.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;
    /** The world is this many dp wide at zoom 0 and doubles with each zoom level. */
    private static final double TILE_DP = 256.0;

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object> objects = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private boolean idlePending;

    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnPolylineClickListener onPolylineClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnCircleClickListener onCircleClickListener;
    private OnGroundOverlayClickListener onGroundOverlayClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        objects.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        objects.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        objects.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        objects.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        objects.add(overlay);
        return overlay;
    }

    public void clear() {
        objects.clear();
        infoWindowMarker = null;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(this);
        float zoom = Float.isNaN(next.zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        // Like the real map, the idle listener hears of the move once it has ended, on the main thread.
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(() -> {
                idlePending = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    /** Nothing is animated here: the camera arrives at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(visibleRegion());
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** The padded margins stay outside the visible region and outside fitted bounds. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        onInfoWindowLongClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        onCircleClickListener = listener;
    }

    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        onGroundOverlayClickListener = listener;
    }

    // The stand-in's own plumbing for the model classes (not Maps SDK API).

    /** Takes a removed marker or shape off the map. */
    public void detach(Object mapObject) {
        objects.remove(mapObject);
        if (mapObject == infoWindowMarker) {
            infoWindowMarker = null;
        }
    }

    /** Opens the info window of marker (null closes it); the adapter fills its views, which are not drawn. */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowView = null;
        if (marker != null && infoWindowAdapter != null && (infoWindowView = infoWindowAdapter.getInfoWindow(marker)) == null) {
            infoWindowView = infoWindowAdapter.getInfoContents(marker);
        }
    }

    // Read accessors for tests, as Robolectric's shadows give: what the map shows.

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Object object : objects) {
            if (object instanceof Marker) {
                markers.add((Marker) object);
            }
        }
        return markers;
    }

    /** The view the adapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowMarker == null ? null : infoWindowView;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        List<Polyline> polylines = new ArrayList<>();
        for (Object o : objects) {
            if (o instanceof Polyline) {
                polylines.add((Polyline) o);
            }
        }
        return polylines;
    }

    // Web-Mercator: x and y run from 0 to 1 over the world, y from north to south.

    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    /** The view's size in pixels less the padding; before layout, the screen's size. */
    private double innerWidth() {
        // The real map's newLatLngBounds with padding throws IllegalStateException if the map has
        // not been laid out yet; here a zero-size view falls back to the display size, so fit
        // returns a camera even before layout.
        int width = view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
        return Math.max(0, width - paddingLeft - paddingRight);
    }

    private double innerHeight() {
        int height = view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
        return Math.max(0, height - paddingTop - paddingBottom);
    }

    private double worldPixels(double zoom) {
        return TILE_DP * metrics().density * Math.pow(2, zoom);
    }

    private VisibleRegion visibleRegion() {
        double world = worldPixels(camera.zoom);
        double halfX = innerWidth() / 2.0 / world;
        double halfY = innerHeight() / 2.0 / world;
        double centerY = y(camera.target.latitude);
        double north = latitude(Math.max(0, centerY - halfY));
        double south = latitude(Math.min(1, centerY + halfY));
        double west = -180.0;
        double east = Math.nextDown(180.0);
        if (halfX < 0.5) {
            west = camera.target.longitude - halfX * 360.0;
            east = camera.target.longitude + halfX * 360.0;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** The camera that centres bounds at the largest zoom that shows them whole, padding pixels in from each edge. */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        double lngFraction = ((bounds.northeast.longitude - bounds.southwest.longitude) % 360.0 + 360.0) % 360.0 / 360.0;
        double top = y(bounds.northeast.latitude);
        double bottom = y(bounds.southwest.latitude);
        double unit = worldPixels(0);
        double zoomX = Math.log(Math.max(1, innerWidth() - 2 * padding) / (unit * lngFraction)) / Math.log(2);
        double zoomY = Math.log(Math.max(1, innerHeight() - 2 * padding) / (unit * (bottom - top))) / Math.log(2);
        LatLng target = new LatLng(latitude((top + bottom) / 2), bounds.getCenter().longitude);
        return new CameraPosition(target, (float) Math.min(zoomX, zoomY), 0f, 0f);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay overlay);
    }
}
