/*
 * Shows a guide image for a fixed delay, then hands off to MainActivity. onCreate loads a remote
 * image over a bundled placeholder and stores FIRST_OPEN as true in preferences. It then posts a
 * delayed task on the main-thread handler that starts MainActivity and finishes this screen.
 */
package com.elvono.internet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.elvono.internet.utls.AppConstants;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.SpUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 首次打开页
 * 显示引导图片,记下first_open,然后进入主页
 */
public class LadingActivity extends Activity {
    /**
     * In milliseconds, as postDelayed expects.
     */
    private final long LADING_LENGTH = 3000;// 延迟3秒
    private ImageView lading_img;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lading);
        lading_img = (ImageView) findViewById(R.id.lading_img);

        // The bundled picture is used both while loading and on failure, so the screen shows an
        // image even with no network.
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.pic_guidepage_2)
                .setFailureDrawableId(R.mipmap.pic_guidepage_2).build();
        x.image().bind(lading_img, Constant.lading_img, options);

        // 以后启动走WelcomeActivity的欢迎页
        SpUtils.putBoolean(LadingActivity.this, AppConstants.FIRST_OPEN, true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LadingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, LADING_LENGTH);
    }
}
