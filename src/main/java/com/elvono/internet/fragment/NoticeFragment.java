/*
 * Shows a paged list of announcements fetched from the server, keeps a copy of each item in the
 * xutils database, and falls back to that copy when a request fails while the list is empty.
 * onCreateView inflates the layout once and opens the database from the App's DaoConfig. init then
 * binds the pull-to-refresh list to an adapter over noticeList, and initdata wipes the cached
 * table when a network is present and requests the first page. getNoticeList builds its request
 * from flag and the ids already loaded. Its callback appends the parsed NoticeBeans to noticeList,
 * saves each one and refreshes the adapter.
 */
package com.elvono.internet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvono.internet.R;
import com.elvono.internet.adapter.NoticeAdapter;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseFragment;
import com.elvono.internet.bean.NoticeBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.Xutls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 通知Fragment
 */
public class NoticeFragment extends BaseFragment {
    /**
     * Inflated root, reused on later onCreateView calls.
     */
    View view;
    private PullToRefreshListView message_list;
    /**
     * Handed to the adapter by reference, so additions appear only after notifyDataSetChanged;
     * readDb may replace it with a new list.
     */
    private ArrayList<NoticeBean> noticeList;
    NoticeAdapter noticeAdapter;
    /**
     * 1 means a fresh load or pull-down, where the list is rebuilt; 2 means pull-up, where the
     * next page is appended. getNoticeList builds its request from this value.
     */
    private int flag = 1;
    DbManager db;

    /**
     * xutils3创建数据库的方法
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.message_fragment, container, false);
        }
        // Must run before initdata, which deletes from db and whose request callback saves to it;
        // the cast requires the application object to be App.
        db=x.getDb(((App)getActivity().getApplicationContext()).getDaoConfig());
        init();
        initdata();

        return view;
    }

    @Override
    public void init() {
        message_list = (PullToRefreshListView) view.findViewById(R.id.message_list);
        noticeList = new ArrayList<>();
        noticeAdapter = new NoticeAdapter(noticeList, getActivity());
        message_list.setAdapter(noticeAdapter);
        // BOTH enables the pull-down and pull-up callbacks below.
        message_list.setMode(PullToRefreshBase.Mode.BOTH);
        message_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first makes the reloaded page replace the old items rather than follow
                // them, and leaves the list empty so a failed request falls back to readDb.
                noticeList.clear();
                noticeAdapter.notifyDataSetChanged();
                flag = 1;
                int netWorkState = IntenetUtil.getNetworkState(getActivity());
                //判断网络是否可用
                if (netWorkState != 0) {
                    try {
                        db.delete(NoticeBean.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                getNoticeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // flag must be set before getNoticeList reads it; the loaded items stay and the
                // next page is added after them.
                flag = 2;
                getNoticeList();
            }
        });
    }

    @Override
    public void initdata() {
        // Same wipe rule as pull-down; the list needs no clearing because init has just created it
        // empty.
        int netWorkState = IntenetUtil.getNetworkState(getActivity());
        //判断网络是否可用
        if (netWorkState != 0) {

            try {
                db.delete(NoticeBean.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        // Runs even without a network, so that onError, rather than this method, brings in the
        // cached rows.
        getNoticeList();
    }

    private void getNoticeList() {
        JSONObject object = new JSONObject();
        try {
            object.put("op", "queryAnnouncement");
            object.put("tagEnd", "3");
            object.put("type", 1);
            if (flag == 1) {
                object.put("flag", flag);
                object.put("pageSize", 5);
            } else if (flag == 2) {
                object.put("flag", flag);
                // The request carries the smallest id on screen, e.g. ids 12, 9, 15 give id 12,
                // then 9, then 9 again, so 9 is sent; with an empty list no id is sent at all.
                int size = noticeList.size();
                int id = 0;
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        int itemId = noticeList.get(i).getId();
                        // Seeding id from the first item stops the initial 0 from winning the
                        // minimum, since any positive id is larger.
                        if (i == 0) {
                            id = noticeList.get(i).getId();
                        }
                        if (itemId < id) {
                            id = itemId;
                        }
                    }
                    object.put("id", id);
                }
                object.put("pageSize", 5);
            }
        } catch (Exception e) {
        }
        Log.d("通知", object.toString());
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only 0 counts as success; any other value leaves the list untouched, though
                    // the refresh indicator is still stopped below.
                    int error = object.getInt("error");
                    if (error == 0) {
                        String datas = object.getString("datas");
                        // org.json's getString returns the text "null" for a JSON null, so both
                        // checks mean the server returned no page.
                        if (datas != null && !datas.equals("null")) {
                            JSONArray array = new JSONArray(datas);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonobject = (JSONObject) array.get(i);
                                NoticeBean noticeBean = new NoticeBean();
                                // A missing key throws and jumps to the catch, leaving the earlier
                                // items of this page already added and saved but skipping
                                // notifyDataSetChanged.
                                noticeBean.setId(jsonobject.getInt("id"));
                                noticeBean.setImageUrl(jsonobject.getString("imageUrl"));
                                noticeBean.setName(jsonobject.getString("name"));
                                noticeBean.setCretaeDate(jsonobject.getLong("createDate"));
                                noticeBean.setUrl(jsonobject.getString("url"));
                                noticeList.add(noticeBean);
                                //将知讯的数据表存到数据库中
                                db.save(noticeBean);
                            }
                            noticeAdapter.notifyDataSetChanged();
                            Log.d("----", noticeList.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached whether parsing succeeded or not, so the pull indicator always stops
                // once a reply arrives.
                message_list.onRefreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                message_list.onRefreshComplete();
                //如果网络出现异常的情况下从数据库里拿取数据
                if (noticeList.size() == 0) {
                    readDb();
                }
            }
        });
    }

    /**
     * 从数据库读取数据
     */
    private void readDb() {
        // Called only from onError; the selector applies no ordering, and a later pull-up computes
        // its smallest id from these rows.
        try {
            // noticeList is replaced by the query result, so the adapter must be pointed at it
            // through setDatas; later appends go to this new list (findAll is null before any save).
            ArrayList<NoticeBean> cached = (ArrayList<NoticeBean>) db.selector(NoticeBean.class).findAll();
            if (cached != null) {
                noticeList = cached;
                noticeAdapter.setDatas(noticeList);
                noticeAdapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
