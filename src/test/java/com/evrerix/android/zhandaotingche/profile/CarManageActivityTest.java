/*
 * Robolectric tests of the car-plate screens, run against the service from ServiceTestSupport,
 * which is started once per class and reset before each test. CarManageActivity shows the member's
 * plates as cards in a row inside the coverflow view, and AddCarManageActivity takes a plate
 * through an on-screen keyboard. The first test adds a plate through the add screen's result, then
 * deletes plates through a two-button dialog. The second test checks how the keyboard switches
 * between province keys and letter and digit keys, the eight-box mode, and the refusal of a short
 * plate and of the member's own plate. The helpers type by sending code points straight to the
 * keyboard's listener, and read the boxes back as text.
 */
package com.evrerix.android.zhandaotingche.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.evrerix.android.zhandaotingche.ServiceTestSupport.click;
import static com.evrerix.android.zhandaotingche.profile.PersonalinforActivityTest.open;
import static com.evrerix.android.zhandaotingche.profile.PersonalinforActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.activity.AddCarManageActivity;
import com.evrerix.android.zhandaotingche.activity.CarManageActivity;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CarManageActivityTest {
    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void logIn() {
        ServiceTestSupport.reset();
        // Every test runs as member 1: memberId "1" is written to the "APP" preferences after the
        // reset and before any screen opens.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "APP").putStringValue("memberId", "1");
    }

    @Test
    public void platesAreAddedAndDeletedWhenConfirmed() {
        CarManageActivity cars = open(CarManageActivity.class);
        // The member starts with one plate, so the list is ready once the row holds one card.
        ViewGroup row = plates(cars, 1);
        row.getChildAt(0).performClick();
        // Button 0 of the dialog cancels, so the first plate must survive; the check at the
        // two-card step proves it.
        tap(cars, 0); // 取消
        click(cars.findViewById(R.id.exit_login_btn));
        // Robolectric only records activities started for a result, so the add screen is built by
        // hand from the very intent the list screen sent.
        Intent request = shadowOf(cars).getNextStartedActivityForResult().intent;
        AddCarManageActivity add = Robolectric.buildActivity(AddCarManageActivity.class, request).setup().get();
        type(add, "京B8N2K7");
        add.findViewById(R.id.id_lay_login).performClick();
        // The save goes through the service, so the test waits for the screen to finish instead of
        // checking at once.
        ServiceTestSupport.await(add::isFinishing);
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(add).getResultCode());
        // Handing RESULT_OK back to the list screen makes it load the plates again; the new plate
        // comes after the existing one.
        shadowOf(cars).receiveResult(request, -1, null);
        plates(cars, 2); // 京A12345 kept
        assertEquals("京A12345,京B8N2K7", card(row, 0) + "," + card(row, 1));

        row.getChildAt(0).performClick();
        // Button 1 confirms, which deletes the first card (京A12345) and leaves 京B8N2K7.
        tap(cars, 1); // 确定
        plates(cars, 1);
        row.getChildAt(0).performClick();
        tap(cars, 1);
        // Deleting the last plate hides the coverflow and shows the empty-list toast.
        ServiceTestSupport.await(() -> cars.findViewById(R.id.coverflow).getVisibility() == View.GONE);
        assertEquals("你还没有车辆哦~请添加你的车牌", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardOrderAndEightBoxSwitch() {
        AddCarManageActivity add = open(AddCarManageActivity.class);
        // With all boxes empty, the keyboard's first key is a province (京).
        assertEquals("|京", text(add)); // provinces first
        type(add, "京A1");
        assertEquals("京A1|0", text(add)); // then digits and letters
        // '⌫' becomes the delete code in type; three deletes empty the boxes and bring the
        // province keys back.
        type(add, "⌫⌫⌫");
        assertEquals("|京", text(add));

        type(add, "京A12345");
        View eighth = add.findViewById(R.id.et_car_license_inputbox8);
        // Ticking the box clears the plate already typed.
        add.findViewById(R.id.car_checkbox).performClick(); // new energy: eight boxes, emptied
        assertEquals("|京", text(add));
        assertEquals(View.VISIBLE, eighth.getVisibility());
        type(add, "京AD123456");
        // Nine characters go into eight boxes, so the last '6' is dropped: 京AD12345, and the
        // keyboard stays on digits and letters.
        assertEquals("京AD12345|0", text(add));
        add.findViewById(R.id.car_checkbox).performClick();
        assertEquals("|京", text(add));
        assertEquals(View.GONE, eighth.getVisibility());

        // 京A123 is five characters, below the seven an ordinary plate needs, so the screen toasts
        // and stays open.
        type(add, "京A123"); // too short
        add.findViewById(R.id.id_lay_login).performClick();
        assertEquals("请输入正确的车牌", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The refused save kept the boxes, so "45" completes 京A12345, the plate set up in the
        // service; the service answers "Conflict" and the screen shows it as a toast.
        type(add, "45"); // the member's own plate: refused
        click(add.findViewById(R.id.id_lay_login));
        ServiceTestSupport.await(() -> "Conflict".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    private static ViewGroup plates(CarManageActivity cars, int count) {
        // The cards sit in the first child of the coverflow view, not in the coverflow itself.
        ViewGroup row = (ViewGroup) ((ViewGroup) cars.findViewById(R.id.coverflow)).getChildAt(0);
        // The wait ends only at the exact count, so it also catches a list that has not yet shrunk
        // or grown.
        ServiceTestSupport.await(() -> row.getChildCount() == count);
        return row;
    }

    private static String card(ViewGroup row, int i) {
        return ((TextView) row.getChildAt(i).findViewById(R.id.item_cover_carno)).getText().toString();
    }

    private static void type(Activity add, String plate) {
        // getOnKeyboardActionListener is protected in KeyboardView, so it is reached through
        // reflection.
        KeyboardView.OnKeyboardActionListener l = ReflectionHelpers.callInstanceMethod(
                add.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        // Each code point is sent as its own key code; -5 is Keyboard.KEYCODE_DELETE.
        plate.codePoints().map(c -> c == '⌫' ? -5 : c).forEach(c -> l.onKey(c, new int[]{c}));
    }

    /** The boxes' text | the keyboard's first key. */
    private static String text(Activity add) {
        ViewGroup boxes = add.findViewById(R.id.ll_license_input_boxes_content);
        StringBuilder plate = new StringBuilder();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            // Boxes are read in child order, and empty boxes add nothing.
            plate.append(((TextView) boxes.getChildAt(i)).getText());
        }
        return plate + "|" + ((KeyboardView) add.findViewById(R.id.keyboard_view)).getKeyboard().getKeys().get(0).label;
    }
}
