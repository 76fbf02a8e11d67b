/*
 * Shows the user's profile and changes the avatar. init loads the stored avatar, shows the
 * username from the starting Intent, and links the rows to the name and password screens. Tapping
 * the avatar opens a popup that starts either the camera, writing to a fixed DCIM file, or a
 * gallery picker. onActivityResult turns the result into a path in filepath, shows that image and
 * passes it to upUserHead, which posts it base64 encoded with the user id to Constant.base. The
 * two static helpers turn a file or content Uri into a path through MediaStore.
 */
package com.elvono.internet.activity;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.BitmapToBase64;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.Images64;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.SelectPicPopupWindow;

import java.io.File;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UserActivity extends BaseActivity{
    private RelativeLayout change_username,change_psd;
    private ImageView user_img;
    private TextView user_name;
    /**
     * This holds the path of the image to show and upload. The camera branch sets it before
     * starting, and the gallery branch sets it in onActivityResult.
     */
    private String filepath;
    private Uri imageUri;
    /**
     * These are request codes for startActivityForResult. SELECT_PIC gets its path from the
     * returned Uri, while TAKE_PHOTO relies on the filepath set before the camera starts.
     */
    public static final int TAKE_PHOTO=1;
    public static final int CROP_PHOTO=2;
    public static final int SELECT_PIC=0;
    Intent intent;
    SelectPicPopupWindow menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
        init();
        initdata();
    }
    private CharSequence[] headImgItems={"拍照","从相册选择"};
    @SuppressWarnings("deprecation")
    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.user_title));
        closeActivity();
        setTitleBar(R.string.user_msg);
        setRightText(false, R.string.no_null);
        user_img= (ImageView) findViewById(R.id.user_img);
        user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow=new SelectPicPopupWindow(UserActivity.this,itemsOnClick);
                menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
        // The avatar is drawn circular and fades in, and header_menu is shown if
        // Constant.user_head fails to load.
        ImageOptions options=new ImageOptions.Builder().setFadeIn(true).setCircular(true)
                .setFailureDrawableId(R.mipmap.header_menu).build();
        x.image().bind(user_img, Constant.user_head,options);
        // If the caller set no username extra, this is null and the TextView shows empty text.
        String username=getIntent().getStringExtra("username");
        user_name=(TextView)findViewById(R.id.user_name);
        user_name.setText(username);
        change_username=(RelativeLayout) findViewById(R.id.change_username);
        change_psd=(RelativeLayout)findViewById(R.id.change_psd);
        change_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(UserActivity.this,ChangeUserActivity.class);
                // Request 200 brings a new username back. onActivityResult reaches that branch
                // only when resultCode is neither RESULT_OK nor 100.
                startActivityForResult(intent,200);
            }
        });
        change_psd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(UserActivity.this,ChangeMsgActivity.class);
                startActivity(intent);
            }
        });
    }

    private View.OnClickListener itemsOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before either choice starts, and any other button id only
            // closes it.
            menuWindow.dismiss();
            switch (v.getId()){
                case R.id.btn_take_photo:
                    Intent intentFromCapture=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without mounted storage the camera starts with no EXTRA_OUTPUT, and filepath
                    // keeps its earlier value, which onActivityResult then shows and uploads.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        File path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            File file=new File(path,"headimg.jpg");
                            // EXTRA_OUTPUT gives the camera a file Uri for headimg.jpg in DCIM,
                            // and filepath records the same path for onActivityResult.
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(file));
                            filepath=file.getPath();
                        }
                    startActivityForResult(intentFromCapture,TAKE_PHOTO);
                    break;
                case R.id.btn_pick_photo:
                    Intent intentFromGallery=new Intent();
                    intentFromGallery.setType("image/*");
                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intentFromGallery,SELECT_PIC);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initdata() {

    }

    /**
     * Posts the image at filepath as base64 with op modifyUserInfo and the user id. On success it
     * decodes the reply text with Images64.stringtoBitmap into user_img.
     */
    private void getUserImg(){
        JSONObject object=new JSONObject();
        String customerMark=UerMsgUtils.getuseruuid(this);
        try {
            object.put("op","modifyUserInfo");
            object.put("customerMark",customerMark);
            object.put("avatar", Images64.encodeBase64File(filepath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("图片base64",object.toString()+"");
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                user_img.setImageBitmap(Images64.stringtoBitmap(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any RESULT_OK, including TAKE_PHOTO, the image at filepath is shown and uploaded.
        // Only SELECT_PIC first replaces filepath with the path resolved from the returned Uri.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case SELECT_PIC:
                    imageUri=data.getData();
                    filepath=getRealPathFromUri_AboveApi19(UserActivity.this,imageUri);
                    break;
                default:
                     break;
            }
            ImageOptions options = new ImageOptions.Builder().setFadeIn(true).setCircular(true)
                    .setFailureDrawableId(R.mipmap.user_head).build();
            x.image().bind(user_img,filepath,options);
            upUserHead(filepath);
        }else if (resultCode==100){
            // A resultCode of 100 carries a usermsg extra, which is only logged.
            String usermsg=data.getStringExtra("usermsg");
            Log.d("usermsg",usermsg);
        }else if (requestCode==200){
            if (data!=null){
                String username=data.getStringExtra("username");
                user_name.setText(username);
            }
        }
    }
    /**
     * The request's avatar field is Images64.encodeBase64File of the path. If encoding throws, the
     * request is still posted with the fields put before the exception.
     */
    private void upUserHead(String filepath){
        Bitmap bitmap= BitmapFactory.decodeFile(filepath);
        BitmapToBase64.Bitmap2StrByBase64(bitmap);
        String customerMark=UerMsgUtils.getuseruuid(this);
        JSONObject object=new JSONObject();
        try {
            String imgpath64=Images64.encodeBase64File(filepath);
            object.put("op","modifyUserInfo");
            object.put("customerMark",customerMark);
            object.put("avatar", imgpath64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("图片base64",object.toString()+"");
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * 4.4以下版本获取绝对路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        // A null uri gives null, and a uri with no scheme or with the file scheme gives its path.
        // A content uri gives the DATA column of the first row. Any other scheme, an empty cursor
        // or a missing column gives null.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * SDK版本4.4及以上获取绝对路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getRealPathFromUri_AboveApi19(Context context, Uri uri) {
        String filePath = null;
        // Media document ids have the form "type:id", and the part after the colon is the
        // MediaStore _ID. Any other uri is read by getRealFilePath.
        if (!"com.android.providers.media.documents".equals(uri.getAuthority())) return getRealFilePath(context, uri);
        String wholeID = DocumentsContract.getDocumentId(uri);
        // For example, the document id image:42 yields 42, which is matched against _ID. An id
        // without a colon throws ArrayIndexOutOfBoundsException.
        String id = wholeID.split(":")[1];
        String[] projection = { MediaStore.Images.Media.DATA };
        String selection = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = { id };
        // Queries external images for the row with that _ID. With no matching row, filePath stays
        // null and null is returned.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        int columnIndex = cursor.getColumnIndex(projection[0]);
        if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

}
