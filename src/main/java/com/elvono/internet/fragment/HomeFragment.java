/*
 * Builds the home tab, which has a rolling banner of slot-3 ads, a row of slot-4 image tiles and a
 * pull-to-refresh news list. Each part is fetched by posting JSON to Constant.base and mirrored
 * into a local xUtils database. onCreateView opens the database, then init() clears the containers
 * and sends the banner and tile requests, and initdata() creates the shared lists, wires the
 * adapter and fetches the first news page. When a request fails, the banner, the tiles and an
 * empty news list are rebuilt from the cached rows, with placeholder images for the banner and
 * tiles when nothing is cached. Taps on banners, tiles and news rows open WebActivity with a title
 * and url.
 */
package com.elvono.internet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvono.internet.R;
import com.elvono.internet.activity.WebActivity;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseFragment;
import com.elvono.internet.bean.BannerBean;
import com.elvono.internet.bean.MainImgsBean;
import com.elvono.internet.bean.NewsBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.DisplayUtil;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.RollHeaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class HomeFragment extends BaseFragment {
    /**
     * xUtils database handle built from the App's DaoConfig in onCreateView; the request handlers
     * clear, save and read back the cached beans through it.
     */
    DbManager db;
    /**
     * Inflated once and kept, so a later onCreateView reuses the same tree instead of inflating
     * again.
     */
    View view;
    private LinearLayout headerview;
    private PullToRefreshListView main_list;
    /**
     * News rows the adapter shows; pull-down clears it and each loaded page is appended to it.
     */
    private ArrayList<NewsBean> listmsg;
    private NoticeAdapter adapter;
    /**
     * Paging mode sent to the server: 1 asks for the newest page, 2 asks for the page before the
     * smallest id already loaded.
     */
    private int flag = 1;
    private LinearLayout imgs_ll;
    /**
     * Tile beans for imgs_ll; created in initdata and replaced whole by the cache read in the
     * failure handler.
     */
    private ArrayList<MainImgsBean> listsimg;
    /**
     * Banner beans handed to RollHeaderView; like listsimg it may be swapped for the cached list
     * when the request fails.
     */
    private ArrayList<BannerBean> imgUrlList;
    /**
     * Shared by every click handler; each click builds a fresh Intent into it before calling
     * startActivity.
     */
    Intent intent;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept across calls, so only the first call inflates; init() then
        // empties what the previous pass added.
        if (view == null) {
            view = inflater.inflate(R.layout.home_fragment, container, false);
        }
        // The database must exist before init(), because the handlers of the requests it starts
        // delete and save through db.
        db = x.getDb(((App) getActivity().getApplicationContext()).getDaoConfig());
        // init() sends the banner and tile requests before initdata() creates listsimg and
        // imgUrlList, which their success handlers append to.
        init();
        initdata();

        return view;
    }

    @Override
    public void init() {
        headerview = (LinearLayout) view.findViewById(R.id.headerview);
        main_list = (PullToRefreshListView) view.findViewById(R.id.main_list);
        imgs_ll = (LinearLayout) view.findViewById(R.id.imgs_ll);
        // The view is kept when the pager rebuilds the page: drop the old banner and tiles first.
        headerview.removeAllViews();
        imgs_ll.removeAllViews();
        bannerimg();
        bottomImgs();
    }

    /**
     * 底下4个图片
     */
    private void bottomImgs() {
        // Request body is {op: queryAd, tagEnd: "3"}; a JSONException here is only printed and the
        // partly built body is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("op", "queryAd");
            object.put("tagEnd", "3");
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
                    // Only error 0 counts as success; any other code adds no tiles and leaves the
                    // cache untouched.
                    if (code == 0) {
                        // The table is cleared before saving, so the cache holds only the slot-4
                        // entries of the latest good response.
                        db.delete(MainImgsBean.class);
                        String datas = object.getString("datas");
                        JSONArray array = new JSONArray(datas);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            MainImgsBean mainImgsBean = new MainImgsBean();
                            int adSlotId = jsonObject.getInt("adSlotId");
                            mainImgsBean.setId(jsonObject.getInt("id"));//id
                            mainImgsBean.setType(adSlotId);
                            mainImgsBean.setImageURL(jsonObject.getString("imageUrl"));//图片路径
                            mainImgsBean.setName(jsonObject.getString("name"));//名字、
                            mainImgsBean.setUrl(jsonObject.getString("url"));//Url
                            // Only slot 4 becomes a tile; entries for other slots, such as the
                            // banner's slot 3, are skipped and not cached here.
                            if (adSlotId == 4) {
                                listsimg.add(mainImgsBean);
                                db.save(mainImgsBean);
                            }
                        }
                        // With no slot-4 entries, four placeholder tiles with ids 0 to 3 show the
                        // loading image; they are not saved, so the cache stays empty.
                        if (listsimg.size() == 0) {
                            for (int i = 0; i < 4; i++) {
                                MainImgsBean mainImgsBean = new MainImgsBean();
                                mainImgsBean.setImageURL(Constant.lading_img);
                                mainImgsBean.setId(i);
                                mainImgsBean.setType(4);
                                listsimg.add(mainImgsBean);
                            }
                        }
                        for (int i = 0; i < listsimg.size(); i++) {
                            imgs_ll.addView(imgs(i, listsimg));
                        }

                    }

                } catch (Exception e) {
                    // Any JSON or database exception lands here before the tiles are added, so
                    // that response shows no tiles.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                try {
                    // On a failed request the tiles come from the cache written by the last good
                    // response; findAll gives null when nothing was saved, which leads to the four
                    // placeholders instead.
                    listsimg = (ArrayList<MainImgsBean>) db.selector(MainImgsBean.class).findAll();
                    if (listsimg == null) {
                        listsimg = new ArrayList<>();
                        for (int i = 0; i < 4; i++) {
                            MainImgsBean mainImgsBean = new MainImgsBean();
                            mainImgsBean.setImageURL(Constant.lading_img);
                            mainImgsBean.setId(i);
                            mainImgsBean.setType(4);
                            listsimg.add(mainImgsBean);
                        }
                        for (int i = 0; i < listsimg.size(); i++) {
                            imgs_ll.addView(imgs(i, listsimg));
                        }
                    } else {
                        // A cached list is shown as it is, whatever its length.
                        for (int i = 0; i < listsimg.size(); i++) {
                            imgs_ll.addView(imgs(i, listsimg));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 轮播的图片
     */
    private void bannerimg() {
        // This is the same request as bottomImgs(). This handler keeps only entries with adSlotId
        // 3, and bottomImgs() keeps only slot 4.
        JSONObject object = new JSONObject();
        try {
            object.put("op", "queryAd");
            object.put("tagEnd", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading dialog belongs to this request; both handlers close it before doing anything
        // else.
        showLading(getActivity(), "数据加载中...");
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                cancleDialog();

                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("error");
                    if (code == 0) {
                        // The banner table is cleared and refilled with only the slot-3 entries,
                        // so it mirrors the latest good response.
                        db.delete(BannerBean.class);
                        String datas = object.getString("datas");
                        JSONArray array = new JSONArray(datas);
                        for (int i = 0; i < array.length(); i++) {
                            BannerBean bannerBean = new BannerBean();
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            int type = jsonObject.getInt("adSlotId");
                            // Slot 3 feeds the banner; other slots, including the tiles' slot 4,
                            // are left to bottomImgs().
                            if (type == 3) {
                                bannerBean.setImageurl(jsonObject.getString("imageUrl"));
                                bannerBean.setUrl(jsonObject.getString("url"));
                                bannerBean.setImagename(jsonObject.getString("name"));
                                imgUrlList.add(bannerBean);
                                db.save(bannerBean);
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try, so a bad code or a parse failure still gets a banner:
                // five placeholder slides carrying only the loading image and no url.
                if (imgUrlList.size() == 0) {
                    for (int i = 0; i < 5; i++) {
                        BannerBean bannerBean = new BannerBean();
                        bannerBean.setImageurl(Constant.lading_img);
                        imgUrlList.add(bannerBean);
                    }
                }
                // headerview was emptied in init(), so this is its only child.
                headerview.addView(HeadRollView(imgUrlList));

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                cancleDialog();
                try {
                    // imgUrlList is replaced by the cached banners; a null or empty result gets
                    // five placeholder slides, so both branches add a RollHeaderView unless the
                    // read throws.
                    imgUrlList = (ArrayList<BannerBean>) db.selector(BannerBean.class).findAll();
                    if (imgUrlList == null) {
                        imgUrlList = new ArrayList<>();
                        for (int i = 0; i < 5; i++) {
                            BannerBean bannerBean = new BannerBean();
                            bannerBean.setImageurl(Constant.lading_img);
                            imgUrlList.add(bannerBean);
                        }
                        headerview.addView(HeadRollView(imgUrlList));
                    } else {
                        if (imgUrlList.size() == 0) {
                            for (int i = 0; i < 5; i++) {
                                BannerBean bannerBean = new BannerBean();
                                bannerBean.setImageurl(Constant.lading_img);
                                imgUrlList.add(bannerBean);
                            }
                        }
                        headerview.addView(HeadRollView(imgUrlList));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void informationImgs() {
        JSONObject object = new JSONObject();
        try {
            object.put("op", "queryInformation");
            object.put("tagEnd", "3");
            object.put("start", 0);
            object.put("top", "5");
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
                        db.delete(MainImgsBean.class);
                        String datas = object.getString("datas");
                        JSONArray array = new JSONArray(datas);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            MainImgsBean mainImgsBean = new MainImgsBean();
                            mainImgsBean.setId(jsonObject.getInt("id"));//id
                            int type = jsonObject.getInt("type");
                            mainImgsBean.setType(type);
                            mainImgsBean.setCretaeDate(jsonObject.getLong("createDate"));//时间
                            mainImgsBean.setImageURL(jsonObject.getString("imageURL"));//图片路径
                            mainImgsBean.setUrl(jsonObject.getString("url"));//Url
                            mainImgsBean.setName(jsonObject.getString("name"));//名字、
                            if (type != 5) {
                                listsimg.add(mainImgsBean);
                                db.save(mainImgsBean);
                            }

                        }
                        if (listsimg.size() == 0) {
                            for (int i = 0; i < 4; i++) {
                                MainImgsBean mainImgsBean = new MainImgsBean();
                                mainImgsBean.setImageURL(Constant.lading_img);
                                mainImgsBean.setId(i);
                                mainImgsBean.setType(i);
                                mainImgsBean.setCretaeDate(2017L);
                                mainImgsBean.setUrl("www.baidu.com");
                                mainImgsBean.setName("www.baidu.com");
                                listsimg.add(mainImgsBean);
                            }
                        }
                        for (int i = 0; i < listsimg.size(); i++) {
                            imgs_ll.addView(imgs(i, listsimg));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                try {
                    listsimg = (ArrayList<MainImgsBean>) db.selector(MainImgsBean.class).findAll();
                    if (listsimg == null) {
                        listsimg = new ArrayList<>();
                        for (int i = 0; i < 4; i++) {
                            MainImgsBean mainImgsBean = new MainImgsBean();
                            mainImgsBean.setImageURL(Constant.lading_img);
                            mainImgsBean.setId(i);
                            mainImgsBean.setType(i);
                            mainImgsBean.setCretaeDate(2017L);
                            mainImgsBean.setUrl("www.baidu.com");
                            mainImgsBean.setName("www.baidu.com");
                            listsimg.add(mainImgsBean);
                        }
                        for (int i = 0; i < listsimg.size(); i++) {
                            imgs_ll.addView(imgs(i, listsimg));
                        }
                    } else {
                        for (int i = 0; i < listsimg.size(); i++) {
                            imgs_ll.addView(imgs(i, listsimg));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds one tile for entry i; the click reads the list passed in, not the field, so a later
     * swap of listsimg does not change what a built tile opens.
     */
    private View imgs(final int i, final ArrayList<MainImgsBean> listsimg) {
        int mobileWidth = DisplayUtil.getMobileWidth(getActivity());
        ImageView imageView = new ImageView(getActivity());
        // Each tile is a quarter of the screen width minus its 10 px left and right margins, so
        // four tiles fill the row exactly. For a 1080 px screen each image is 250 px wide and
        // takes 270 px with margins, and 4 × 270 = 1080.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mobileWidth / 4 - 20, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(10, 10, 10, 10);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide loads the bean's image, shows main_img1 when the load fails, and with
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        Glide.with(getActivity())
                .load(listsimg.get(i).getImageURL())
                .error(R.mipmap.main_img1)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tile opens WebActivity only when its url is non-empty; placeholder tiles carry
                // no url and show a toast. The equals call on the literal returns false for a null
                // url, and the null check then catches it.
                if (!"".equals(listsimg.get(i).getUrl()) && listsimg.get(i).getUrl() != null) {
                    intent = new Intent(getActivity(), WebActivity.class);
                    // The tile's name is passed as web_title and its link as url.
                    intent.putExtra("web_title", listsimg.get(i).getName());
                    intent.putExtra("url", listsimg.get(i).getUrl());
                    startActivity(intent);
                } else {
                    ToastUtils.ShowShort(getActivity(), "当前没有更多信息");
                }

            }
        });

        return imageView;
    }

    @Override
    public void initdata() {
        // The three lists are made fresh on each initdata, dropping what an earlier pass held; the
        // adapter gets listmsg by reference, so later adds appear after notifyDataSetChanged.
        listmsg = new ArrayList<>();
        listsimg = new ArrayList<>();
        imgUrlList = new ArrayList<>();
        adapter = new NoticeAdapter(getActivity(), listmsg);
        main_list.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from the newest row, and pull-up, which loads
        // older rows.
        main_list.setMode(PullToRefreshBase.Mode.BOTH);
        main_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Rows are cleared and the adapter told at once, so old rows never sit next to the
                // new first page.
                listmsg.clear();
                adapter.notifyDataSetChanged();
                // The news cache is dropped only when getNetworkState returns non-zero; with 0 the
                // old cache survives for readDb to show if the request then fails.
                int networkState = IntenetUtil.getNetworkState(getActivity());
                if (networkState != 0) {
                    try {
                        db.delete(NewsBean.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                flag = 1;
                getNewsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the loaded rows and asks for the page before them.
                flag = 2;
                getNewsList();
            }
        });
        // The first load follows the same rule as pull-down: clear the news cache only when
        // getNetworkState is non-zero.
        int networkState = IntenetUtil.getNetworkState(getActivity());
        if (networkState != 0) {
            try {
                db.delete(NewsBean.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        getNewsList();
    }

    private void getNewsList() {
        JSONObject object = new JSONObject();
        try {
            // Body is {op: queryInformation, tagEnd: "2", flag, pageSize: 5}, with an id added for
            // flag 2.
            object.put("op", "queryInformation");
            object.put("tagEnd", "2");
            if (flag == 1) {
                object.put("flag", flag);
                object.put("pageSize", 5);
            } else if (flag == 2) {
                object.put("flag", flag);
                int size = listmsg.size();
                if (size != 0) {
                    // The loop finds the smallest id among loaded rows, which marks where the
                    // older page starts. For ids 12, 9 and 15 it starts at 12, drops to 9 and
                    // sends id 9; with no rows loaded, no id is sent.
                    int id = 0;
                    for (int i = 0; i < size; i++) {
                        int itemId = listmsg.get(i).getId();
                        if (i == 0) {
                            id = listmsg.get(i).getId();
                        }
                        if (itemId < id) {
                            id = itemId;
                        }
                    }
                    object.put("id", id);
                }
                object.put("pageSize", 5);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("推荐",object.toString());
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("error");
                    if (code == 0) {
                        String datas = object.getString("datas");
                        // A datas value equal to the string null is treated like no data; nothing
                        // is added, but the refresh is still ended below.
                        if (datas != null && !datas.equals("null")) {
                            JSONArray array = new JSONArray(datas);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonobject = (JSONObject) array.get(i);
                                NewsBean newsBean = new NewsBean();
                                newsBean.setId(jsonobject.getInt("id"));
                                newsBean.setImageUrl(jsonobject.getString("imageURL"));
                                newsBean.setName(jsonobject.getString("name"));
                                newsBean.setCretaeDate(jsonobject.getLong("createDate"));
                                newsBean.setUrl(jsonobject.getString("url"));

                                listmsg.add(newsBean);
                                // Each row is also saved so readDb can show it when a later
                                // request fails.
                                db.save(newsBean);
                            }
                            adapter.notifyDataSetChanged();
                            Log.d("----",listmsg.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try for good codes, bad codes and parse errors alike, so the pull
                // indicator stops in each of these cases.
                main_list.onRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                main_list.onRefreshComplete();
                // The cache is read only when nothing is on screen, so a failed pull-up keeps the
                // loaded rows and adds no cached copies of them.
                if (listmsg.size() == 0) {
                    readDb();
                }
            }
        });
    }

    private void readDb() {
        try {
            // listmsg is replaced by a new list here, so the adapter must be repointed at it.
            // Later pages are appended to listmsg, and the adapter only shows its own list
            // reference (findAll is null before any save).
            ArrayList<NewsBean> cached = (ArrayList<NewsBean>) db.selector(NewsBean.class).findAll();
            // A null result leaves both the list and the adapter as they were.
            if (cached != null) {
                listmsg = cached;
                adapter.setDatas(listmsg);
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // Adds nothing beyond the base class; loading happens in onCreateView.
        super.onResume();
    }

    /**
     * Shows each news row as its name and formatted creation time; its list is the fragment's
     * listmsg until readDb points it at the cached list.
     */
    class NoticeAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<NewsBean> list;

        public NoticeAdapter(Context context, ArrayList<NewsBean> list) {
            this.context = context;
            this.list = list;
        }


        /**
         * Changes only the reference; the caller must then call notifyDataSetChanged, as readDb
         * does.
         */
        public void setDatas(ArrayList<NewsBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position, not the bean; getView reaches the beans through list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
                holder.name = (TextView) view.findViewById(R.id.notice_name);
                holder.time = (TextView) view.findViewById(R.id.notice_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final NewsBean newsBean = list.get(position);
            holder.name.setText(newsBean.getName());
            // createDate is read as milliseconds since the epoch and printed in the device's time
            // zone.
            String createDate = TimeStamp2Date(newsBean.getCretaeDate(), "yyyy-MM-dd HH:mm:ss");
            holder.time.setText(createDate);
            // The listener is set again on every bind, so a recycled row opens the bean it now
            // shows rather than the one it was first made for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("web_title", newsBean.getName());
                    intent.putExtra("url", newsBean.getUrl());
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Holds the two text views of a notice_item row between binds.
     */
    static class ViewHolder {
        TextView name;
        TextView time;
    }

    /**
     * Wraps the banner list in a RollHeaderView; a tap on a slide opens its url in WebActivity
     * with the image name as title, or shows a toast when the url is empty.
     */
    private View HeadRollView(final ArrayList<BannerBean> imgUrlList) {

        RollHeaderView rollHeaderView = new RollHeaderView(getActivity());

        rollHeaderView.setImgUrlData(imgUrlList);

        rollHeaderView.setOnHeaderViewClickListener(new RollHeaderView.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int position) {
                // The check reads the list passed in, so a later swap of the imgUrlList field does
                // not affect banners already built.
                if (imgUrlList.get(position).getUrl().equals("")) {
                    ToastUtils.ShowShort(getActivity(), "当前没有更多信息");
                } else {
                    intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("web_title", imgUrlList.get(position).getImagename());
                    intent.putExtra("url", imgUrlList.get(position).getUrl());
                    startActivity(intent);
                }

            }
        });

        return rollHeaderView;
    }

    /**
     * 转换时间
     */
    public String TimeStamp2Date(Long timestamp, String formats) {
        // A new SimpleDateFormat is built for each call, using the default locale and time zone,
        // and the Long is unboxed, so it must not be null. For example, 0 with yyyy-MM-dd HH:mm:ss
        // gives 1970-01-01 00:00:00 only in a zone at UTC+0.
        return new SimpleDateFormat(formats).format(new Date(timestamp));
    }


}
