/*
 * Drives the booking screens end to end under Robolectric against a shared test service, which is
 * started once per class and reset before each test, with member 1 and plate 京A12345 stored in the
 * "APP" preferences. Each test opens a screen with serializable extras through open, waits with
 * await for its asynchronous loads, then checks views, stored preferences, the next started
 * intent, or orders read back from the service. Lots and spaces are fetched from the service
 * itself by lot and space102, so the fixtures decide what each screen gets. started pops intents
 * one at a time, so a null after one shows nothing else was opened.
 */
package com.evrerix.android.zhandaotingche.activity;

import static com.evrerix.android.zhandaotingche.ServiceTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.*;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.ServiceTestSupport.Answer;
import com.evrerix.android.zhandaotingche.constants.Constants;
import com.evrerix.android.zhandaotingche.entity.*;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.ParkingCodeComparator;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtil prefs = new SharedPreferencesUtil(app, "APP");

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void logIn() {
        ServiceTestSupport.reset();
        // The screens read memberId and carNo from these preferences, so both must be set before
        // any activity is built.
        prefs.putStringValue("memberId", "1");
        prefs.putStringValue("carNo", "京A12345");
    }

    @Test
    public void spacesRefreshAndAFreeOneGuides() {
        // lot(0) is the lot with spaces 101 to 106, whose id is 11 as the navigation intent later
        // shows.
        CarnoListActivity list = open(CarnoListActivity.class, "markerBean", lot(0)).get();
        GridView grid = list.findViewById(R.id.id_grid_code);
        SwipeRefreshLayout pull = list.findViewById(R.id.id_freshlayout_gridview);
        await(() -> grid.getAdapter() != null && !pull.isRefreshing());
        // Once loaded, the list screen stores the lot's first and last space codes as "start" and
        // "end".
        assertEquals("101~106", prefs.getStringValue("start", "") + "~" + prefs.getStringValue("end", ""));
        assertTrue(colour(grid, 0) != colour(grid, 3)); // 104 is taken

        // Space 101 is booked through the service directly, outside the screen, so only a refresh
        // can show it as taken.
        Answer<Object> taken = new Answer<>();
        NetworkRequest.placeOrder("1", "SV11", "京A12345", "2030-01-01 10:00", "60", "101", taken);
        taken.await();
        // A refresh installs a new adapter, so the old one is kept to tell when the new load has
        // landed; the private mListener is called as a pull would call it.
        Object before = grid.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        await(() -> grid.getAdapter() != before && !pull.isRefreshing());
        // After the refresh, 101 at position 0 has the same colour as taken 104.
        assertEquals(colour(grid, 3), colour(grid, 0));
        // Clicking taken 101 starts nothing, while free 102 at position 1 starts navigation with
        // the space and its lot and finishes the list.
        grid.performItemClick(null, 0, 0);
        assertNull(started());
        grid.performItemClick(null, 1, 1);
        Intent navi = started();
        assertEquals("102", ((RoadParkingEntity) navi.getSerializableExtra("RoadParking")).getCode());
        assertEquals("11", ((ParkingEntity) navi.getSerializableExtra("parking")).getId());
        assertTrue(list.isFinishing());
    }

    @Test
    public void spacesSortAsNumbers() {
        // As text "10" sorts before "9", and as numbers 9 sorts first, so the result shows which
        // comparison is used.
        RoadParkingEntity nine = new RoadParkingEntity(), ten = new RoadParkingEntity();
        nine.setCode("9");
        ten.setCode("10");
        // With "2", 9 sorts before 10, so the codes are compared as numbers; with "1" the order is
        // reversed.
        assertTrue(new ParkingCodeComparator("2").compare(nine, ten) < 0);
        assertTrue(new ParkingCodeComparator("1").compare(nine, ten) > 0);
    }

    @Test
    public void arrivalOrClosingOpensBookingOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RoadParkingEntity space = space102();
        // The same flow runs twice, ending once by reaching the space and once by cancelling
        // navigation.
        for (boolean arrive : new boolean[]{true, false}) {
            // The start point is set before the screen opens, so its first fix lies away from the
            // space.
            fix(39.91, 116.403);
            ActivityController<GPSNaviActivity> navi = open(GPSNaviActivity.class, "RoadParking", space, "parking", lot(0));
            // A fix nearer to the space but not on it must leave navigation running.
            fix(39.912, 116.407);
            assertFalse(navi.get().isFinishing());
            if (arrive) {
                // A fix at the space's own coordinates counts as arrival.
                fix(space.getLatitude(), space.getLongitude());
            } else {
                navi.get().onNaviCancel(); // what the navigation view's 退出导航 button calls
            }
            assertTrue(navi.get().isFinishing());
            // The controller is torn down so the second pass starts with a fresh screen.
            navi.pause().stop().destroy();
            Intent details = started();
            assertEquals("102", ((RoadParkingEntity) details.getSerializableExtra("roadParking")).getCode());
            assertEquals("11", ((ParkingEntity) details.getSerializableExtra("markerBean")).getId());
            // Only one intent is queued, so the details screen opens exactly once however
            // navigation ended.
            assertNull(started());
        }
    }

    @Test
    public void bookingPlacesTheChosenOrder() throws Exception {
        ParkingDetailsActivity act = details();
        RecyclerView codes = act.findViewById(R.id.recycler_view);
        TextView fee = act.findViewById(R.id.id_text_feetmoeny);
        // The default two hours cost 16: 10 for the first hour plus 6 for the second.
        await(() -> codes.getAdapter() != null && "16".contentEquals(fee.getText()));
        assertEquals("北京市东城区王府井大街255号 首小时内10元，之后每小时6元", text(act, R.id.id_text_address) + " " + text(act, R.id.id_text_feetext));
        // The default end time is shown to the minute and lies between one and two minutes ahead
        // of now.
        long ahead = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(act, R.id.id_text_endime)).getTime() - System.currentTimeMillis();
        assertTrue(ahead > 60000 && ahead <= 120000);
        Spinner hours = act.findViewById(R.id.id_spinner_min);
        // The spinner has 23 choices with "2小时" selected; setSelection(4) gives 5 hours, as the
        // fee of 34 shows.
        assertEquals("2小时 of 23", hours.getSelectedItem() + " of " + hours.getCount());
        hours.setSelection(4);
        await(() -> "34".contentEquals(fee.getText())); // 5 hours: 10 + 4 × 6
        codes.findViewHolderForAdapterPosition(3).itemView.performClick(); // 105

        // In the date dialog, the selector's second child holds the pickers with the year first,
        // and the third view of its first child confirms.
        click(act, R.id.id_text_endime);
        ViewGroup selector = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker year = (NumberPicker) ((ViewGroup) selector.getChildAt(1)).getChildAt(0);
        // Moving the year forward makes the picked time differ from the default, so the order must
        // carry the chosen time.
        year.setValue(year.getValue() + 1);
        ((ViewGroup) selector.getChildAt(0)).getChildAt(2).performClick(); // 确定
        String picked = text(act, R.id.id_text_endime);
        assertTrue(picked.startsWith("" + year.getValue()));

        // Booking opens a payment dialog showing the fee for 5 hours.
        click(act, R.id.id_text_stopcar);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.id_text_payamant) != null);
        assertEquals("34.0元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_text_payamant)).getText().toString());
        // The member's latest order is read straight from the service's order endpoint (page 1,
        // size 1) and must hold plate, space 105, 300 minutes (5 × 60) and the picked time.
        JSONObject order = new JSONArray(new Scanner(new URL(Constants.ORDER + "&memberId=1&page=1&size=1").openStream(), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject(0);
        assertEquals("京A12345 105 300 " + picked, order.getString("carNo") + " " + order.getString("parkingPlaceCode") + " "
                + order.getInt("bookPeriod") + " " + order.getString("bookTime"));
    }

    @Test
    public void platesAndManualCodes() {
        // With the plate blank in preferences, the screen must take one from the member's plate
        // list, which now also holds 京B67890.
        prefs.putStringValue("carNo", "");
        Answer<CarNoEntity> added = new Answer<>();
        NetworkRequest.addCarNo("京B67890", added);
        added.await();
        ParkingDetailsActivity act = details();
        RecyclerView codes = act.findViewById(R.id.recycler_view);
        // mCarNoEntities is set only once the plate list has arrived, so the wheel is filled
        // before it is used.
        await(() -> codes.getAdapter() != null && ReflectionHelpers.getField(act, "mCarNoEntities") != null);
        click(act, R.id.id_text_stopcar);
        // With no plate entered, booking shows this toast.
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());

        for (String plate : new String[]{"京B67890", "京A12345"}) { // picked, then the first as the wheel opens
            click(act, R.id.id_imag_carnum);
            Dialog wheel = ShadowDialog.getLatestDialog();
            // Clicking the second row of the loop view selects 京B67890 before OK is pressed.
            if (plate.equals("京B67890")) {
                ((ViewGroup) ((ViewGroup) wheel.findViewById(R.id.loopView)).getChildAt(0)).getChildAt(1).performClick();
            }
            wheel.findViewById(R.id.id_text_ok).performClick();
            assertEquals(plate, text(act, R.id.id_et_carnum));
        }

        // Each typed code moves to the front of codeList, while the adapter keeps six items.
        for (String typed : new String[]{"106", "103"}) {
            click(act, R.id.id_text_select);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An empty code is refused with a toast, and the dialog stays open.
            dialog.findViewById(R.id.exit_btn).performClick();
            assertEquals("请输入正确的车位号", ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.id_et_create)).setText(typed);
            dialog.findViewById(R.id.exit_btn).performClick();
            // A valid code closes the dialog.
            assertFalse(dialog.isShowing());
            assertEquals(6, codes.getAdapter().getItemCount());
            assertEquals(typed, ReflectionHelpers.<List<String>>getField(act, "codeList").get(0));
        }
    }

    @Test
    public void roadSideLotShowsCodesAndBooksAroundIt() {
        // lot(1) is the roadside lot with five spaces.
        RoadParkingActivity road = open(RoadParkingActivity.class, "markerBean", lot(1)).get();
        GridView grid = road.findViewById(R.id.id_grid_code);
        await(() -> grid.getAdapter() != null);
        assertEquals("东单体育中心 首小时内6元，之后每小时4元", text(road, R.id.id_text_address) + " " + text(road, R.id.id_text_feetext));
        assertEquals(5, grid.getAdapter().getCount());
        // Stopping finishes the roadside screen, and the details screen is built from the intent
        // it started.
        road.findViewById(R.id.id_linear_stop).performClick();
        assertTrue(road.isFinishing());
        ParkingDetailsActivity details = Robolectric.buildActivity(ParkingDetailsActivity.class, started()).setup().get();
        RecyclerView codes = details.findViewById(R.id.recycler_view);
        await(() -> codes.getAdapter() != null);
        assertEquals(4, codes.getAdapter().getItemCount()); // 201, 203, 204, 205
    }

    /**
     * Opens the details screen with lot 11 and space 102, the same extras the navigation screen
     * sends.
     */
    private ParkingDetailsActivity details() {
        return open(ParkingDetailsActivity.class, "markerBean", lot(0), "roadParking", space102()).get();
    }

    /**
     * Extras come as pairs: even positions must be String keys and odd positions Serializable
     * values, or the casts throw, and an odd count runs past the array. setup takes the screen to
     * resumed, and idling the main looper runs what it posted while starting.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Fetches the service's lot list and picks one by index; await blocks until the answer
     * arrives, and ok holds the result.
     */
    private static ParkingEntity lot(int index) {
        Answer<List<ParkingEntity>> lots = new Answer<>();
        NetworkRequest.queryMainParking(lots);
        return lots.await().ok.get(index);
    }

    /**
     * The second lane entry of lot 11, which is space 102.
     */
    private static RoadParkingEntity space102() {
        Answer<List<RoadParkingEntity>> spaces = new Answer<>();
        NetworkRequest.querlaneInfo("11", spaces);
        return spaces.await().ok.get(1);
    }

    /**
     * Feeds a GPS fix to the location manager's shadow, then runs the main looper so listeners
     * receive it.
     */
    private void fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity activity, int id) {
        ServiceTestSupport.click(activity.findViewById(id));
    }

    /**
     * Pops the next intent started on the application; returns null once none are left.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view for the position and reads its background colour; the background
     * must be a ColorDrawable.
     */
    private static int colour(GridView grid, int position) {
        return ((ColorDrawable) grid.getAdapter().getView(position, null, grid).getBackground()).getColor();
    }
}
