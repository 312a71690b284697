// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a plain guidance view (the route, the position, the metres left) with an exit button.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

public class AMapNaviView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private AMapNavi navi;
    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        this(context, null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void onCreate(Bundle savedInstanceState) {
        navi = AMapNavi.getInstance(getContext());
        navi.views.add(this);
    }

    // Nothing is drawn or fetched while the view is off screen, so there is nothing to pause.
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Here this only drops the view's registration with the navigation. In the SDK, onDestroy also
     * destroys the map the view draws on.
     */
    public void onDestroy() {
        if (navi != null) {
            navi.views.remove(this);
        }
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    private RectF exitButton() {
        float m = 12 * density;
        return new RectF(m, getHeight() - m - 44 * density, m + 120 * density, getHeight() - m);
    }

    /**
     * This stub paints a plain canvas: straight legs for the route, a red dot at its end and a
     * blue dot at the position. The SDK's view draws the guidance on its own map, with turn and
     * road details.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        paint.setTextSize(18 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        String status = "正在规划路线…";
        List<NaviLatLng> route = navi == null ? null : navi.route;
        if (route != null && navi.position != null) {
            drawRoute(canvas, route);
            status = "剩余 " + (int) navi.remainingMetres() + " 米";
        }
        canvas.drawText(status, 16 * density, 32 * density, paint);
        RectF exit = exitButton();
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(exit, 6 * density, 6 * density, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("退出导航", exit.left + 16 * density, exit.centerY() + 6 * density, paint);
    }

    // The route and the position are fitted into the view, north up.
    private void drawRoute(Canvas canvas, List<NaviLatLng> route) {
        double south = navi.position.getLatitude();
        double north = south;
        double west = navi.position.getLongitude();
        double east = west;
        for (NaviLatLng p : route) {
            south = Math.min(south, p.getLatitude());
            north = Math.max(north, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        double cos = Math.cos(Math.toRadians((south + north) / 2));
        float margin = 64 * density;
        double scale = Math.min((getWidth() - 2 * margin) / Math.max((east - west) * cos, 1e-9),
                (getHeight() - 2 * margin) / Math.max(north - south, 1e-9));
        PointF last = null;
        paint.setStrokeWidth(8 * density);
        paint.setColor(Color.rgb(0, 145, 255));
        for (NaviLatLng p : route) {
            PointF point = new PointF((float) (margin + (p.getLongitude() - west) * cos * scale),
                    (float) (getHeight() - margin - (p.getLatitude() - south) * scale));
            if (last != null) {
                canvas.drawLine(last.x, last.y, point.x, point.y, paint);
            }
            last = point;
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(last.x, last.y, 8 * density, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle((float) (margin + (navi.position.getLongitude() - west) * cos * scale),
                (float) (getHeight() - margin - (navi.position.getLatitude() - south) * scale), 8 * density, paint);
        paint.setColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && exitButton().contains(event.getX(), event.getY())
                && listener != null) {
            listener.onNaviCancel();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
