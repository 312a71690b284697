/*
 * Calls NetworkRequest's static methods and checks what each one hands to its Answer callback. The
 * target is either the local service or, after answerWith, a proxy HttpManager that replies at
 * once with a fixed body. realHttp clears that proxy after each test. The HTTP error test runs a
 * JDK HttpServer on a loopback port, which replies with the status code named in the path. Tests
 * await each Answer before reading its ok or error field, and several chain calls so that one
 * result feeds the next request.
 */
package com.evrerix.android.zhandaotingche.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.ServiceTestSupport.Answer;
import com.evrerix.android.zhandaotingche.application.Application;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void reset() {
        // Empties the service, so seeded data such as lots 11 to 13 is all each test starts from.
        ServiceTestSupport.reset();
    }

    @After
    public void realHttp() {
        // Drops any proxy that answerWith installed, so the next test does not inherit it.
        x.Ext.setHttpManager(null);
    }

    /** Answers every call at once with body. */
    @SuppressWarnings("unchecked")
    private static void answerWith(String body) {
        // The proxy ignores the request and calls onSuccess with body on the caller's thread,
        // taking args[1] as the callback; it returns null instead of a cancelable handle.
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                new Class<?>[]{HttpManager.class}, (proxy, method, args) -> {
                    ((Callback.CommonCallback<String>) args[1]).onSuccess(body);
                    return null;
                }));
    }

    @Test
    public void aLotWithoutCoordinatesIsLeftOffAndTheOthersStay() {
        // Lot 1 has no coordinateAmap and is dropped, which leaves lot 2 first; the nearby query
        // also keeps only lot 2.
        answerWith("[{\"id\":\"1\"},{\"id\":\"2\",\"coordinateAmap\":\"116.4,39.9\"}]");
        Answer<List<ParkingEntity>> all = new Answer<>();
        NetworkRequest.queryMainParking(all);
        assertEquals("2", all.await().ok.get(0).getId());
        Answer<List<ParkingEntity>> near = new Answer<>();
        // The proxy is still installed, so this call gets the same two-lot body.
        NetworkRequest.nearByParking("116.4,39.9", "1000", near);
        assertEquals(1, near.await().ok.size());
    }

    @Test
    public void lotsComeWithLatitudeAndLongitudeInTheirPlaces() {
        Answer<List<ParkingEntity>> all = new Answer<>();
        NetworkRequest.queryMainParking(all);
        ParkingEntity first = all.await().ok.get(0);
        assertEquals(3, all.ok.size());
        assertEquals("11", first.getId());
        // coordinateAmap is longitude first, so lot 11 gives latitude 39.9135 and longitude
        // 116.4105.
        assertEquals(39.9135, first.getLatitude(), 1e-9);
        assertEquals(116.4105, first.getLongitude(), 1e-9);
        assertEquals(6, first.getTotalPlaces());

        // Around lot 12 within 1000 m: itself, then lot 11 (750 m); lot 13 is 1.3 km off.
        Answer<List<ParkingEntity>> near = new Answer<>();
        // The centre is also passed longitude first: 116.418,39.91 comes back as latitude 39.91
        // and longitude 116.418.
        NetworkRequest.nearByParking("116.418,39.91", "1000", near);
        assertEquals(2, near.await().ok.size());
        assertEquals("12", near.ok.get(0).getId());
        assertEquals(39.91, near.ok.get(0).getLatitude(), 1e-9);
        assertEquals(116.418, near.ok.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void anHttpErrorGivesItsMessageAnd420AnEmptyOne() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for base.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // /503 replies with status 503; -1 sends no body at all.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("Service Unavailable", error(base + "503"));
            assertEquals("", error(base + "420"));
        } finally {
            server.stop(0);
        }
    }

    private static String error(String url) {
        // null on success; only the error field of the reply is returned.
        return ServiceTestSupport.query(new RequestParams(url)).error;
    }

    @Test
    public void onlyTheTextedCodeLogsIn() throws Exception {
        String tel = "13900001111";
        Answer<Object> sent = new Answer<>();
        NetworkRequest.getLoginCode(tel, sent);
        sent.await();
        // Reads the code that the service issued for this phone.
        String code = ServiceTestSupport.code(tel);
        assertEquals(4, code.length());

        Answer<Object> wrong = new Answer<>();
        // Picks a four-digit code other than the issued one, so this login is always wrong.
        NetworkRequest.loginToApp(tel, code.equals("0000") ? "1111" : "0000", wrong);
        assertEquals("Unauthorized", wrong.await().error);

        Answer<Object> right = new Answer<>();
        NetworkRequest.loginToApp(tel, code, right);
        // The login reply is JSON that carries the member's tel.
        assertEquals(tel, new JSONObject(right.await().ok.toString()).getString("tel"));
    }

    @Test
    public void aBookingIsPaidOnEntryAndOvertimeIsOwedAtTheExit() {
        new SharedPreferencesUtil(Application.context, "APP").putStringValue("memberId", "1");
        Answer<OrderInfoEntity> placed = new Answer<>();
        NetworkRequest.placeOrder("1", "SV11", "京A12345", "2024-05-01 10:00", "60", "101", placed);
        OrderInfoEntity order = placed.await().ok;
        // A 60-minute booking costs 10 up front, and its status and pay status sum to 0.
        assertEquals(10, order.getPayAmount(), 0);
        assertEquals(0, order.getStatus() + order.getPayStatus());

        Answer<Object> entered = new Answer<>();
        NetworkRequest.updateEnter("11", "SV11", "京A12345", "", "1", "", order.getId(), entered);
        entered.await();
        // 150 minutes parked: 10 for the first hour and 6 for each of two more, 10 paid.
        ServiceTestSupport.advanceMinutes(150);
        Answer<OrderInfoEntity> exit = new Answer<>();
        NetworkRequest.endExitNotify("SV11", order.getId(), exit);
        // Owed at the exit is the 22 total minus the 10 already paid.
        assertEquals(12, exit.await().ok.getPayAmount(), 0);
        assertEquals(3, exit.ok.getStatus());

        Answer<Object> stopped = new Answer<>();
        // The stop uses the exit reply's extId, not the order id.
        NetworkRequest.stopCar("11", "SV11", "京A12345", exit.ok.getExtId(), "1", "", stopped);
        stopped.await();
        Answer<List<OrderInfoEntity>> mine = new Answer<>();
        NetworkRequest.queryOrder("all", 1, mine);
        OrderInfoEntity done = mine.await().ok.get(0);
        // Stopped: status 4, the referer zhandao as update user, and the full 22 counted as paid.
        assertEquals(4, done.getStatus());
        assertEquals("zhandao", done.getUpdateUser());
        assertEquals(22, done.getPayedAmount(), 0);
        Answer<List<RoadParkingEntity>> spaces = new Answer<>();
        NetworkRequest.querlaneInfo("11", spaces);
        // The first space of lot 11 reads status 0 again.
        assertEquals(0, spaces.await().ok.get(0).getStatus());
    }

    @Test
    public void serverTimeIsANumber() {
        Answer<Long> time = new Answer<>();
        NetworkRequest.getServerTime(time);
        assertTrue(Math.abs(time.await().ok - System.currentTimeMillis()) < 60000);
    }
}
