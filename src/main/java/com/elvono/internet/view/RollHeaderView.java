/*
 * Shows banner images as pages of a ViewPager and advances one page every 3 s. setImgUrlData
 * stores the list, installs a new RollAdapter and restarts rollRunnable. The adapter and the
 * runnable both read imgUrlList, so the list sets both the page count and the wrap point.
 * Attaching to the window resumes the timer once data exists, and detaching cancels it.
 */
package com.elvono.internet.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvono.internet.R;
import com.elvono.internet.bean.BannerBean;

import java.util.List;

/**
 * 首页轮播图：每页一张BannerBean.getImageurl()的图片，每3秒自动翻到下一页，点击回调当前位置
 */
public class RollHeaderView extends ViewPager {

    /**
     * Shared by the adapter and rollRunnable; null until setImgUrlData is called.
     */
    private List<BannerBean> imgUrlList;
    private HeaderViewClickListener headerViewClickListener;

    // 自动轮播
    private Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps after the last page. For example, with 3 banners page 2 goes to (2+1)%3 = 0.
            setCurrentItem((getCurrentItem() + 1) % imgUrlList.size());
            postDelayed(this, 3000);
        }
    };

    public RollHeaderView(Context context) {
        super(context);
        // 宽度铺满，高度180dp
        int height = (int) (180 * context.getResources().getDisplayMetrics().density);
        // Fills the width, with 180 dp converted to pixels; at density 2.0 that is 360 px.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setImgUrlData(List<BannerBean> imgUrlList) {
        this.imgUrlList = imgUrlList;
        // A new adapter on each call makes the pager rebuild its pages from the new list.
        setAdapter(new RollAdapter());
        // Cancelling first means repeated calls leave only one pending tick.
        removeCallbacks(rollRunnable);
        postDelayed(rollRunnable, 3000);
    }

    public void setOnHeaderViewClickListener(HeaderViewClickListener headerViewClickListener) {
        this.headerViewClickListener = headerViewClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新显示时继续轮播
        if (imgUrlList != null) {
            // Cancels before posting, so a re-attach never leaves two ticks running.
            removeCallbacks(rollRunnable);
            postDelayed(rollRunnable, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before super stops ticks while the view is off screen; onAttachedToWindow
        // posts a fresh one.
        removeCallbacks(rollRunnable);
        super.onDetachedFromWindow();
    }

    public interface HeaderViewClickListener {
        void HeaderViewClick(int position);
    }

    private class RollAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so matching is by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide loads each page's image, falls back to main_img1 on error, and caches both the
            // source and the resized result on disk.
            Glide.with(getContext())
                    .load(imgUrlList.get(position).getImageurl())
                    .error(R.mipmap.main_img1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the adapter index captured when the page was made, so the
                    // listener receives the banner's index in the list.
                    headerViewClickListener.HeaderViewClick(position);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that instantiateItem added, keeping the container down to the pages
            // ViewPager keeps alive.
            container.removeView((View) object);
        }
    }
}
