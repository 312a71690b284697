/*
 * Exercises the map home screen: the first GPS fix loads nearby lots as markers and their spaces
 * as polygons coloured by whether they are taken, and popups show a lot's menu or the state of the
 * member's latest order. Before each test, member 1 is logged in, fine location is granted,
 * MainActivity is built and its AMap kept; popups are read from private PopupWindow fields by
 * name. Orders are placed directly through NetworkRequest, while UpdataMapEvent and
 * LatLonPointEvent posted on the default EventBus make the screen reload or move. Results arrive
 * asynchronously, so checks wait with await on map or popup state.
 */
package com.evrerix.android.zhandaotingche.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.evrerix.android.zhandaotingche.ServiceTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.ServiceTestSupport.Answer;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;
import com.evrerix.android.zhandaotingche.event.LatLonPointEvent;
import com.evrerix.android.zhandaotingche.event.UpdataMapEvent;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.AMapUtil;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity act;
    private AMap map;

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void open() {
        ServiceTestSupport.reset();
        Context app = RuntimeEnvironment.getApplication();
        // The screen reads memberId from these preferences before it loads orders.
        new SharedPreferencesUtil(app, "APP").putStringValue("memberId", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = ((MapView) act.findViewById(R.id.map)).getMap();
    }

    /** A GPS fix at 116.41, 39.91; the first one brings lots 11, 12, 13 and their 15 spaces. */
    private void firstFix() {
        // Advances the main looper's clock by 11 seconds before the fix is given.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLongitude(116.41);
        loc.setLatitude(39.91);
        // Accuracy and the current wall and elapsed times make the simulated fix look fresh.
        loc.setAccuracy(10);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        // The first fix is treated as handled once all 15 space polygons are drawn.
        await(() -> map.getPolygons().size() == 15);
    }

    /**
     * Reads a private PopupWindow field by name; it is null until the screen has created it.
     */
    private PopupWindow window(String field) {
        return ReflectionHelpers.getField(act, field);
    }

    private String menuText(int id) {
        return ((TextView) window("menuPopMenu").getContentView().findViewById(id)).getText().toString();
    }

    /**
     * Posts a map update, then waits until whether "popupwindow" exists and is showing matches
     * popupShows.
     */
    private void update(boolean popupShows) {
        EventBus.getDefault().post(new UpdataMapEvent());
        await(() -> popupShows == (window("popupwindow") != null && window("popupwindow").isShowing()));
    }

    private void click(int id) {
        ServiceTestSupport.click(act.findViewById(id));
    }

    /** Books a space of lot 11, parked when enter; the order's id. */
    private String order(String code, boolean enter) {
        // The order is booked through the service; with enter, updateEnter is then called for that
        // order id.
        Answer<OrderInfoEntity> booked = new Answer<>();
        NetworkRequest.placeOrder("1", "SV11", "京A12345", "2024-01-01 10:00:00", "60", code, booked);
        String id = booked.await().ok.getId();
        if (enter) {
            Answer<Object> entered = new Answer<>();
            NetworkRequest.updateEnter("11", "SV11", "京A12345", "", "1", "", id, entered);
            entered.await();
        }
        return id;
    }

    /**
     * Sends a down and an up at one spot, 4 pixels above the point and 50 ms apart, then runs
     * posted work so the tap handlers finish.
     */
    private void tap(Point p) {
        long t = SystemClock.uptimeMillis();
        View view = act.findViewById(R.id.map);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        ShadowLooper.idleMainLooper();
    }

    private void moveTo(double lat, double lng) {
        // Centres the camera on the point at zoom 17 and runs posted work.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Compares coordinates to within 1e-9 degrees.
     */
    private static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
    }

    @Test
    public void firstFixShowsNearbyLotsTheFirstMenuAndTheirSpaces() {
        firstFix();
        // One marker for each of the three nearby lots.
        assertEquals(3, map.getMapScreenMarkers().size());
        assertTrue(window("menuPopMenu").isShowing());
        assertEquals("王府井百货地下停车场", menuText(R.id.text_name));
        assertEquals("计费规则：首小时内10元，之后每小时6元", menuText(R.id.text_price));
        assertEquals("开放时间：00:00-24:00", menuText(R.id.text_satus));
        assertEquals("车位数：6", menuText(R.id.text_total_places));
        // Taken spaces (104, 202) are red; a polygon's points are the four corners of the corner string.
        Answer<List<RoadParkingEntity>> lanes = new Answer<>();
        NetworkRequest.querlaneInfo("11", lanes);
        // Entry 3 of lot 11's lane list is space 104; its corner string is split on ";" and each
        // part is parsed by AMapUtil.getString2LatLng.
        String[] corners = lanes.await().ok.get(3).getCoordinatesAmap().split(";");
        int red = act.getResources().getColor(R.color.color_red_r3);
        int reds = 0;
        Polygon space104 = null;
        // The polygon whose first point has corner 0's longitude is taken to be 104; red polygons
        // are counted along the way.
        for (Polygon polygon : map.getPolygons()) {
            reds += polygon.getFillColor() == red ? 1 : 0;
            if (polygon.getPoints().get(0).longitude == AMapUtil.getString2LatLng(corners[0]).longitude) {
                space104 = polygon;
            }
        }
        assertEquals(red, space104.getFillColor());
        for (int i = 0; i < 4; i++) {
            LatLng corner = AMapUtil.getString2LatLng(corners[i]);
            assertAt(corner.latitude, corner.longitude, space104.getPoints().get(i));
        }
        // Exactly two polygons are red, one for each taken space.
        assertEquals(2, reds);
    }

    @Test
    public void refreshSearchesAroundTheMapCentreAndLocateBringsTheFixBack() throws Exception {
        firstFix();
        // Moving the camera away from the fix gives the refresh a different search centre.
        moveTo(39.91, 116.403);
        click(R.id.image_refresh);
        // Within 1000 m of lot 13: lots 13 and 11, in place of the first fix's three.
        await(() -> map.getMapScreenMarkers().size() == 2);
        assertEquals("南河沿大街停车场", menuText(R.id.text_name));
        // The location button moves the camera back to the fix at 116.41.
        click(R.id.id_image_location);
        await(() -> map.getCameraPosition().target.longitude == 116.41);
        assertAt(39.91, 116.41, map.getCameraPosition().target);
    }

    @Test
    public void markerTapOpensItsLotsMenuWhoseNavigationOpensTheSpaces() {
        firstFix();
        // Centring on lot 12's point keeps its marker on screen for the tap.
        moveTo(39.91, 116.418);
        tap(map.getProjection().toScreenLocation(new LatLng(39.91, 116.418)));
        assertEquals("东单北大街路侧停车位", menuText(R.id.text_name));
        // The menu's navigation button opens the space list for the lot and hides the menu.
        window("menuPopMenu").getContentView().findViewById(R.id.btn_daohang_dh).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(CarnoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", ((ParkingEntity) next.getSerializableExtra("markerBean")).getId());
        assertFalse(window("menuPopMenu").isShowing());
    }

    @Test
    public void parkedOrderPopupDrawsTheRouteToTheSpaceAndOpensTheOrders() {
        order("101", true);
        firstFix();
        update(true);
        // Finding the car draws one route, which starts at the fix.
        window("popupwindow").getContentView().findViewById(R.id.id_linearlayout_xunche).performClick();
        await(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertAt(39.91, 116.41, route.get(0));
        assertAt(39.91340, 116.41040, route.get(route.size() - 1));
        // Tapping each marker opens its lot's menu and leaves the route in place; markers with no
        // object are only tapped.
        for (Marker marker : map.getMapScreenMarkers()) {
            tap(map.getProjection().toScreenLocation(marker.getPosition()));
            if (marker.getObject() != null) {
                assertEquals(((ParkingEntity) marker.getObject()).getName(), menuText(R.id.text_name));
            }
        }
        assertEquals(1, map.getPolylines().size());
        // A tap near the map's corner, away from every marker, clears the route.
        tap(new Point(2, 2));
        assertEquals(0, map.getPolylines().size());
        // The popup's stop button opens the order list.
        window("popupwindow").getContentView().findViewById(R.id.id_linearlayout_stop).performClick();
        assertEquals(OrderListFragmentActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void popupShowsOnlyWhileTheLatestOrderIsBeingParked() {
        // Only the latest order counts: parked shows the popup, booked but not parked hides it,
        // stopped hides it, and no order hides it.
        order("101", true);
        update(true);
        order("102", false); // now the latest: a booking not paid yet
        update(false);

        // The orders are cleared so that the parked order placed next is the latest one.
        ServiceTestSupport.reset();
        String parked = order("101", true);
        update(true);
        Answer<Object> stopped = new Answer<>();
        NetworkRequest.stopCar("11", "SV11", "京A12345", parked, "1", "", stopped);
        stopped.await();
        update(false);

        order("102", true);
        update(true);
        ServiceTestSupport.reset(); // no order at all
        update(false);
    }

    @Test
    public void searchedPointMovesTheMapDrawsItsLotAndQueriesNearIt() {
        LatLonPointEvent event = new LatLonPointEvent();
        // Posting moves the camera at once, so its position is checked without waiting.
        event.setmLatLonPoint(new LatLng(39.9102, 116.4178));
        ParkingEntity lot = new ParkingEntity();
        lot.setId("12");
        event.setEntity(lot);
        EventBus.getDefault().post(event);
        assertAt(39.9102, 116.4178, map.getCameraPosition().target);
        // Lot 12's five spaces, then lots 12 and 11 near it with their spaces.
        await(() -> map.getPolygons().size() == 16 && map.getMapScreenMarkers().size() == 2);
        assertEquals("东单北大街路侧停车位", menuText(R.id.text_name));
    }

    @Test
    public void buttonsOpenTheirScreensAndBackTwiceFinishesEveryActivity() throws Exception {
        // The search and info buttons each start their own screen.
        click(R.id.id_image_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        click(R.id.image_info);
        Intent personal = shadowOf(act).getNextStartedActivity();
        assertEquals(PersonalinforActivity.class.getName(), personal.getComponent().getClassName());
        // A second activity is built to check that the double back finishes it too.
        PersonalinforActivity other = Robolectric.buildActivity(PersonalinforActivity.class, personal).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast; the second finishes the main screen and the other
        // one.
        act.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.dispatchKeyEvent(back);
        assertTrue(act.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void markerLabelTakesThePriceFromTheFeeText() {
        // The price label is read from the fee text, so "首小时内10元" gives "10/h", and the count
        // passed in is shown as is; empty text or text with no first-hour price leaves the label
        // blank.
        View marker = act.getMarkerView(R.mipmap.icon_postion, "首小时内10元，之后每小时6元", 6);
        assertEquals("10/h", ((TextView) marker.findViewById(R.id.title_price)).getText().toString());
        assertEquals("6", ((TextView) marker.findViewById(R.id.title_number)).getText().toString());
        marker = act.getMarkerView(R.mipmap.icon_postion, "", 4);
        assertEquals("", ((TextView) marker.findViewById(R.id.title_price)).getText().toString());
        marker = act.getMarkerView(R.mipmap.icon_postion, "每次5元", 4); // no first-hour price
        assertEquals("", ((TextView) marker.findViewById(R.id.title_price)).getText().toString());
    }
}
