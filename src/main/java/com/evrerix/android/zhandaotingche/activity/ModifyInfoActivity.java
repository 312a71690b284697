/*
 * Shows and edits the member profile kept in the "APP" preferences file. setData loads the avatar
 * URL, phone number and car number. Tapping the avatar offers the camera (after the CAMERA
 * permission is granted) or the gallery, and both paths return through onActivityResult into a 1:1
 * system crop of 150x150. The cropped bitmap is displayed, compressed to a timestamped file and
 * uploaded as multipart, and the icon name in the reply is stored back. Request codes: 1 gallery,
 * 2 camera, 3 crop, 100 permission; result code 200 puts a returned "bundle" string into the car
 * label. Logout clears the user info and opens the login screen in a new, cleared task.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.constants.Constants;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.BitmapUtil;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modifyinfo)
public class ModifyInfoActivity extends BaseActivity {

    @ViewInject(R.id.id_image_person)
    private CircleImageView mImageView_icon;
    @ViewInject(R.id.id_text_car)
    private TextView mTextView_car;
    @ViewInject(R.id.id_text_phone)
    private TextView mTextView_phone;
    @ViewInject(R.id.id_relativelayout_carcode)
    private RelativeLayout mLayout;
    @ViewInject(R.id.id_text_tuichu)
    private TextView tuichu;
    /**
     * Points at the same "APP" file that LoginActivity writes after sign-in.
     */
    private SharedPreferencesUtil mPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferencesUtil = new SharedPreferencesUtil(this, "APP");
        setTitle("个人信息");

        setData();
    }

    @Event({R.id.id_image_person, R.id.id_relativelayout_carcode, R.id.id_text_tuichu})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.id_image_person:
                //选择头像
                new AlertView("选择头像", null, "取消", null, new String[]{"拍照", "从相册选择"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            requestPermission();
                        } else if (position == 1) {
                            startPhoto();
                        }
                    }
                }).show();
                break;
            case R.id.id_relativelayout_carcode:
                Intent intent = new Intent(ModifyInfoActivity.this, CarManageActivity.class);
                startActivity(intent);
                break;
            case R.id.id_text_tuichu:
                new AlertView("提示", "您确定退出吗？", null, new String[]{"取消", "确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 1) {
                            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(getApplicationContext(), "APP");
                            preferencesUtil.cleanAllUserInfo(getApplicationContext());
                            Intent intent = new Intent(ModifyInfoActivity.this, LoginActivity.class);
                            // The screens of the logged-out member are closed behind the login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }

                    }
                }).show();
                break;
            default:
                break;
        }
    }

    private void setData() {
        String icon = mPreferencesUtil.getStringValue("icon", "");
        // The "rnd" timestamp makes the URL different on every call, so Glide does not reuse a
        // cached image for it. memberId and icon are "" when nothing is stored.
        String img_url = Constants.app_server_icon + "&id=" + mPreferencesUtil.getStringValue("memberId", "") + "&icon=" + icon + "&rnd=" + new Date().getTime();
        Glide.with(this).load(img_url).into(mImageView_icon);
        // A missing car number falls back to a single space, while a missing phone number falls
        // back to "".
        String carNo = mPreferencesUtil.getStringValue("carNo", " ");
        String tel = mPreferencesUtil.getStringValue("tel", "");
        mTextView_phone.setText(tel);
        mTextView_car.setText(carNo);
    }

    private static final String[] permissionsArray = new String[]{Manifest.permission.CAMERA};//要申请的权限

    public void requestPermission() {
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(permissionsArray)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen dispatches the result to the method annotated with the matching request
        // code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        startCamera();//打开相机
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        ToastUtils.showShort("你已拒绝使用相机权限，请到设置中开启");
    }

    private void startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to head.jpg in the external storage root, the same
            // path that branch 2 of onActivityResult reads back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
            startActivityForResult(intent, 2);// 采用ForResult打开
        }

    }

    private void startPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked image's Uri comes back in data.getData() under request code 1.
        startActivityForResult(intent, 1);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        // With "return-data" true, the cropped bitmap comes back in the result extras under "data"
        // with request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Branches 200 and 1 read from data directly, so they rely on the result carrying an
            // intent; only branch 3 checks it for null.
            if (200 == requestCode) {
                String strFromAct2 = data.getStringExtra("bundle");//获取信息！
                mTextView_car.setText(strFromAct2);
            } else if (1 == requestCode) {
                cropPhoto(data.getData());// 裁剪图片
            } else if (2 == requestCode) {
                File temp = new File(Environment.getExternalStorageDirectory()
                        + "/head.jpg");
                cropPhoto(Uri.fromFile(temp));// 裁剪图片
            } else if (3 == requestCode && data != null) {
                Bundle extras = data.getExtras();
                Bitmap headBitmap = extras.getParcelable("data");
                if (headBitmap != null) {
                    mImageView_icon.setImageBitmap(headBitmap);
                    //压缩
                    setPicToFile(headBitmap);
                }
            }
        }
        // super runs for every result, including codes not handled above and non-OK results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Files go under image/evrerix in external storage and are named by a yyyyMMddHHmmss
     * timestamp, so two crops in the same second share one file name. A createNewFile failure is
     * only printed, and compression and upload still run.
     */
    private void setPicToFile(Bitmap mBitmap) {
        File fileTemp = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + "image"
                + File.separator + "evrerix");
        fileTemp.mkdirs();
        File imgFile = new File(fileTemp.getAbsolutePath() + File.separator
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + ".jpg");
        if (!imgFile.exists()) {
            try {
                imgFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BitmapUtil.compressBmpToFile(mBitmap, imgFile);
        //上传头像
        upLoadIcon(imgFile);
    }
    private void upLoadIcon(File fileTemp) {
        // Multipart form with "key", "id" and the "icon" file; the file's content type is passed
        // as null.
        RequestParams params = new RequestParams(Constants.ROOT + "member/updateIcon.do");
        params.addBodyParameter("key", Constants.key);
        params.addBodyParameter("id", mPreferencesUtil.getStringValue("memberId", ""));
        params.setMultipart(true);
        params.addBodyParameter("icon", fileTemp, null);

        NetworkRequest.queryTemYutingche(params, new EZCallback() {
            @Override
            public void onOk(Object retData) {

                try {
                    JSONObject json = new JSONObject(retData.toString());
                    String icon = json.optString("icon");
                    // The returned icon name is stored so the next setData builds the avatar URL
                    // with it. On error the upload is only logged, and the view keeps showing the
                    // local bitmap.
                    mPreferencesUtil.putStringValue("icon", icon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                LogUtil.e("上传失败" + result);
            }
        });
    }

}
