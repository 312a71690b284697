/*
 * Checks the login and register screens against the shared test service: texted codes, input
 * checks shown as toasts, and on success member data written to the "APP" preferences and the map
 * screen opened. Each test builds a fresh screen, types into its fields, clicks, and then waits
 * for a toast or for finishing, since replies arrive off the main thread. ServiceTestSupport.code
 * supplies the code to type for a phone. The service is started once per class, and reset before
 * each test along with the fast-click clock.
 */
package com.evrerix.android.zhandaotingche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.utils.AppUtils;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
    /**
     * A phone with no member yet; it registers successfully, whereas MEMBER_TEL belongs to an
     * existing member.
     */
    private static final String NEW_TEL = "13912345678";

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void reset() {
        ServiceTestSupport.reset();
        // AppUtils.isFastClick remembers the last click across tests, whose clocks start anew
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", -1000L);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads a string from the screen's "APP" preferences; a null result means it was never stored.
     */
    private static String stored(android.app.Activity activity, String key) {
        return new SharedPreferencesUtil(activity, "APP").getStringValue(key, null);
    }

    /**
     * Waits until the latest toast shows exactly this text.
     */
    private static void awaitToast(String text) {
        ServiceTestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInWithTextedCodeStoresMemberAndOpensMap() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.id_et_account, ServiceTestSupport.MEMBER_TEL);
        activity.findViewById(R.id.id_text_code).performClick();
        awaitToast("验证码已发送，请查收！");
        // The code button stays disabled after a successful send.
        assertFalse(activity.findViewById(R.id.id_text_code).isEnabled());

        type(activity, R.id.id_et_passwd, ServiceTestSupport.code(ServiceTestSupport.MEMBER_TEL));
        activity.findViewById(R.id.id_lay_login).performClick();
        ServiceTestSupport.await(activity::isFinishing);
        // Logging in stores the member's id and plate taken from the service's reply.
        assertEquals("1", stored(activity, "memberId"));
        assertEquals("京A12345", stored(activity, "carNo"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badInputAndWrongCodeToastAndStayOnLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Five digits fail the phone check before any request is made, so the toast is there at
        // once, with no wait.
        type(activity, R.id.id_et_account, "12345");
        activity.findViewById(R.id.id_text_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.id_lay_login).performClick();
        assertEquals("请填写正确的手机号码和验证码", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.id_et_account, ServiceTestSupport.MEMBER_TEL);
        type(activity, R.id.id_et_passwd, "0000");
        activity.findViewById(R.id.id_lay_login).performClick();
        // The third toast is the service's refusal of the wrong code, coming after the two
        // input-check toasts.
        ServiceTestSupport.await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused login stores nothing.
        assertNull(stored(activity, "memberId"));
    }

    @Test
    public void fastSecondCodeRequestIsIgnored() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.id_et_account, "12345");
        activity.findViewById(R.id.id_text_code).performClick();
        // The second click falls inside AppUtils.isFastClick's window and is dropped, so only one
        // phone-check toast appears.
        activity.findViewById(R.id.id_text_code).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void registerChecksPlateThenStoresMemberAndOpensMap() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.input_phone, NEW_TEL);
        // A plate that is too short fails the check before any code is requested.
        type(activity, R.id.input_car_no, "京A123");
        activity.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请填写正确的车牌号码", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.input_car_no, "沪B54321");
        activity.findViewById(R.id.btn_get_code).performClick();
        awaitToast("验证码已下发，请注意查收");
        // A sent code disables the button until its wait ends.
        assertFalse(activity.findViewById(R.id.btn_get_code).isEnabled());

        type(activity, R.id.input_code, ServiceTestSupport.code(NEW_TEL));
        activity.findViewById(R.id.btn_register).performClick();
        ServiceTestSupport.await(activity::isFinishing);
        // Registering stores the phone and plate that were typed.
        assertEquals(NEW_TEL, stored(activity, "tel"));
        assertEquals("沪B54321", stored(activity, "carNo"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets answers that change nothing on screen arrive. */
    private static void settle() {
        // Waits one second of real time, because such answers leave nothing on screen to wait for.
        long end = System.currentTimeMillis() + 1000;
        ServiceTestSupport.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void registerRefusalsLeaveTheFormAsItIs() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // a member's phone: the service answers "[]", no countdown
        type(activity, R.id.input_phone, ServiceTestSupport.MEMBER_TEL);
        type(activity, R.id.input_car_no, "沪B54321");
        activity.findViewById(R.id.btn_get_code).performClick();
        settle();
        // The button stays enabled and no toast appears: the refusal changes nothing visible.
        assertTrue(activity.findViewById(R.id.btn_get_code).isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());

        // a wrong code: "[]", nothing stored, the screen stays
        type(activity, R.id.input_phone, NEW_TEL);
        // The phone is now NEW_TEL, but the code is wrong.
        type(activity, R.id.input_code, "9999");
        activity.findViewById(R.id.btn_register).performClick();
        settle();
        assertFalse(activity.isFinishing());
        assertNull(stored(activity, "memberId"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The login link opens the login screen.
        activity.findViewById(R.id.id_text_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
