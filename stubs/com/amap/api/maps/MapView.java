// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a plain view drawing its one AMap (no tiles) and taking taps and drags.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * Draws the AMap's polygons, then polylines, then the my-location circle and icon, then markers
 * with titles, each placed through the map's Projection. A one-finger drag becomes a camera move
 * and a tap becomes a marker or map click. The camera lives in the AMap and is saved to and
 * restored from the Bundle as latitude, longitude and zoom. The AMap is told it has loaded on the
 * first nonzero size.
 */
public class MapView extends View {
    private static final String CAMERA_KEY = "amap_camera";
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean loaded;
    private float downX;
    private float downY;
    private LatLng downTarget;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(CAMERA_KEY)) {
            double[] c = savedInstanceState.getDoubleArray(CAMERA_KEY);
            map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.camera;
        outState.putDoubleArray(CAMERA_KEY, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    // Nothing is drawn or fetched while the view is off screen, so there is nothing to pause.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            map.reportLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        Projection projection = map.getProjection();
        for (Polygon polygon : map.polygons) {
            Path path = path(projection, polygon.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            stroke(polygon.getStrokeColor(), polygon.getStrokeWidth());
            canvas.drawPath(path, paint);
        }
        for (Polyline polyline : map.polylines) {
            stroke(polyline.getColor(), polyline.getWidth());
            canvas.drawPath(path(projection, polyline.getPoints(), false), paint);
        }
        if (map.myLocation != null) {
            drawMyLocation(canvas, projection, map.myLocation, map.myLocationStyle);
        }
        paint.setTextSize(13 * density);
        for (Marker marker : map.markers) {
            RectF box = bounds(projection, marker);
            Bitmap icon = icon(marker.getOptions().getIcon());
            paint.setStyle(Paint.Style.FILL);
            if (icon != null) {
                canvas.drawBitmap(icon, box.left, box.top, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2, paint);
            }
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), box.right + 2 * density, box.centerY(), paint);
            }
        }
    }

    private void drawMyLocation(Canvas canvas, Projection projection, Location location, MyLocationStyle style) {
        PointF p = projection.toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
        double metresPerPixel = 111320 * Math.cos(Math.toRadians(map.camera.target.latitude))
                / Projection.scale(map.camera.zoom, density);
        float radius = (float) (location.getAccuracy() / metresPerPixel);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.getRadiusFillColor());
        canvas.drawCircle(p.x, p.y, radius, paint);
        stroke(style.getStrokeColor(), style.getStrokeWidth());
        canvas.drawCircle(p.x, p.y, radius, paint);
        Bitmap icon = icon(style.getMyLocationIcon());
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private Path path(Projection projection, List<LatLng> points, boolean closed) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = projection.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (closed) {
            path.close();
        }
        return path;
    }

    private Bitmap icon(BitmapDescriptor descriptor) {
        return descriptor == null ? null : descriptor.getBitmap(getContext());
    }

    // An icon stands on its point (bottom centre); a marker without one is a dot on it.
    private RectF bounds(Projection projection, Marker marker) {
        PointF p = projection.toScreen(marker.getPosition());
        Bitmap icon = icon(marker.getOptions().getIcon());
        if (icon == null) {
            float r = 6 * density;
            return new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
        }
        return new RectF(p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), p.x + icon.getWidth() / 2f, p.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag and a tap are handled; this stub has no pinch zoom, unlike the
        // AMap SDK, whose map zooms with a pinch by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTarget = map.camera.target;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                dragging |= Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragging) {
                    double s = Projection.scale(map.camera.zoom, density);
                    double lat = downTarget.latitude + dy * Math.cos(Math.toRadians(downTarget.latitude)) / s;
                    map.camera = new CameraPosition(new LatLng(lat, downTarget.longitude - dx / s), map.camera.zoom);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.camera.target, map.camera.zoom));
                } else {
                    performClick();
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        float slop = 8 * density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            RectF box = bounds(projection, marker);
            box.inset(-slop, -slop);
            if (box.contains(x, y)) {
                if (map.markerClickListener != null && marker.isClickable()) {
                    map.markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
