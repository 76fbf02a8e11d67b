/*
 * Main screen: a four-tab pager of fragments switched by a RadioGroup, plus a left drawer with an
 * account area and menu rows that open other activities. Login state lives only in the text of the
 * out_login button. onActivityResult sets it after login, the logout requests reset it, and
 * onResume and the drawer click handlers read it to decide what to do. onCreate must run init
 * (views, drawer, pager) before selectPage(0), because selectPage needs the radio group and pager
 * that homefragment looks up. Camera or gallery results rebind the drawer avatar from filepath.
 */
package com.elvono.internet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvono.internet.activity.AboutActivity;
import com.elvono.internet.activity.FeedbackActivity;
import com.elvono.internet.activity.MessageActivity;
import com.elvono.internet.activity.MoreActivity;
import com.elvono.internet.activity.NetworkDiagnosisActivity;
import com.elvono.internet.activity.ProblemActivity;
import com.elvono.internet.activity.SetingActivity;
import com.elvono.internet.activity.SetingInterActivity;
import com.elvono.internet.activity.TestSpeedHistoryActivity;
import com.elvono.internet.activity.TestSpeedStartActivity;
import com.elvono.internet.activity.TestWifiActivity;
import com.elvono.internet.activity.UpdateActivity;
import com.elvono.internet.activity.UserActivity;
import com.elvono.internet.adapter.ContentAdapter;
import com.elvono.internet.adapter.TabPageAdapter;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.ContentModel;
import com.elvono.internet.bean.NewsBean;
import com.elvono.internet.dialog.StatisticsDialog;
import com.elvono.internet.dialog.TestSpeedDialog;
import com.elvono.internet.fragment.DiagonseFragment;
import com.elvono.internet.fragment.HomeFragment;
import com.elvono.internet.fragment.More2Fragment;
import com.elvono.internet.fragment.SpeedFragment;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.MenuGridView;
import com.elvono.internet.view.NoViewPager;
import com.elvono.internet.view.RollHeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Serves as both the pager's page-change listener and the tab group's checked listener, so a swipe
 * and a tab tap both end in selectPage; the pager and group fields are declared further down and
 * filled by homefragment.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private RelativeLayout user_msg, meun_problem, menu_history;
    private RelativeLayout menu_update, menu_feedback, menu_about, menu_seting, menu_logout, menu_speed;
    /**
     * Shared Intent reassigned by each click handler right before startActivity; nothing reads it
     * between clicks.
     */
    Intent intent;
    private DrawerLayout main_dl;
    private ImageButton title_left, title_right;
    private TextView title_center;
    private FrameLayout main_frame;
    private ImageView menu_useimg;
    private ContentAdapter leftadapter;
    private List<ContentModel> list;
    private Button out_login;
    private TextView menu_usename, menu_usenum;
    /**
     * Holds outIp from the getFaultCount reply in initdata; it stays null until a reply with error
     * 0 arrives.
     */
    private String intranetIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        init();
        // initdata only starts an asynchronous request, so the App's intranet IP is not yet set
        // when onCreate returns.
        initdata();
        // Runs after init so mRadioGroup and mViewPager exist; it paints tab 0 as selected, but
        // the title bar keeps the values set in init because only onCheckedChanged changes them.
        selectPage(0);
    }

    @Override
    public void init() {
        main_dl = (DrawerLayout) findViewById(R.id.main_dl);
        main_frame = (FrameLayout) findViewById(R.id.main_frame);
        title_left = (ImageButton) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageButton) findViewById(R.id.title_right);
        title_center.setText(R.string.main_title);

        setImmerseLayout(findViewById(R.id.main_title));
        setImmerseLayout(findViewById(R.id.main__menu));
        // Locked closed blocks opening the drawer by edge swipe; the title_left button still opens
        // it through openDrawer, which works while locked.
        main_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        main_dl.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Making the opened drawer clickable stops taps on its empty areas from falling
                // through to the pager beneath it.
                drawerView.setClickable(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_dl.openDrawer(Gravity.START);
            }
        });
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, MessageActivity.class);
                startActivity(intent);
            }
        });
        // menuLeft binds the drawer rows and login button; homefragment then builds the pages.
        menuLeft();
        homefragment();

    }

    /**
     * Builds the pages in tab order (0 home, 1 diagnose, 2 speed, 3 more); this order must match
     * the icon arrays, the RadioGroup child order and the indices in onCheckedChanged. fragments
     * is a field, so a second call would append four more pages.
     */
    private void homefragment() {
        HomeFragment homeFragment = new HomeFragment();
        DiagonseFragment diagonseFragment = new DiagonseFragment();
        SpeedFragment speedFragment = new SpeedFragment();
        More2Fragment more2Fragment = new More2Fragment();
        fragments.add(homeFragment);
        fragments.add(diagonseFragment);
        fragments.add(speedFragment);
        fragments.add(more2Fragment);
        mRadioGroup = (RadioGroup) findViewById(R.id.group);
        mViewPager = (NoViewPager) findViewById(R.id.pager);
        mRadioGroup.setOnCheckedChangeListener(this);
        // The adapter gets the same fragments list, so its page count is the number of fragments
        // added above.
        TabPageAdapter tabPageAdapter = new TabPageAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(tabPageAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    private void menuLeft() {
        user_msg = (RelativeLayout) findViewById(R.id.user_msg);
        user_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the only login flag here: while it reads 登录 nobody is logged
                // in, so only a toast is shown and the profile screen is not opened.
                if (out_login.getText().toString().trim().equals("登录")) {
                    ToastUtils.ShowShort(MainActivity.this, "请先登录");
                } else {
                    intent = new Intent(MainActivity.this, UserActivity.class);
                    // Passes whatever the name label shows: the default name, the real_name or the
                    // username set by getusermsg, or an empty string after logout.
                    intent.putExtra("username", menu_usename.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });
        menu_useimg = (ImageView) findViewById(R.id.menu_useimg);
        out_login = (Button) findViewById(R.id.out_login);
        out_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same text check chooses between starting LoginActivity with request code 100
                // and posting a logout request.
                if (out_login.getText().toString().trim().equals("登录")) {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    // The loading dialog is dismissed in both onSuccess and onError, so it closes
                    // whatever the outcome.
                    showLading(MainActivity.this, "退出账号中...");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("op", "exit");
                        // If a put fails, the exception is only printed and the body is sent with
                        // whatever fields were already added.
                        object.put("userID", UerMsgUtils.getusername(MainActivity.this));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            cancleDialog();
                            try {
                                JSONObject object = new JSONObject(result);
                                // error 0 resets the button to the login label and clears both
                                // labels; any other value shows a failure toast and keeps the
                                // logged-in state. A reply that isn't JSON or lacks error is
                                // caught and printed, with the dialog already closed.
                                int code = object.getInt("error");
                                if (code == 0) {
                                    ToastUtils.ShowShort(MainActivity.this, "退出成功");
                                    out_login.setText("登录");
                                    menu_usename.setText("");
                                    menu_usenum.setText("");
                                } else {
                                    ToastUtils.ShowShort(MainActivity.this, "退出失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            cancleDialog();
                        }
                    });
                }
            }
        });
        // These labels are looked up after the listeners above are created, which works because
        // the listeners read them only when clicked.
        menu_usename = (TextView) findViewById(R.id.menu_usename);
        menu_usenum = (TextView) findViewById(R.id.menu_usenum);
        //各菜单按钮
        menu_speed = (RelativeLayout) findViewById(R.id.menu_speed);
        meun_problem = (RelativeLayout) findViewById(R.id.meun_problem);
        menu_update = (RelativeLayout) findViewById(R.id.menu_update);
        menu_feedback = (RelativeLayout) findViewById(R.id.menu_feedback);
        menu_about = (RelativeLayout) findViewById(R.id.menu_about);
        menu_logout = (RelativeLayout) findViewById(R.id.menu_logout);
        menu_seting = (RelativeLayout) findViewById(R.id.menu_seting);
        menu_history = (RelativeLayout) findViewById(R.id.menu_history);
        //默认用户名
        menu_usename.setText("广电客户");
        // The avatar is loaded by xUtils as a fading circular image from Constant.user_head, with
        // the header_menu drawable shown if loading fails.
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setCircular(true)
                .setFailureDrawableId(R.mipmap.header_menu)
                .build();
        x.image().bind(menu_useimg, Constant.user_head, options);
        //设置
        menu_seting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, SetingInterActivity.class);
                startActivity(intent);
            }
        });
        //历史测速
        menu_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, TestSpeedHistoryActivity.class);
                startActivity(intent);
            }
        });

        // Opens the speed test screen directly, unlike grid cell 0, which shows TestSpeedDialog.
        menu_speed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, TestSpeedStartActivity.class);
                startActivity(intent);
            }
        });
        //常见问题
        meun_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, ProblemActivity.class);
                startActivity(intent);
            }
        });
        menu_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, UpdateActivity.class);
                startActivity(intent);
            }
        });
        menu_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        menu_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        // Posts the same exit request as out_login's logout branch, but without checking the
        // button text first, so it also sends when the label already reads 登录.
        menu_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLading(MainActivity.this, "退出账号中...");
                JSONObject object = new JSONObject();
                try {
                    object.put("op", "exit");
                    object.put("userID", UerMsgUtils.getusername(MainActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        cancleDialog();
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("error");
                            if (code == 0) {
                                ToastUtils.ShowShort(MainActivity.this, "退出成功");
                                out_login.setText("登录");
                                menu_usename.setText("");
                                menu_usenum.setText("");
                            } else {
                                ToastUtils.ShowShort(MainActivity.this, "退出失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        cancleDialog();
                    }
                });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from any launched activity; user info is refetched
        // only while the button shows the logout label, which onActivityResult sets after a login.
        if (out_login.getText().toString().trim().equals("退出登录")) {
            //获取用户信息
            getusermsg();
        }
    }

    /**
     * Request codes for the avatar flow; onActivityResult matches SELECT_PIC by value, and every
     * other OK result falls back to the stored filepath.
     */
    public static final int SELECT_PIC = 0;
    public static final int TAKE_PHOTO = 1;
    public static final int CROP_PHOTO = 2;
    private Uri imageUri;
    private CharSequence[] headImgItems = {"拍照", "从相册选择"};
    /**
     * Path of the image to bind as avatar: set to the camera output file when the camera is
     * launched, or to the resolved gallery path in onActivityResult.
     */
    private String filepath;

    /**
     * Item 0 starts the camera with TAKE_PHOTO and item 1 the system image picker with SELECT_PIC;
     * both results come back through onActivityResult.
     */
    private void showChooseHeadImg() {
        new AlertDialog.Builder(this)
                .setTitle("更换头像")
                .setItems(headImgItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        switch (i) {
                            case 0:
                                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The output file is set only when external storage is mounted;
                                // otherwise the camera starts without EXTRA_OUTPUT and filepath
                                // keeps its previous value.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    //创建图片路径，存储拍摄的照片
                                    File path = Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DCIM);
                                    // The fixed name means each capture overwrites the previous
                                    // headimg.jpg in the public DCIM directory.
                                    File file = new File(path, "headimg.jpg");
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                    filepath = file.getPath();
                                }
                                startActivityForResult(captureIntent, TAKE_PHOTO);
                                break;
                            case 1:
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, SELECT_PIC);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result rebinds the avatar from filepath. For SELECT_PIC the path is first
        // replaced by the one resolved from the picked Uri; for TAKE_PHOTO the path recorded when
        // the camera was launched is used.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PIC:
                    // The picked item's Uri is turned into a file path so it can be bound like the
                    // camera file.
                    imageUri = data.getData();
                    filepath = getRealPathFromUri_Api11To18(MainActivity.this,imageUri);
                    break;

            }
            // Unlike the startup binding, failure here falls back to the user_head drawable.
            ImageOptions options = new ImageOptions.Builder()
                    .setFadeIn(true)
                    .setCircular(true)
                    .setFailureDrawableId(R.mipmap.user_head)
                    .build();
            x.image().bind(menu_useimg, filepath, options);
        }else if(resultCode==100){
            String usermsg = data.getStringExtra("usermsg");
            Log.d("usermsg", usermsg);
            //获取登录用户的信息
            getusermsg();
            out_login.setText("退出登录");
        }
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. It returns null
     * when the query gives no cursor, no row or no DATA column. loadInBackground is called
     * directly, so the query runs on the calling thread.
     */
    private static String getRealPathFromUri_Api11To18(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;
        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);

        // A null cursor skips straight to returning null.
        Cursor cursor = cursorLoader.loadInBackground();
        if(cursor != null){
            int column_index = cursor.getColumnIndex(proj[0]);
            if (cursor.moveToFirst() && column_index > -1) {
                result = cursor.getString(column_index);
            }
            // The cursor is closed whenever it is non-null, whether or not a value was read.
            cursor.close();
        }
        return result;

    }

    @Override
    public void initdata() {
        JSONObject object = new JSONObject();
        try {
            // Asks for the fault count with tagEnd 3 from Constant.intranetIp; of the reply only
            // outIp is kept.
            object.put("op", "getFaultCount");//执行交易
            object.put("tagEnd", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Xutls.postJson(Constant.intranetIp, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("error");
                    if (code == 0) {
                        // getString throws when datas is absent, which jumps to the catch, so
                        // outIp is then neither read nor stored.
                        object.getString("datas");
                        intranetIp = object.getString("outIp");
                        //将内网ip设置到总程序中
                        if (!intranetIp.isEmpty()) {
                            App.getMyApplication().setIntranetIp(intranetIp);
                            Log.e("内网ip", intranetIp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    private void getusermsg() {
        JSONObject object = new JSONObject();
        // customerMark comes from UerMsgUtils.getuseruuid, while the exit request sends
        // UerMsgUtils.getusername as userID.
        String customerMark = UerMsgUtils.getuseruuid(this);
        try {
            object.put("op", "getUser");
            object.put("customerMark", customerMark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("error");
                    if (code == 0) {
                        // datas holds a JSON array encoded as a string; only its first element is
                        // used, and an empty array makes array.get(0) throw, which is caught and
                        // leaves the labels unchanged.
                        String datas = object.getString("datas");
                        JSONArray array = new JSONArray(datas);
                        JSONObject user = (JSONObject) array.get(0);
                        // With real_name, the name label shows it and the number label shows
                        // username; without it, both show username. Example: {"username":"u1"}
                        // puts "u1" in both labels.
                        boolean hasRealName = user.has("real_name");
                        if (hasRealName) {
                            menu_usename.setText(user.getString("real_name"));
                            menu_usenum.setText(user.getString("username"));
                        } else {
                            menu_usename.setText(user.getString("username"));
                            menu_usenum.setText(user.getString("username"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Filled once by homefragment and handed to TabPageAdapter; its order sets the pager indices.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private NoViewPager mViewPager;
    private RadioGroup mRadioGroup;
    /**
     * Both icon arrays are indexed by tab position and need at least as many entries as the
     * RadioGroup has children, or selectPage throws ArrayIndexOutOfBoundsException.
     */
    private int[] unselectedIconIds = {R.mipmap.main_nocheck, R.mipmap.diagnose_nocheck,
            R.mipmap.speed_nocheck, R.mipmap.more_nocheck};
    private int[] selectedIconIds = {R.mipmap.main_check, R.mipmap.diagnose_check,
            R.mipmap.speed_check, R.mipmap.more_check};

    /**
     * Inflates main_menu and fills its grid with six icon-only cells; GridViewItemOnClick switches
     * on the cell position, so the order of imageRes decides what each cell opens.
     */
    private View createMenuView() {
        View menuView = LayoutInflater.from(this).inflate(R.layout.main_menu, null, false);
        MenuGridView mGridView = (MenuGridView) menuView.findViewById(R.id.main_menu_gridview);
        List<HashMap<String, Object>> data = new ArrayList<>();
        int[] imageRes = {
                R.mipmap.onekey_test,
                R.mipmap.wifi_test,
                R.mipmap.diagnose,//网络诊断
                R.mipmap.statistic_analysis,
                R.mipmap.setting,
                R.mipmap.more
        };
        for (int i = 0; i < imageRes.length; i++) {
            // Each map holds one key, ItemImageView, which SimpleAdapter binds to
            // gridview_item_img as an image resource id.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImageView", imageRes[i]);
            data.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
                R.layout.main_gridview_item,
                new String[]{"ItemImageView"},
                new int[]{R.id.gridview_item_img});
        mGridView.setAdapter(simpleAdapter);
        mGridView.setOnItemClickListener(new GridViewItemOnClick());
        return menuView;
    }

    //viewPage滑动事件
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // selectPage calls setCurrentItem, which fires this once more when the page actually
        // changes; the second selectPage finds that page already current, so no further callback
        // follows. Only icons change here; the title bar is updated in onCheckedChanged.
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //RadioGroup按钮点击事件
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab id maps to a pager index and a title; only the home tab keeps the drawer and
        // message buttons visible, so the drawer can be opened only from home.
        switch (checkedId) {
            case R.id.btn_home:
                selectPage(0);
                title_left.setVisibility(View.VISIBLE);
                title_center.setText(R.string.main_title);
                title_right.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_diagnose:
                selectPage(1);
                title_left.setVisibility(View.GONE);
                title_center.setText(R.string.main_title2);
                title_right.setVisibility(View.GONE);
                break;
            case R.id.btn_speed:
                selectPage(2);
                title_left.setVisibility(View.GONE);
                title_center.setText(R.string.main_title3);
                title_right.setVisibility(View.GONE);
                break;
            case R.id.btn_more:
                selectPage(3);
                title_left.setVisibility(View.GONE);
                title_center.setText(R.string.main_title4);
                title_right.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //Tab切换
    private void selectPage(int position) {
        // 设置未选中状态
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            // Resets every tab to its unselected icon and white text before selecting one, so the
            // previous tab is cleared without tracking which it was.
            Drawable unselectedIcon = getResources().getDrawable(unselectedIconIds[i]);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to the minimum size first.
            unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(),
                    unselectedIcon.getMinimumHeight());
            RadioButton tab = (RadioButton) mRadioGroup.getChildAt(i);
            tab.setCompoundDrawables(null, unselectedIcon, null, null);
            tab.setTextColor(getResources().getColor(R.color.white));
        }
        // 切换fragment
        mViewPager.setCurrentItem(position, false);

        // 设置选中状态
        Drawable selectedIcon = getResources().getDrawable(selectedIconIds[position]);
        selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(),
                selectedIcon.getMinimumHeight());
        // getChildAt(position) assumes the group's children are exactly the RadioButtons in tab
        // order; any other child would fail the cast.
        RadioButton selectedTab = (RadioButton) mRadioGroup.getChildAt(position);
        selectedTab.setCompoundDrawables(null, selectedIcon, null, null);
        selectedTab.setTextColor(getResources().getColor(R.color.check_text));
    }

    //首页功能点击
    public class GridViewItemOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions follow imageRes in createMenuView: 0 speed test dialog, 1 wifi test, 2
            // network diagnosis, 3 statistics dialog, 4 settings, 5 more.
            switch (position) {
                case 0:
                    showTestSpeedDialog(view);
                    break;
                case 1:
                    intent = new Intent(MainActivity.this, TestWifiActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(MainActivity.this, NetworkDiagnosisActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    showStatisticsDialog(view);
                    break;
                case 4:
                    intent = new Intent(MainActivity.this, SetingActivity.class);
                    startActivity(intent);
                    break;
                case 5:
                    intent = new Intent(MainActivity.this, MoreActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    private void showTestSpeedDialog(View view) {
        // The dialog gets the activity as its context and is shown at once; the clicked cell view
        // is passed in but not read.
        TestSpeedDialog dialog = new TestSpeedDialog(this);
        dialog.show();
    }

    private void showStatisticsDialog(View view) {
        StatisticsDialog dialog = new StatisticsDialog(this);
        dialog.show();
    }

    /**
     * 顶部图文介绍View
     */
    private View createHeadRollView() {

        // Builds one caption per Constant.imgUrls entry, numbered from 0; with three URLs the
        // captions end in 0, 1 and 2.
        List<String> imgUrlList = Arrays.asList(Constant.imgUrls);
        List<String> listmsg = new ArrayList<>();
        for (int i = 0; i < imgUrlList.size(); i++) {
            listmsg.add("广电网络通知" + i);
        }
        RollHeaderView rollHeaderView = new RollHeaderView(this);
        // The click listener has an empty body, so tapping the header does nothing.
        rollHeaderView.setOnHeaderViewClickListener(new RollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
            }
        });
        return rollHeaderView;
    }


    /**
     * 自定义Listview适配器
     */
    class MainListAdapter<T> extends BaseAdapter {
        private Context context;
        private ArrayList<T> list;

        /**
         * Keeps a reference to the given list, so later changes to it appear once the adapter is
         * notified.
         */
        public MainListAdapter(Context context, ArrayList<T> list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHodler holder;
            // A row is inflated only when no recycled view is offered; its holder travels as the
            // view's tag, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHodler();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.main_list_item, null);
                holder.textContext = (TextView) convertView.findViewById(R.id.item_context);
                holder.textTime = (TextView) convertView.findViewById(R.id.item_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHodler) convertView.getTag();
            }
            // Every item is cast to NewsBean whatever T is, so a list of any other type throws
            // ClassCastException here.
            NewsBean newsbean = (NewsBean) list.get(position);
            holder.textContext.setText(newsbean.getContent());
            // Adding "" makes a String, so setText(CharSequence) is chosen; setText(int) would
            // treat an int value as a resource id.
            holder.textTime.setText(newsbean.getCretaeDate() + "");
            // A new listener is set on each bind, so a recycled row toasts its current position,
            // captured as the final parameter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.ShowShort(MainActivity.this, "点击了" + position);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the two TextViews of main_list_item, stored as the row view's tag by getView.
     */
    class ViewHodler {
        TextView textContext;
        TextView textTime;
    }
}
