/*
 * Robolectric tests of the personal centre and the profile-edit screen. Each test runs as member
 * 1, with a phone number and the plate 京A12345 stored in the "APP" preferences. The tests check
 * which screen each grid item and button starts, the gallery and camera flows that pass a picture
 * to a crop activity and then upload it, and the confirmation before log-out. The class also holds
 * open and tap, which CarManageActivityTest imports: open builds an activity through setup() from
 * an explicit intent, and tap clicks a dialog button found by its "AlertView:<position>" tag.
 */
package com.evrerix.android.zhandaotingche.profile;

import static com.evrerix.android.zhandaotingche.ServiceTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.ServiceTestSupport;
import com.evrerix.android.zhandaotingche.activity.ModifyInfoActivity;
import com.evrerix.android.zhandaotingche.activity.PersonalinforActivity;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalinforActivityTest {
    /**
     * Built anew before each test so each test reads the same preferences the screens write.
     */
    private SharedPreferencesUtil prefs;

    @BeforeClass
    public static void startService() {
        ServiceTestSupport.start();
    }

    @Before
    public void logIn() {
        ServiceTestSupport.reset();
        prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "APP");
        prefs.putStringValue("memberId", "1");
        prefs.putStringValue("tel", ServiceTestSupport.MEMBER_TEL);
        prefs.putStringValue("carNo", "京A12345");
    }

    @Test
    public void gridOpensEachScreen() {
        PersonalinforActivity centre = open(PersonalinforActivity.class);
        GridView grid = centre.findViewById(R.id.gridview);
        // One entry for each grid position, 0 to 3; null means that position starts no screen.
        String[] opens = {"OrderListFragmentActivity", "CarManageActivity", null, "ModifyInfoActivity"};
        for (int i = 0; i < opens.length; i++) {
            // The view is null and the position doubles as the id; the grid's handler is only
            // given the position.
            grid.performItemClick(null, i, i);
            assertEquals(opens[i], started(centre));
        }
        // Position 2 showed this toast instead of starting a screen, and position 3 adds no toast,
        // so it is still the latest.
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
        click(centre.findViewById(R.id.id_image_circleiamge));
        assertEquals("ModifyInfoActivity", started(centre));
        click(centre.findViewById(R.id.id_edit_set));
        assertEquals("ModifyInfoActivity", started(centre));
        centre.findViewById(R.id.id_image_close).performClick();
        // The close button finishes the centre rather than starting another screen.
        assertTrue(centre.isFinishing());
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShown() {
        ModifyInfoActivity info = open(ModifyInfoActivity.class);
        // The screen reads the phone number and plate from the preferences set in logIn.
        assertEquals("13800138000", ((TextView) info.findViewById(R.id.id_text_phone)).getText().toString());
        assertEquals("京A12345", ((TextView) info.findViewById(R.id.id_text_car)).getText().toString());
        click(info.findViewById(R.id.id_image_person));
        // Button 1 of the picture dialog picks from the gallery; button 0 is the camera.
        tap(info, 1); // 从相册选择
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/7");
        // The gallery answers RESULT_OK (-1) with a content URI, and the screen must send that
        // same URI on to the crop intent.
        shadowOf(info).receiveResult(pick, -1, new Intent().setData(picked));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The crop activity returns its picture as a 150×150 bitmap under the "data" extra, which
        // starts the upload.
        shadowOf(info).receiveResult(crop, -1, new Intent().putExtra("data", cropped));
        // The upload is asynchronous, so the test waits until the stored icon name matches
        // icon1_<anything>.jpg.
        ServiceTestSupport.await(() -> prefs.getStringValue("icon", "").matches("icon1_.+\\.jpg"));

        ImageView avatar = open(PersonalinforActivity.class).findViewById(R.id.id_image_circleiamge);
        // A fresh centre loads the avatar through the service, so the drawable appears only after
        // a wait.
        ServiceTestSupport.await(() -> avatar.getDrawable() != null); // the image the service keeps
    }

    @Test
    public void cameraAsksPermissionThenItsShotIsCropped() {
        ModifyInfoActivity info = open(ModifyInfoActivity.class);
        click(info.findViewById(R.id.id_image_person));
        tap(info, 0); // 拍照, refused
        // Request code 100 with -1 (PERMISSION_DENIED) for CAMERA must produce the refusal toast.
        info.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("你已拒绝使用相机权限，请到设置中开启", ShadowToast.getTextOfLatestToast());

        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Without an activity that resolves ACTION_IMAGE_CAPTURE, the package manager finds no
        // camera app; this empty entry supplies one.
        ResolveInfo camera = new ResolveInfo(); // a camera app
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(info.findViewById(R.id.id_image_person));
        tap(info, 0);
        Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera answers RESULT_OK with no data intent, so the screen has to crop the file it
        // named in EXTRA_OUTPUT.
        shadowOf(info).receiveResult(shot, -1, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(output, crop.getData());
    }

    @Test
    public void platesAndConfirmedLogOut() {
        ModifyInfoActivity info = open(ModifyInfoActivity.class);
        click(info.findViewById(R.id.id_relativelayout_carcode));
        assertEquals("CarManageActivity", started(info));
        click(info.findViewById(R.id.id_text_tuichu));
        tap(info, 0); // 取消
        // Cancelling starts nothing and leaves memberId at "1".
        assertNull(started(info));
        assertEquals("1", prefs.getStringValue("memberId", ""));
        click(info.findViewById(R.id.id_text_tuichu));
        tap(info, 1); // 确定
        assertEquals("LoginActivity", started(info));
        // After confirming, memberId reads as the "" default, so it was either removed or emptied.
        assertEquals("", prefs.getStringValue("memberId", ""));
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start and resume, so views and listeners are ready when the call
        // returns.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static void tap(Activity activity, int position) {
        // The dialog's buttons hang in the decor view, tagged with their position, so they can be
        // found without knowing the layout.
        activity.getWindow().getDecorView().findViewWithTag("AlertView:" + position).performClick();
    }

    private static String started(Activity from) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Strips everything up to the last dot, giving the simple class name, or null when nothing
        // was started.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
