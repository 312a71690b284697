/*
 * Tests the search screen, which matches typed words against lots from the shared test service and
 * against place tips from the geocoder, whose Robolectric shadow returns the addresses given to
 * places. Picking a row posts a LatLonPointEvent, which this test's onEvent records, and closes
 * the screen; long-pressing the home or company entry instead searches and stores the picked place
 * in the "APP" preferences. Each test registers itself on the default EventBus before the screen
 * is built and unregisters afterwards. Rows are read through the RecyclerView's laid-out holders,
 * so checks first wait on child counts.
 */
package com.evrerix.android.zhandaotingche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.services.core.ServiceSettings;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.event.LatLonPointEvent;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private Application app;
    private SearchActivity activity;
    private RecyclerView list;
    private LatLonPointEvent posted;

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void setUp() {
        ServiceTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Registered before the screen is built, so no event posted by the screen is missed.
        EventBus.getDefault().register(this);
        // As MainActivity's search button opens it: its tap puts the phone in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class))
                .setup().get();
        list = activity.findViewById(R.id.resultList);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name; it keeps the last event posted.
     */
    public void onEvent(LatLonPointEvent event) {
        posted = event;
    }

    /**
     * A taller screen lets all three rows be laid out as children of the list.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void showsTheFixsAddressAndPutsPlacesInItsCityFirst() {
        // The address shown for the fix comes from the place the geocoder returns for its point.
        places(place("王府井大街1号", "北京市东城区王府井大街1号", "北京市", 39.9140, 116.4100));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.914);
        fix.setLongitude(116.41);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).simulateLocation(fix);
        ServiceTestSupport.await(() -> text(R.id.id_text_locationaddress).startsWith("北京市东城区"));

        // The geocoder lists the Shanghai tip first and the Beijing one second.
        places(place("王府井大厦", "上海市黄浦区", "上海市", 31.23, 121.47),
                place("王府井小吃街", "北京市东城区", "北京市", 39.9130, 116.4110));
        type("王府井");
        ServiceTestSupport.await(() -> list.getChildCount() == 3);
        // the lot and the place tips come back in either order; the tips keep the city's first
        List<String> names = Arrays.asList(name(0), name(1), name(2));
        assertTrue(names.contains("王府井百货地下停车场"));
        // The Beijing tip ends up directly before the Shanghai one.
        assertTrue(names.indexOf("王府井小吃街") == names.indexOf("王府井大厦") - 1);
    }

    @Test
    public void pickingALotPostsItWithItsPointAndCloses() {
        // No place tips are set, so only lot 12 matches "东单".
        type("东单");
        ServiceTestSupport.await(() -> list.getChildCount() == 1);
        row(0).performClick();
        ServiceTestSupport.await(() -> posted != null);
        assertEquals("12", posted.getEntity().getId());
        // The event carries the lot's own point.
        assertEquals(39.91, posted.getmLatLonPoint().latitude, 1e-9);
        assertEquals(116.418, posted.getmLatLonPoint().longitude, 1e-9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingAPlacePostsItsPointAndCloses() {
        places(place("国贸", "北京市朝阳区建国门外大街1号", "北京市", 39.9087, 116.4605));
        type("国贸");
        ServiceTestSupport.await(() -> list.getChildCount() == 1);
        row(0).performClick();
        ServiceTestSupport.await(() -> posted != null);
        // A place tip carries no lot entity, only its point.
        assertNull(posted.getEntity());
        assertEquals(39.9087, posted.getmLatLonPoint().latitude, 1e-9);
        assertEquals(116.4605, posted.getmLatLonPoint().longitude, 1e-9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lotsShowWithoutAnyPlaceTipAndABlankWordHidesTheList() {
        type("东单北大街");
        ServiceTestSupport.await(() -> list.getChildCount() == 1);
        assertEquals("东单北大街路侧停车位", name(0));
        assertEquals(View.VISIBLE, list.getVisibility());

        // A word of whitespace hides the list at once.
        type(" ");
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void repliesToAnEarlierWordAreDropped() {
        places(place("国贸", "北京市朝阳区建国门外大街1号", "北京市", 39.9087, 116.4605));
        // "东" and then "东单" are typed at once; the results for "东单" are two rows and must stay two
        // after the replies to "东" could have arrived.
        type("东");
        type("东单");
        ServiceTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        long due = System.currentTimeMillis() + 1000; // the replies to 东 are in by then
        ServiceTestSupport.await(() -> System.currentTimeMillis() > due);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void longPressOnHomeSearchesAndStoresThePlacePicked() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app, "APP");
        // The window gives the search box focus; Android's getCurrentFocus() hands that on.
        assertEquals(activity.findViewById(R.id.input_address), activity.getWindow().getCurrentFocus());
        // The shadow's current focus is set to that same view.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        places(place("国贸", "北京市朝阳区建国门外大街1号", "北京市", 39.9087, 116.4605));

        // An empty word does nothing.
        dialogFor(R.id.id_linear_home, "");
        // Runs what the empty word posted before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());

        dialogFor(R.id.id_linear_home, "国贸");
        ServiceTestSupport.await(() -> list.getChildCount() == 1);
        row(0).performClick();
        ServiceTestSupport.await(() -> "国贸".equals(prefs.getStringValue("home", null)));
        // The point is stored under the place name as "lat,lng".
        assertEquals("39.9087,116.4605", prefs.getStringValue("国贸", null));
        assertEquals("国贸", text(R.id.id_text_home));
        assertEquals("点击设置", text(R.id.id_text_company));
        // A pick for home posts no event and keeps the screen open.
        assertNull(posted);
        assertFalse(activity.isFinishing());
        // The used list is hidden: its rows are gone from listAll.
        assertEquals(View.GONE, list.getVisibility());

        // The company entry works the same way, with its own key and label.
        dialogFor(R.id.id_linear_company, "国贸");
        ServiceTestSupport.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        row(0).performClick();
        ServiceTestSupport.await(() -> "国贸".equals(prefs.getStringValue("company", null)));
        assertEquals("国贸", text(R.id.id_text_company));
    }

    /**
     * Long-presses an entry, types the word into the dialog's create field and clicks the view
     * tagged "AlertView:0"; the dialog's views are found in the activity's decor view.
     */
    private void dialogFor(int layout, String word) {
        activity.findViewById(layout).performLongClick();
        View decor = activity.getWindow().getDecorView();
        ((EditText) decor.findViewById(R.id.id_et_create)).setText(word);
        decor.findViewWithTag("AlertView:0").performClick();
    }

    private void type(String word) {
        ((EditText) activity.findViewById(R.id.input_address)).setText(word);
    }

    /**
     * Builds an Address in Locale.CHINA carrying a name, one address line, a city and a point.
     */
    private static Address place(String name, String line, String city, double lat, double lng) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /**
     * Sets the addresses that the geocoder's shadow gives back.
     */
    private void places(Address... found) {
        shadowOf(ServiceSettings.getGeocoder(app)).setFromLocation(Arrays.asList(found));
    }

    /**
     * The holder is null for a row that is not laid out, so callers wait on counts first.
     */
    private View row(int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private String name(int i) {
        return ((TextView) row(i).findViewById(R.id.item_search_name)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
