/*
 * Drives the order list screen under Robolectric against the local service that ServiceTestSupport
 * starts. It checks which orders each tab shows, pull-to-refresh, load-more paging, how failures
 * are handled, and the tap that opens the end-of-parking screen. Each test first seeds orders
 * through the service with book, park and stop, which all send their requests through call. Only
 * then does it build the activity with open, so the first page load already sees those orders.
 * rows and order read the visible RecyclerView and its adapter's list. Every UI step idles the
 * main looper or waits with ServiceTestSupport.await, because pages arrive asynchronously.
 */
package com.evrerix.android.zhandaotingche.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.ServiceTestSupport.Answer;
import com.evrerix.android.zhandaotingche.activity.EndParkingCarActivity;
import com.evrerix.android.zhandaotingche.activity.OrderListFragmentActivity;
import com.evrerix.android.zhandaotingche.application.Application;
import com.evrerix.android.zhandaotingche.constants.Constants;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.HttpManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    /**
     * Car plate sent with every booking, entry and exit, and stored as the signed-in member's car
     * in signIn.
     */
    private static final String CAR = "京A12345";
    /**
     * Built fresh by open in each test; rows, order, tab and pull all read it, so open must run
     * before any of them.
     */
    private OrderListFragmentActivity activity;

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void signIn() {
        // Empties the service before each test, so counts such as the two rows in the first test
        // cover only this test's orders.
        ServiceTestSupport.reset();
        // Marks member 1 as signed in through the "APP" preferences; book places every order for
        // the same member id and car.
        SharedPreferencesUtil app = new SharedPreferencesUtil(Application.context, "APP");
        app.putStringValue("memberId", "1");
        app.putStringValue("tel", ServiceTestSupport.MEMBER_TEL);
        app.putStringValue("carNo", CAR);
    }

    @Test
    public void tabsSwitchAndEachHidesItsOwnOrders() throws Exception {
        book("101");                                  // unpaid booking: hidden by both lists
        // Booked and then cancelled, which gives the one order with status 5.
        call(Constants.CANCEL_ORDER, "id", book("102"));
        String parked = park("103");
        // Both of these cars park and then stop, differing only in the referer of the exit call.
        stop(park("105"), "105", "gate");
        stop(park("106"), "106", "zhandao");          // ended by the app
        open();
        // Two rows: the parked 103 sits second, below one newer order.
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals(parked, order(1).getId());        // newest first
        // findViewById returns the first matching view in the tree, which is the status text of
        // the first row laid out.
        assertEquals("已结束", ((TextView) rows().findViewById(R.id.item_order_status)).getText().toString());

        tab(R.id.orderlist_tab_end);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.orderlist_container) instanceof EndFragment);
        // Four of the five orders: only the unpaid 101 is missing. The cancelled 102 is the oldest
        // of those four, so it sits last, which is why position 3 has status 5.
        assertEquals(4, rows().getAdapter().getItemCount());
        assertEquals(5, order(3).getStatus());

        tab(R.id.orderlist_tab_notuse);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.orderlist_container) instanceof NotuseFragment);
        // This tab shows no list, so tab does not wait for an adapter here.
        assertNull(activity.findViewById(R.id.recyclerview));
        tab(R.id.orderlist_tab_all);
        // Coming back rebuilds the all tab, with the same two rows.
        assertEquals(2, rows().getAdapter().getItemCount());
    }

    @Test
    public void refreshReloadsPageOneAndClosesItsHeaderWhenThereIsNothing() throws Exception {
        open();                                       // no orders yet
        pull();
        assertTrue(rows().getPaddingTop() > 0);       // the header shows while it reloads
        // The header closes by setting the top padding back to 0 once the empty reload has
        // finished.
        ServiceTestSupport.await(() -> rows().getPaddingTop() == 0);

        // Added after the screen opened, so it can only appear through a second pull.
        String id = park("201");
        pull();
        ServiceTestSupport.await(() -> rows().getAdapter().getItemCount() == 1);
        assertEquals(id, order(0).getId());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsAgain() throws Exception {
        // Eleven orders in all: open loads a page of ten, newest first, which leaves the oldest
        // for the next page.
        String oldest = park("101");
        String newest = null;
        for (String code : new String[]{"102", "103", "105", "106", "201", "203", "204", "205", "301", "302"}) {
            newest = park(code);
        }
        open();
        assertEquals(10, rows().getAdapter().getItemCount());
        // Reaching the last of the ten rows loads more, which appends the eleventh and oldest
        // order at position 10.
        rows().scrollToPosition(9);
        ServiceTestSupport.await(() -> rows().getAdapter().getItemCount() == 11);
        assertEquals(oldest, order(10).getId());
        // Switching away and back rebuilds the all list from page one, so it has ten rows again.
        tab(R.id.orderlist_tab_end);
        tab(R.id.orderlist_tab_all);                  // back on page one
        assertEquals(10, rows().getAdapter().getItemCount());
        assertEquals(newest, order(0).getId());

        // The list must be back at its top for the pull to act as a refresh; idling lets the
        // scroll settle before the touch events.
        rows().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A successful refresh installs a new adapter, so a change of adapter object is how the
        // wait knows the refresh has finished.
        RecyclerView.Adapter<?> before = rows().getAdapter();
        pull();
        ServiceTestSupport.await(() -> rows().getAdapter() != before);
        // Still ten rows: the refresh replaced the list with page one rather than adding to the
        // eleven.
        assertEquals(10, rows().getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshOrLoadMoreClosesItsIndicatorAndKeepsThePage() throws Exception {
        // Eleven orders, so a second page exists for the failing load-more.
        for (String code : new String[]{"101", "102", "103", "105", "106", "201", "203", "204", "205", "301", "302"}) {
            park(code);
        }
        open();
        // Kept so the proxy can delegate to it and the finally block can put it back.
        HttpManager real = x.http();
        // Every request made through x.http() has its address swapped before the real manager
        // sends it, so each one fails.
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                new Class<?>[]{HttpManager.class}, (proxy, method, args) -> {
                    ((RequestParams) args[0]).setUri("http://127.0.0.1:1/");   // nothing listens there
                    return method.invoke(real, args);
                }));
        // Failures are counted by toasts, so the baseline is read before any request is made.
        int toasts = ShadowToast.shownToastCount();
        try {
            pull();
            ServiceTestSupport.await(() -> ShadowToast.shownToastCount() == toasts + 1); // the refresh failed
            assertEquals(0, rows().getPaddingTop());
            rows().scrollToPosition(9);
            ServiceTestSupport.await(() -> ShadowToast.shownToastCount() == toasts + 2); // so did loading more
            assertEquals(0, rows().getPaddingBottom());
        } finally {
            // Restored in finally, so a failing assertion cannot leave later tests on the failing
            // manager.
            x.Ext.setHttpManager(real);
        }
        // With the real manager back, leaving the bottom and returning to it tries loading more
        // again, and this time the eleventh row arrives.
        rows().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows().scrollToPosition(9);
        ServiceTestSupport.await(() -> rows().getAdapter().getItemCount() == 11);
    }

    @Test
    public void tappingAnOrderOpensItsEndOfParking() throws Exception {
        String id = park("101");
        open();
        // Clicks the first laid-out row, which holds the only order.
        rows().getLayoutManager().findViewByPosition(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndParkingCarActivity.class.getName(), next.getComponent().getClassName());
        // The tapped order travels as the serializable "order" extra.
        assertEquals(id, ((OrderInfoEntity) next.getSerializableExtra("order")).getId());
    }

    /**
     * Sets the activity up fully, then waits for the list and its adapter, because the first page
     * loads asynchronously; the final idle runs layout work that was posted meanwhile.
     */
    private void open() {
        activity = Robolectric.buildActivity(OrderListFragmentActivity.class,
                new Intent(Application.context, OrderListFragmentActivity.class)).setup().get();
        ServiceTestSupport.await(() -> rows() != null && rows().getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView rows() {
        // Null while the current tab has no list, as on the notuse tab.
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    private OrderInfoEntity order(int position) {
        // Reads the adapter's private mList by reflection, so this depends on that field name and
        // on positions matching the rows on screen.
        return ReflectionHelpers.<List<OrderInfoEntity>>getField(rows().getAdapter(), "mList").get(position);
    }

    private void tab(int id) {
        // Idling runs the fragment swap the click posts; the notuse tab never gets an adapter, so
        // only the other tabs are waited for.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (id != R.id.orderlist_tab_notuse) {
            ServiceTestSupport.await(() -> rows() != null && rows().getAdapter() != null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pulls the list down by 150 dp from its top and lets go. */
    private void pull() {
        // 75 dp in pixels; each of the two moves adds one step, for 150 dp in all.
        float step = 75 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are 20 ms apart; y runs 10, 10+step, 10+2*step, and the up event stays at
            // 10+2*step because min caps i at 2. At density 1 that is 10, 85, 160, 160.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, 10 + Math.min(i, 2) * step, 0);
            rows().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private String book(String code) throws Exception {
        // A 60-minute booking with an empty book time; the serve id is SV1 plus the first digit of
        // the code, so 101 goes to SV11 and 201 to SV12.
        String body = call(Constants.ORDER_PLACE_URL, "memberId", "1", "serveId", "SV1" + code.charAt(0),
                "carNo", CAR, "bookTime", "", "bookPeriod", "60", "type", "1", "parkingPlaceCode", code, "referer", "zhandao");
        // The reply is JSON, and the new order's id is its "id" field.
        return new JSONObject(body).getString("id");
    }

    private String park(String code) throws Exception {
        String id = book(code);
        // Reports the entry at parking id 1 plus the first digit (11 for 101), with the booking id
        // as the entry number, which leaves the order parked.
        call(Constants.updateEnter, "parkingId", "1" + code.charAt(0), "serveId", "SV1" + code.charAt(0),
                "carNo", CAR, "ticketNo", "", "enterType", "1", "enterTime", "", "enterNo", id, "referer", "zhandao");
        return id;
    }

    private void stop(String id, String code, String referer) {
        // Exits the order at the same parking and serve ids; referer records who ended it.
        call(Constants.STOP_CAR, "parkingId", "1" + code.charAt(0), "carNo", CAR, "exitNo", id, "exitType", "1",
                "exitTime", "", "serveId", "SV1" + code.charAt(0), "referer", referer);
    }

    private static String call(String url, String... pairs) {
        RequestParams params = new RequestParams(url);
        // pairs alternates names and values, so its length must be even, or pairs[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            params.addQueryStringParameter(pairs[i], pairs[i + 1]);
        }
        Answer<String> answer = ServiceTestSupport.query(params);
        // Any error fails the test at once; otherwise the reply body is returned.
        assertNull(answer.error);
        return answer.ok;
    }
}
