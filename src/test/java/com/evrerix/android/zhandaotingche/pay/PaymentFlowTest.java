/*
 * Runs booking payments end to end. A booking is placed on the service, and the PaymentView dialog
 * is shown on a bare FragmentActivity. Then one way to pay is tapped, and the screen it starts is
 * built from its intent. WXAPIFactory.answerPaid and PayTask.answerPaid decide whether WeChat and
 * Alipay report success, and unpaid sets both back to false after each test. Results are read back
 * from the service: status 3 once a paid booking has entered, 5 after a cancel. EndParkingTest
 * shares these static helpers and prefs, so prefs is usable only after logIn has run.
 */
package com.evrerix.android.zhandaotingche.pay;

import static com.evrerix.android.zhandaotingche.ServiceTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.ServiceTestSupport.Answer;
import com.evrerix.android.zhandaotingche.activity.*;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.TimeUtils;
import com.evrerix.android.zhandaotingche.view.PaymentView;
import com.evrerix.android.zhandaotingche.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
    /**
     * Static so that the static helpers and EndParkingTest can reach it; logIn sets it anew before
     * each test.
     */
    static SharedPreferencesUtil prefs;

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    /** The service reset and the seeded member logged in. */
    @Before
    public void logIn() {
        ServiceTestSupport.reset();
        prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "APP");
        prefs.putStringValue("memberId", "1");
        prefs.putStringValue("tel", ServiceTestSupport.MEMBER_TEL);
    }

    @After
    public void unpaid() {
        WXAPIFactory.answerPaid(false);
        PayTask.answerPaid(false);
    }

    /** A booking of lot 11 as ParkingDetailsActivity places it, with what it stores before paying. */
    static OrderInfoEntity book(String space, int minutes) {
        Answer<OrderInfoEntity> placed = new Answer<>();
        // The book time is the current time from TimeUtils, and minutes is the booked length.
        NetworkRequest.placeOrder("1", "SV11", "京A12345", TimeUtils.getNewTimeHHmm(), "" + minutes, space, placed);
        // The fee text is stored under the order id; typrEnter is set to "enter", and the paid
        // screens later clear it.
        prefs.putStringValue(placed.await().ok.getId(), "首小时内10元，之后每小时6元");
        prefs.putStringValue("typrEnter", "enter");
        return placed.ok;
    }

    static OrderInfoEntity order(String id) {
        Answer<OrderInfoEntity> answer = new Answer<>();
        // Asks the service afresh on each call, so awaitStatus sees every change.
        NetworkRequest.queryOrderInfo(id, answer);
        return answer.await().ok;
    }

    static void awaitStatus(String id, int status) {
        // Polls until the order reaches status, because the screens change orders asynchronously.
        ServiceTestSupport.await(() -> order(id).getStatus() == status);
    }

    static Activity open(Class<? extends Activity> screen, Intent intent) {
        // setClass points the given intent at screen, so callers can pass a bare intent with
        // extras or one that another screen started.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The next Intent this activity starts, once it starts one. */
    static Intent started(Activity activity) {
        // peek waits without consuming; get then takes the intent, so the next call sees the one
        // after it.
        ServiceTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps one way to pay in the open payment dialog, after checking its amount. */
    static Intent choose(Activity activity, double amount, int way) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // amount + "元" turns 12.0 into "12.0元", so amount must be the double the dialog prints.
        assertEquals(amount + "元", ((TextView) dialog.findViewById(R.id.id_text_payamant)).getText());
        click(dialog.findViewById(way));
        Intent next = started(activity);
        // Choosing a way to pay closes the dialog.
        assertFalse(dialog.isShowing());
        return next;
    }

    private static Intent pay(OrderInfoEntity booking, int way) {
        // A bare FragmentActivity hosts the dialog, so the started intent comes from PaymentView
        // alone.
        Activity host = Robolectric.setupActivity(FragmentActivity.class);
        PaymentView.showPopuwindowsView(host, booking.getId(), booking.getPayAmount(), "yes");
        return choose(host, booking.getPayAmount(), way);
    }

    /** The Alipay page, shown the cashier address the service's pay page leads to. */
    private static Activity cashier(Intent toAlipay) throws Exception {
        assertEquals(SchemeAlipayActivity.class.getName(), toAlipay.getComponent().getClassName());
        // Fetches the whole page that the intent's url names; the \A delimiter makes next() return
        // all of it.
        String page = new Scanner(new URL(toAlipay.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The leading greedy .* makes the regex capture the last href on the page; with no href,
        // replaceAll leaves the page unchanged.
        return follow(open(SchemeAlipayActivity.class, toAlipay), page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
    }

    private static Activity follow(Activity page, String url) {
        WebView web = page.findViewById(R.id.webview_adinfo);
        // The web client must take over the url and return true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return page;
    }

    @Test
    public void weChatPaysABookingAndTheCarEnters() {
        OrderInfoEntity booking = book("101", 120);
        WXAPIFactory.answerPaid(true);
        Activity result = open(WXPayEntryActivity.class, pay(booking, R.id.id_relativelayout_wechat));
        awaitStatus(booking.getId(), 3);
        assertEquals(1, order(booking.getId()).getPayStatus());
        // Creation time plus 120 minutes: 120 * 60000 = 7,200,000 ms.
        String leaveBy = TimeUtils.stamp2Data(booking.getCreateTime() + 120 * 60000);
        assertTrue(text(result, R.id.id_text_msg).contains(leaveBy));
        // The paid screen clears typrEnter.
        assertEquals("", prefs.getStringValue("typrEnter", ""));
    }

    @Test
    public void alipayPaysABookingAndTheSuccessScreenEntersTheCar() throws Exception {
        OrderInfoEntity booking = book("101", 120);
        PayTask.answerPaid(true);
        Activity page = cashier(pay(booking, R.id.id_relativelayout_alipay));
        // The Alipay page starts the success screen with the order id and then finishes itself.
        Intent success = started(page);
        assertTrue(page.isFinishing());
        assertEquals(booking.getId(), success.getStringExtra("orderId"));

        Activity done = open(PaymentSuccessActivity.class, success);
        awaitStatus(booking.getId(), 3);
        assertTrue(text(done, R.id.id_text_msg).contains(TimeUtils.stamp2Data(booking.getCreateTime() + 120 * 60000)));
        click(done.findViewById(R.id.btn_succer));
        // The success button leads to the order list and the main button to the main screen.
        assertEquals(OrderListFragmentActivity.class.getName(), started(done).getComponent().getClassName());
        click(done.findViewById(R.id.id_text_main));
        assertEquals(MainActivity.class.getName(), started(done).getComponent().getClassName());
    }

    @Test
    public void unpaidAnswersCancelTheBooking() throws Exception {
        OrderInfoEntity byWeChat = book("101", 60);
        // Nothing set WeChat to paid, so it reports failure.
        Activity result = open(WXPayEntryActivity.class, pay(byWeChat, R.id.id_relativelayout_wechat));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        awaitStatus(byWeChat.getId(), 5);

        OrderInfoEntity byAlipay = book("102", 60);
        // Alipay is also unpaid here, so the page finishes and the booking is cancelled.
        Activity page = cashier(pay(byAlipay, R.id.id_relativelayout_alipay));
        ServiceTestSupport.await(page::isFinishing);
        awaitStatus(byAlipay.getId(), 5);
    }

    @Test
    public void theAlipayPageFollowsOtherAddressesAndItsBackCancelsTheBooking() {
        OrderInfoEntity booking = book("101", 60);
        Activity page = open(SchemeAlipayActivity.class, pay(booking, R.id.id_relativelayout_alipay));
        // An address that is not the cashier stays on this page and loads in the web view.
        follow(page, "https://www.alipay.com/help.htm");
        assertEquals("https://www.alipay.com/help.htm", shadowOf((WebView) page.findViewById(R.id.webview_adinfo)).getLastLoadedUrl());
        assertFalse(page.isFinishing());
        click(page.findViewById(R.id.id_image_back));
        assertTrue(page.isFinishing());
        awaitStatus(booking.getId(), 5);
    }

    @Test
    public void closingTheDialogCancelsABooking() {
        OrderInfoEntity booking = book("101", 60);
        // 10 is the up-front price of a 60-minute booking.
        PaymentView.showPopuwindowsView(Robolectric.setupActivity(FragmentActivity.class), booking.getId(), 10, "yes");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.id_image_setdown));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitStatus(booking.getId(), 5);
    }

    @Test
    public void theFailureScreenCancelsTheOrderAndToastsWhenItCannot() {
        Intent intent = new Intent().putExtra("orderId", book("101", 60).getId());
        Activity fail = open(PaymentFailActivity.class, intent);
        awaitStatus(intent.getStringExtra("orderId"), 5);
        click(fail.findViewById(R.id.id_text_main));
        assertEquals(MainActivity.class.getName(), started(fail).getComponent().getClassName());

        // A second failure screen for the order that is already cancelled cannot cancel it again,
        // and it toasts that.
        open(PaymentFailActivity.class, intent);
        ServiceTestSupport.await(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidScreensSayWhenTheOrderCannotBeRead() {
        open(PaymentSuccessActivity.class, new Intent().putExtra("orderId", "0")); // no such order
        ServiceTestSupport.await(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the next wait cannot match the earlier toast.
        ShadowToast.reset();
        WXAPIFactory.answerPaid(true);
        Intent paid = pay(book("101", 60), R.id.id_relativelayout_wechat);
        // Puts the missing id 0 in the stored orderId before the WeChat result screen opens; that
        // screen then toasts Not Found.
        prefs.putStringValue("orderId", "0");
        open(WXPayEntryActivity.class, paid);
        ServiceTestSupport.await(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
