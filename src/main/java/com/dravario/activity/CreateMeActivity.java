/*
 * Lets the user build a profile from an avatar and text fields. The avatar comes from the camera
 * or the gallery, is cropped to a square, saved, and uploaded in the background. A tap on the face
 * view opens the photo popup, whose listener starts the camera (request 1) or the gallery (request
 * 2). onActivityResult resolves a file path and runs the crop (request 3), then writes the
 * returned bitmap to a cache file and hands it to uploadThumbnail. That upload stores the server's
 * thumbnail address in thumbnailUrl, which submitUser reads when the right title button is tapped.
 */
package com.dravario.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.popup.AlbumPostMorePopMenu;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.HttpCore;
import com.dravario.utils.net.ParamList;
import com.dravario.utils.net.UidStringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class CreateMeActivity extends BaseActivity {

    private ImageView faceView;
    private EditText nameInput;
    private EditText descInput;
    private EditText ageInput;
    private EditText positionInput;
    private EditText genderInput;

    /**
     * Written on an executor thread by uploadThumbnail and read when Volley builds submitUser's
     * parameters; volatile makes that write visible across threads. It stays null until an upload
     * succeeds, and submitUser then sends an empty string.
     */
    private volatile String thumbnailUrl;

    private ScrollView scrollView;

    /**
     * MediaStore row that the camera writes into; it is set just before the camera starts and
     * queried when request 1 returns.
     */
    private Uri cameraImageUri;
    /**
     * Path of the last image picked by camera or gallery; it is the source handed to the crop.
     */
    private String localImagePath;

    private AlbumPostMorePopMenu photoPicker;
    private View.OnClickListener pickerListener;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_me);
        // The activity can be destroyed while the camera app is in front; restoring the Uri saved
        // in onSaveInstanceState lets request 1 still find the photo.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_uri");
        }

        initViews();
        initPickers();
    }


    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.myscrollView);

        faceView = (ImageView) findViewById(R.id.my_face);
        nameInput = (EditText) findViewById(R.id.my_name);
        descInput = (EditText) findViewById(R.id.my_desc);
        positionInput = (EditText) findViewById(R.id.my_position);
        ageInput = (EditText) findViewById(R.id.my_age);
        genderInput = (EditText) findViewById(R.id.my_sex);

        TextView rightTv = (TextView) findViewById(R.id.right);
        ImageView leftiv = (ImageView) findViewById(R.id.left);

        faceView.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        leftiv.setOnClickListener(this);
    }

    private void initPickers() {
        photoPicker = new AlbumPostMorePopMenu();
        // The popup is shown anchored to the scroll view.
        photoPicker.anchorView = scrollView;

        pickerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_popupwindows_camera:// 照相获取图片
                        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Inserting a new MediaStore entry first gives the camera a content Uri to
                        // write the full-size photo to through EXTRA_OUTPUT, and keeps that Uri in
                        // cameraImageUri for the lookup in request 1.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, CommonUtils.createAvatarFileName());
                        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        startActivityForResult(imageCaptureIntent, 1);
                        photoPicker.dismiss();
                        break;
                    case R.id.item_popupwindows_Photo:// 相册
                        // ACTION_GET_CONTENT limited to image types; the chosen Uri comes back as
                        // the data of request 2.
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(galleryIntent, 2);
                        photoPicker.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_face:
                // Changing the avatar requires a login; without one the login screen opens and no
                // popup appears.
                if (!UserProfileChecker.isUserLoggedIn(this)) {
                    openActivity(LoginActivity.class);
                } else {
                    photoPicker.show(this, pickerListener, "更换头像", "拍照", "相册");
                }
                break;
            case R.id.right:
                // All fields are trimmed and sent as typed, with no check for empty values; age
                // and gender go as plain text.
                String username = nameInput.getText().toString().trim();
                String age = ageInput.getText().toString().trim();
                String gender = genderInput.getText().toString().trim();
                String position = positionInput.getText().toString().trim();
                String description = descInput.getText().toString().trim();
                submitUser(username, age, gender, position, description);
                break;
            case R.id.left:
                finish();
                break;
        }
    }

    /**
     * Launches the system crop action. With return-data true, the cropped bitmap comes back in the
     * result extras under "data" rather than as a file. Both callers pass 1, 1, 150, 150, which
     * gives a square 150 by 150 pixel image that arrives as request 3.
     */
    public void cropImage(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
        //return-data为true时，直接返回bitmap
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //宽高比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        //返回给Intent的图片的宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraImageUri);
    }

    @SuppressWarnings("deprecation")
    private String getImagePath(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0 && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } else {
            // 查询失败时直接使用 Uri 的路径
            return uri.getPath();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Looks up the file path of the MediaStore row created before the camera
                    // started. If the lookup gives nothing, localImagePath keeps its earlier
                    // value, and cropping only starts when it is non-null.
                    Cursor cursor = cameraImageUri == null ? null : managedQuery(cameraImageUri, proj, null, null, null);
                    if (cursor != null && cursor.getColumnIndex(proj[0]) >= 0 && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                        localImagePath = cursor.getString(column_index);
                    }

                    if (localImagePath != null) {
                        cropImage(Uri.fromFile(new File(localImagePath)), 1, 1, 150, 150);
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        localImagePath = getImagePath(uri);
                        if (localImagePath != null) {
                            // Both sources reach the crop as file Uris built from the resolved
                            // path.
                            cropImage(Uri.fromFile(new File(localImagePath)), 1, 1, 150, 150);
                        }
                    }
                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // The bitmap returned by the crop because return-data was set.
                    Bitmap bm = extras.getParcelable("data");
                    if (bm != null) {
                        // The bitmap is written as a JPEG at full quality into a per-app cache
                        // directory, under a fresh name from createAvatarFileName. That path is
                        // then uploaded; if the file cannot be opened, nothing is uploaded.
                        String thumbnailFileName = StorageUtils.getOwnCacheDirectory(this, "youlaiyouwang/Cache").getPath()
                                + "/" + CommonUtils.createAvatarFileName();
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(thumbnailFileName);

                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            uploadThumbnail(thumbnailFileName);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fOut != null) {
                                    fOut.flush();
                                    fOut.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the multipart post on CommonUtils.executor, off the main thread. On success it parses
     * the body as JSON and keeps its thumbnail_middle value. On failure thumbnailUrl is left as it
     * was, so an earlier upload's address or null remains.
     */
    private void uploadThumbnail(final String filePath) {
        CommonUtils.executor.execute(new Runnable() {

            @Override
            public void run() {
                ParamList params = ApiClient.buildCommonParams();
                HttpCore.HttpResult result = ApiClient.postRequest("/file/upload.json", CreateMeActivity.this, params, filePath);
                if (result.isSuccess()) {
                    JSONObject obj = new JSONObject();
                    obj = JSON.parseObject(result.body);
                    thumbnailUrl = obj.getString("thumbnail_middle");
                }
            }
        });
    }

    /**
     * Posts the profile through Volley on the activity's requestQueue. oid_type is fixed at 1 and
     * company is always empty. The response is only logged and a failure shows a network error
     * toast; the screen stays open either way.
     */
    private void submitUser(String username, String age, String gender, String position, String description) {
        UidStringRequest volleyRequest = new UidStringRequest(Method.POST,
                "https://api.service.example/user/new.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogStub.logVerbose("devlog", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络连接失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = ApiClient.buildParamMap();
                map.put("oid_type", "1");
                map.put("username", username);
                // Read when Volley builds the request body, so it sends whatever thumbnailUrl
                // holds at that moment; null becomes an empty string.
                map.put("user_profile_pic", thumbnailUrl == null ? "" : thumbnailUrl);
                map.put("gender", gender);
                map.put("age", age);
                map.put("position", position);
                map.put("company", "");
                map.put("description", description);
                return map;
            }

        };
        requestQueue.add(volleyRequest);
    }
}
