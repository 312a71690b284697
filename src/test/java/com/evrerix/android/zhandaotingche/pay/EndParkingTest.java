/*
 * Covers leaving a car park from the end-of-parking screen, using PaymentFlowTest's static helpers
 * and its prefs. A PaymentFlowTest instance runs logIn before each test and unpaid after it.
 * parked turns a booking into an entered order, and the screens are opened with that order.
 * assertStoppedToTheMap then checks the move to the main screen, the latest toast and the stopped
 * order on the service. Each test registers itself on the default EventBus so that onEvent counts
 * UpdataMapEvent posts, and each stop expects exactly one.
 */
package com.evrerix.android.zhandaotingche.pay;

import static com.evrerix.android.zhandaotingche.ServiceTestSupport.click;
import static com.evrerix.android.zhandaotingche.pay.PaymentFlowTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.ServiceTestSupport.Answer;
import com.evrerix.android.zhandaotingche.activity.*;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.event.UpdataMapEvent;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.TimeUtils;
import com.evrerix.android.zhandaotingche.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EndParkingTest {
    /**
     * Used only for its setup and teardown; the helpers it offers are static.
     */
    private final PaymentFlowTest flow = new PaymentFlowTest();
    /**
     * Starts at 0 in each test, because JUnit builds a new instance per test.
     */
    private int mapUpdates;

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void setUp() {
        flow.logIn();
        // Registered after logIn and unregistered in tearDown, so one test's events never reach
        // another test's instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Sets WeChat and Alipay back to unpaid after a test sets either to paid.
        flow.unpaid();
    }

    /**
     * EventBus finds this handler by its onEvent name and calls it once per posted UpdataMapEvent.
     */
    public void onEvent(UpdataMapEvent event) {
        mapUpdates++;
    }

    /** A booking entered as the app's entry notice leaves it, read back as the order list gives it. */
    private static OrderInfoEntity parked(int minutes) {
        // minutes is the booked length; book also stores the fee text and typrEnter.
        OrderInfoEntity booking = book("101", minutes);
        Answer<Object> entered = new Answer<>();
        NetworkRequest.updateEnter("11", "SV11", "京A12345", "", "1", "", booking.getId(), entered);
        entered.await();
        // Reads the order back from the service, so fields set on entry, such as enterTime, are
        // filled in.
        return order(booking.getId());
    }

    private void assertStoppedToTheMap(Activity activity, String orderId) {
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("无需补缴，该订单已经完成，请出场", ShadowToast.getTextOfLatestToast());
        // Status 4 with update user zhandao, the same marks as a stop made by the app.
        assertEquals(4, order(orderId).getStatus());
        assertEquals("zhandao", order(orderId).getUpdateUser());
    }

    @Test
    public void exitWithNothingOwedStopsAndRefreshesTheMap() {
        OrderInfoEntity order = parked(120);
        Activity end = open(EndParkingCarActivity.class, new Intent().putExtra("order", order));
        // The fee 16.0 is 10 for the first hour plus 6 for the second of the two booked hours.
        assertEquals("京A12345 101 王府井百货地下停车场 13800138000 16.0 2小时 首小时内10元，之后每小时6元",
                text(end, R.id.id_et_carnum) + " " + text(end, R.id.id_text_carno) + " " + text(end, R.id.id_text_address)
                        + " " + text(end, R.id.id_text_tel) + " " + text(end, R.id.id_text_feetmoeny) + " "
                        + text(end, R.id.id_spinner_min) + " " + text(end, R.id.id_text_feetext));
        assertEquals(TimeUtils.stamp2Data(order.getEnterTime()), text(end, R.id.id_text_startime));
        // Nothing is owed yet, so this tap stops the car directly.
        click(end.findViewById(R.id.id_text_stopcar));
        assertStoppedToTheMap(end, order.getId());
        assertEquals(1, mapUpdates);
    }

    @Test
    public void overtimeIsPaidByWeChatAndThenTheCarStops() {
        OrderInfoEntity order = parked(60);
        Activity end = open(EndParkingCarActivity.class, new Intent().putExtra("order", order));
        ServiceTestSupport.advanceMinutes(150); // 10 + 2 * 6 = 22 yuan, 10 paid
        click(end.findViewById(R.id.id_text_stopcar));
        // The stop tap starts the bill screen, which is built here from the intent it started.
        Activity bill = open(PayParkingCostActivity.class, started(end));
        // 22 owed minus the 10 paid at booking.
        assertEquals("12.0", text(bill, R.id.id_text_costmoney));

        // WeChat will now report the payment as made.
        WXAPIFactory.answerPaid(true);
        click(bill.findViewById(R.id.id_text_stopcar));
        // Paying by WeChat leads to the WeChat result screen, which then stops the car.
        assertStoppedToTheMap(open(WXPayEntryActivity.class, choose(bill, 12.0, R.id.id_relativelayout_wechat)), order.getId());
        assertEquals(22.0, order(order.getId()).getPayedAmount(), 0);
        assertEquals(1, mapUpdates);
    }

    @Test
    public void afterAnOvertimePaymentTheSuccessScreenStopsTheCar() {
        OrderInfoEntity order = parked(60);
        // The success screen clears typrEnter once it has stopped the car, as checked below.
        prefs.putStringValue("typrEnter", "fail");
        assertStoppedToTheMap(open(PaymentSuccessActivity.class, new Intent().putExtra("orderId", order.getId())), order.getId());
        assertEquals("", prefs.getStringValue("typrEnter", ""));
    }
}
