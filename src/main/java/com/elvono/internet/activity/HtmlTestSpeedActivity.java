/*
 * Lets the user pick websites from a server-supplied list and from a local database table, pings
 * each chosen site, rates its packet loss, times a download of each site, and posts the combined
 * results back to the server. The start button builds testhtmllist, and goPing runs one PingThread
 * per site on a single worker thread. Each ping map comes back through handler on the main thread
 * into uplist. Once uplist holds one map per site, finishreult shows the ratings and testdown
 * starts the downloads, whose elapsed times fill timeslist by index. When no slot is empty, upmsg
 * pairs uplist and timeslist by position and sends them, while isTest makes the same button
 * alternate between starting a test and going back to the selection screen.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.HtmlBean;
import com.elvono.internet.bean.TestHtmlBean;
import com.elvono.internet.bean.WebsiteBean;
import com.elvono.internet.dialog.AddhtmlDialog;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.IpAdress;
import com.elvono.internet.utls.PingUtils;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.XGsonUtil;
import com.elvono.internet.utls.Xutls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class HtmlTestSpeedActivity extends BaseActivity {
    private ImageButton title_left;
    private TextView title_center;
    private ImageView title_right;
    private ImageButton html_onoff;
    private LinearLayout btn_html;
    /**
     * True means the btn_html panel is hidden; each press of html_onoff flips it and swaps the
     * icon to match.
     */
    private boolean on_off = true;
    /**
     * Stays true until finishreult sets it false; the start button's else branch sets it back to
     * true.
     */
    private boolean isTest = true;//控制开始测试与重新测试

    private GridView gv_list;
    private HtmlsAdapter adapters;
    private ListView html_list;
    private HtmlAdapter adapter;
    private Button btn_start;
    /**
     * Custom sites loaded by readDb; it is the same list object HtmlAdapter shows, so checkbox
     * changes made in the list are what the delete and start handlers read.
     */
    private ArrayList<WebsiteBean> websiteLists;
    /**
     * Mainstream sites from gethtml, replaced on each successful response; the grid adapter is
     * pointed at the same list, so its checkbox state is what the start button reads.
     */
    private ArrayList<HtmlBean> htmllist;
    /**
     * Sites chosen for the current run, tagged source 1 (mainstream) or 2 (custom); its size
     * decides when all pings and all downloads are done.
     */
    private ArrayList<TestHtmlBean> testhtmllist;
    private ListView list_result;
    private ResultAdapter resultadapter;
    /**
     * Ping result maps in arrival order, shared by handler, ResultAdapter and upmsg; because pings
     * run one at a time, position i here matches position i in testhtmllist.
     */
    private ArrayList<Map<String, String>> uplist;
    private LinearLayout html_test, finishresult;
    /**
     * Start time of the current run, set when pinging begins and sent as startDate.
     */
    String testtime;
    /**
     * Download time in milliseconds per site, indexed like testhtmllist; a null slot marks a
     * download still in flight.
     */
    ArrayList<Long> timeslist;
    private ImageView html_del;
    int networkState;
    /**
     * Every download in testdown writes to this one path, each overwriting the last; only the
     * elapsed time is kept.
     */
    private String filepath = Environment.getExternalStorageDirectory() + File.separator + "down.html";
    /**
     * Created on each start press; upmsg reads the device address from it, so upmsg depends on a
     * start press having happened first.
     */
    WifiAdminUtils wifiAdminUtils;
    AddhtmlDialog dialog;
    /**
     * Handle for reading, deleting and saving WebsiteBean rows; it must be set before init because
     * init calls readDb.
     */
    DbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_test);
        //获取实例
        db = x.getDb(((App) getApplicationContext()).getDaoConfig());
        // init must run before initdata, because gethtml's callback writes into the grid adapter
        // that init creates.
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.html_title));
        title_left = (ImageButton) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();//销毁当前页面
            }
        });
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("网站测试");
        title_right = (ImageView) findViewById(R.id.title_right);
        html_test = (LinearLayout) findViewById(R.id.html_test);
        finishresult = (LinearLayout) findViewById(R.id.finishresult);
        // The dialog's Refresh callback reloads the custom list from the database, so a site saved
        // in the dialog shows up in the list straight away.
        dialog = new AddhtmlDialog(this, new AddhtmlDialog.SaveHtmlCallback() {
            @Override
            public void Refresh() {
                readDb();
            }
        });
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.show();
            }
        });
        html_del = (ImageView) findViewById(R.id.html_del);
        html_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps every unchecked site, wipes the whole WebsiteBean table, saves fresh
                // unchecked copies of the kept ones, then reloads. Example: A checked, B and C
                // unchecked leaves a table of B and C, and websiteLists becomes the new list
                // returned by readDb.
                try {
                    ArrayList<WebsiteBean> newwebsiteLists = new ArrayList<WebsiteBean>();
                    for (int i = 0; i < websiteLists.size(); i++) {
                        boolean checked = websiteLists.get(i).isChecked();
                        if (!checked) {
                            newwebsiteLists.add(websiteLists.get(i));
                        }
                    }
                    db.delete(WebsiteBean.class);//删除所有数据
                    if (newwebsiteLists.size() > 0) {
                        for (int i = 0; i < newwebsiteLists.size(); i++) {
                            WebsiteBean websiteBean = new WebsiteBean();
                            websiteBean.setWebsiteName(newwebsiteLists.get(i).getWebsiteName());
                            websiteBean.setIp_adress(newwebsiteLists.get(i).getIp_adress());
                            websiteBean.setChecked(false);
                            db.save(websiteBean);//重新添加入库
                        }
                    }
                    readDb();
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        });
        html_onoff = (ImageButton) findViewById(R.id.html_onoff);
        btn_html = (LinearLayout) findViewById(R.id.btn_html);
        html_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the panel that holds the custom list and the delete control between
                // shown and hidden.
                if (on_off) {
                    on_off = false;
                    btn_html.setVisibility(View.VISIBLE);
                    html_onoff.setImageResource(R.mipmap.html_lookoff);
                } else {
                    on_off = true;
                    btn_html.setVisibility(View.GONE);
                    html_onoff.setImageResource(R.mipmap.html_lookon);
                }
            }
        });

        //初始化主流网站
        testhtmllist = new ArrayList<TestHtmlBean>();
        timeslist = new ArrayList<Long>();
        htmllist = new ArrayList<HtmlBean>();
        gv_list = (GridView) findViewById(R.id.gv_list);
        // The grid starts on the empty htmllist; gethtml later swaps in the server list through
        // setDatas.
        adapters = new HtmlsAdapter(htmllist, HtmlTestSpeedActivity.this);
        gv_list.setAdapter(adapters);
        websiteLists = new ArrayList<WebsiteBean>();
        html_list = (ListView) findViewById(R.id.html_list);
        adapter = new HtmlAdapter(websiteLists, this);
        html_list.setAdapter(adapter);
        //初始化测试结果
        uplist = new ArrayList<Map<String, String>>();
        list_result = (ListView) findViewById(R.id.list_result);
        // ResultAdapter keeps the same uplist reference that handler adds to and the start button
        // clears.
        resultadapter = new ResultAdapter(this, uplist);
        list_result.setAdapter(resultadapter);

        //初始化数据库中的自定义网站
        readDb();
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new WifiAdminUtils is made on every press, before either branch runs, so upmsg
                // always sees the one from the latest press.
                wifiAdminUtils = new WifiAdminUtils(HtmlTestSpeedActivity.this);
                wifiAdminUtils.startScan();
                if (isTest) {
                    testhtmllist.clear();
                    // Mainstream choices are added first, then custom ones, so testhtmllist order
                    // (and with it uplist and timeslist order) is grid order followed by list
                    // order.
                    for (int i = 0; i < htmllist.size(); i++) {
                        if (htmllist.get(i).isChoose()) {
                            TestHtmlBean testhtmlbean = new TestHtmlBean();
                            testhtmlbean.setHtmlname(htmllist.get(i).getWeb_name());
                            testhtmlbean.setIp_adress(htmllist.get(i).getWeb_ip());
                            testhtmlbean.setSource(1);
                            testhtmllist.add(testhtmlbean);  //添加主流网站
                        }
                    }

                    for (int i = 0; i < websiteLists.size(); i++) {
                        if (websiteLists.get(i).isChecked()) {
                            TestHtmlBean testhtmlbean = new TestHtmlBean();
                            testhtmlbean.setHtmlname(websiteLists.get(i).getWebsiteName());
                            testhtmlbean.setIp_adress(websiteLists.get(i).getIp_adress());
                            testhtmlbean.setSource(2);
                            testhtmllist.add(testhtmlbean);  //添加自定义网站
                        }
                    }
                    Log.d("-----------", testhtmllist.toString());
                    // With nothing selected, no dialog is shown and no ping starts, and isTest
                    // stays true.
                    if (testhtmllist.size() == 0) {
                        ToastUtils.ShowShort(HtmlTestSpeedActivity.this, "没有选择要测试的网站");
                    } else {
                        showLading(HtmlTestSpeedActivity.this, "正在测试中...");
                        //获取当前时间
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        testtime = sDateFormat.format(new Date());
                        // testdown appends a fresh set of null slots, so the old entries must go
                        // first. Without this, a 2-site run after a 3-site run would fill slots 0
                        // and 1 over old times, leave slots 3 and 4 null forever, and upmsg would
                        // never run.
                        timeslist.clear();
                        goPing(testhtmllist);//开始测试
                    }
                } else {
                    // Second press after a finished run: clears the old results and restores the
                    // selection screen without testing.
                    isTest = true;
                    uplist.clear();//清空数据
                    title_right.setVisibility(View.VISIBLE);
                    title_center.setText("网站测试");
                    html_test.setVisibility(View.VISIBLE);
                    finishresult.setVisibility(View.GONE);
                    btn_start.setText("开始测试");
                }
            }
        });
    }

    //使用线程池依次执行ping
    private void goPing(ArrayList<TestHtmlBean> testhtmllist) {
        // A pool with one thread runs the PingThreads in submission order, one after another, so
        // the results reach handler in testhtmllist order. The pool is a local and is not kept in
        // a field.
        ExecutorService pool = Executors.newFixedThreadPool(1);//创建一个可重用固定线程数的线程池
        for (int i = 0; i < testhtmllist.size(); i++) {
            PingThread pingThread = new PingThread(testhtmllist.get(i));
            pool.execute(pingThread);  //把任务添加到线程池中，pool会在合适的时候，选择相应的线程来执行任务。
        }
    }

    @Override
    public void initdata() {
        // A state of 0 shows a no-network toast and 1 does nothing, but gethtml is called in every
        // case.
        networkState = IntenetUtil.getNetworkState(this);
        if (networkState == 0) {
            ToastUtils.ShowLong(this, "当前没有网络，请检查网络设置");
        } else if (networkState == 1) {

        }
        gethtml();//获取主流网站
    }

    /**
     * Called by handler once every ping map has arrived; after this the button resets instead of
     * testing, and the downloads start only after the ratings are on screen.
     */
    private void finishreult(ArrayList<Map<String, String>> uplist) {
        isTest = false;
        resultadapter.setDates(uplist);
        resultadapter.notifyDataSetChanged();
        title_right.setVisibility(View.GONE);
        title_center.setText("网站测试结果");
        html_test.setVisibility(View.GONE);
        finishresult.setVisibility(View.VISIBLE);
        btn_start.setText("重新测试");
        testdown(uplist);
    }

    //测试网站下载
    private void testdown(final ArrayList<Map<String, String>> uplist) {
        // One entry per site, in request order; each callback fills its own site's entry.
        timeslist.addAll(Collections.<Long>nCopies(testhtmllist.size(), null));
        // Each pass captures its own startTime and a final copy of i, so every callback measures
        // and fills only its own site. Example: site 0 finishes after 800 ms and site 1 fails
        // after 1200 ms, giving [800, 1200]; whichever callback fills the last null calls upmsg.
        for (int i = 0; i < testhtmllist.size(); i++) {
            final long startTime = System.currentTimeMillis();
            final int index = i;
            Xutls.downFilePost(testhtmllist.get(i).getIp_adress(), filepath, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    long endtime = System.currentTimeMillis();
                    // Success and error both fill this site's entry, so none is left empty once
                    // every request has finished either way.
                    timeslist.set(index, endtime - startTime);
                    Log.e("下载时间", timeslist.toString() + "====" + timeslist.size());
                    if (!timeslist.contains(null)) {
                        cancleDialog();
                        upmsg(uplist, timeslist);//发送数据
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    long endtime = System.currentTimeMillis();
                    timeslist.set(index, endtime - startTime);
                    Log.e("下载时间", timeslist.toString() + "====" + timeslist.size());
                    if (!timeslist.contains(null)) {
                        cancleDialog();
                        upmsg(uplist, timeslist);//发送数据
                    }
                }
            });
        }
    }

    //上传测试数据
    private void upmsg(ArrayList<Map<String, String>> uplist, ArrayList<Long> timeslist) {
        //获取当前时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // endtime is when the last download callback finished, sent as endDate alongside testtime.
        String endtime = sDateFormat.format(new Date());

        // Builds one flat object per ping map with fixed method 1 and testType 1.
        JSONArray array = new JSONArray();
        String customerMark = UerMsgUtils.getuseruuid(this);
        for (int i = 0; i < uplist.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            Map<String, String> map = uplist.get(i);
            String adress = map.get("adress");
            String ipName = map.get("ipname");
            String loss = map.get("loss");
            String delay = map.get("delay");
            String source = map.get("source");
            try {
                jsonObject.put("method",
                        1);
                jsonObject.put("avgTimedelay", delay);
                jsonObject.put("packetLoss",
                        loss);
                jsonObject.put("startDate",
                        testtime);
                jsonObject.put("testSource",
                        source);
                jsonObject.put("testItem", adress);
                jsonObject.put("endDate", endtime);
                jsonObject.put("testType", 1);
            } catch (Exception e) {

            }
            array.put(
                    jsonObject);
        }

        // One entry per non-empty ping map; a map with no keys is left out of the upload.
        JSONArray webSiteList = new JSONArray();
        for (int i = 0; i < uplist.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            Map<String, String> map = uplist.get(i);
            if (map.size() != 0) {
                String adress = map.get("adress");
                String loss = map.get("loss");
                String delay = map.get("delay");
                String source = map.get("source");
                try {
                    JSONObject ping = new JSONObject();
                    ping.put("packetLoss", loss);
                    // A missing or empty delay is sent as 0.
                    if (delay == null || delay.equals("")) {
                        ping.put("delayed", 0);
                    } else {
                        ping.put("delayed", delay);
                    }
                    // statusP is 1 when loss parses to anything but 100, and 2 when loss is 100,
                    // empty or missing. Example: "0" gives 1, "100" gives 2, and "" gives 2.
                    if (loss != null && !loss.equals("")) {
                        if (Integer.parseInt(loss) != 100) {
                            ping.put("statusP", 1);
                        } else {
                            ping.put("statusP", 2);
                        }
                    } else {
                        ping.put("statusP", 2);
                        ping.put("delayed", delay);
                    }

                    JSONObject http = new JSONObject();
                    // Reads timeslist at the uplist index, which works only because both lists
                    // follow testhtmllist order.
                    http.put("loadTime", timeslist.get(i));

                    if (loss != null && !loss.equals("")) {
                        jsonObject.put("webSiteIp", adress);
                    } else {
                        jsonObject.put("webSiteIp", adress);
                    }
                    // source holds the 1 or 2 set on the start press, carried through PingUtils
                    // into the map.
                    jsonObject.put("testSource", Integer.parseInt(source));
                    jsonObject.put("pingDatas", ping);
                    jsonObject.put("httpDatas", http);
                    webSiteList.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Nothing is posted when every map was empty; the response is not acted on beyond the base
        // callback.
        if (webSiteList.length() != 0) {
            JSONObject object = new JSONObject();
            // wifiAdminUtils comes from the start press that began this run.
            String wifiinsideIp = wifiAdminUtils.WifiinsideIp();
            try {
                object.put("op", "submitWebSiteTestResult");
                object.put("customerMark", customerMark);
                object.put("testIp", wifiinsideIp);
                object.put("tagEnd", 3);
                object.put("startDate", testtime);
                object.put("endDate", endtime);
                object.put("webSiteList", webSiteList);
            } catch (Exception e) {

            }
            Log.d("----------数据", object.toString());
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
    }

    //获取主流网站
    private void gethtml() {
        // Posts op getMainWebList to Constant.base. Only an error code of 0 replaces htmllist and
        // the grid data with the parsed datas list; other codes or parse failures keep the current
        // list. The loading dialog closes on success and on error.
        showLading(this, "获取主流网站配置中...");
        JSONObject object = new JSONObject();
        UerMsgUtils.getuseruuid(this);
        try {
            object.put("op", "getMainWebList");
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
                        htmllist = (ArrayList<HtmlBean>) XGsonUtil.getListFromJson(false, object.getString("datas"),
                                HtmlBean.class);
                        adapters.setDatas(htmllist);
                        adapters.notifyDataSetChanged();
                        Log.d("-------", htmllist.toString());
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

    //查询自定义网站
    private void readDb() {
        // A null result leaves websiteLists and the adapter as they were; otherwise both are
        // pointed at the returned list, and the cast assumes findAll returns an ArrayList.
        try {
            List<WebsiteBean> all = db.selector(WebsiteBean.class).findAll();//查询所有数据
            if (all == null) {
                //适配器更新数据源
                adapter.notifyDataSetChanged();
            } else {
                websiteLists = (ArrayList<WebsiteBean>) all;
                adapter.setDatas(websiteLists);
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //自定义网站适配器
    class HtmlAdapter<T> extends BaseAdapter {
        /**
         * Generic in T, but getView casts every item to WebsiteBean. setDatas only swaps the
         * reference, so callers must call notifyDataSetChanged afterwards, and getItem returns the
         * position rather than the bean.
         */
        private ArrayList<T> list;
        private Context context;

        public HtmlAdapter(ArrayList<T> list, Context context) {
            this.list = list;
            this.context = context;
        }

        public void setDatas(ArrayList<T> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.html_list_item, null);
                holder = new ViewHolder();
                holder.html_img1 = (ImageView) view.findViewById(R.id.html_img1);
                holder.html_name = (TextView) view.findViewById(R.id.html_name);
                holder.ischeck = (CheckBox) view.findViewById(R.id.ischeck);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            WebsiteBean websiteBean = (WebsiteBean) list.get(position);
            holder.html_name.setText(websiteBean.getWebsiteName());
            holder.ischeck.setChecked(websiteBean.isChecked());
            // The listener is set again on every bind, so it writes to the bean at the current
            // position even when the row view is recycled.
            holder.ischeck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = holder.ischeck.isChecked();
                    if (checked) {//当前为选中则
                        ((WebsiteBean) list.get(position)).setChecked(true);
                    } else {
                        ((WebsiteBean) list.get(position)).setChecked(false);
                    }
                    HtmlAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    //主流网站适配器
    class HtmlsAdapter extends BaseAdapter {
        /**
         * Same pattern as HtmlAdapter for the HtmlBean grid; here the checkbox itself shows the
         * site name.
         */
        private ArrayList<HtmlBean> list;
        private Context context;

        public HtmlsAdapter(ArrayList<HtmlBean> list, Context context) {
            this.list = list;
            this.context = context;
        }

        public void setDatas(ArrayList<HtmlBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.gv_list_item, null);
                holder = new ViewHolder();
                // This lookup runs on the item view, so the id finds the checkbox in gv_list_item
                // and not the activity's panel of the same id.
                holder.ischeck = (CheckBox) view.findViewById(R.id.btn_html);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            HtmlBean htmlBean = list.get(position);
            holder.ischeck.setText(htmlBean.getWeb_name());
            holder.ischeck.setChecked(htmlBean.isChoose());
            holder.ischeck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = holder.ischeck.isChecked();
                    if (checked) {//当前为选中则
                        list.get(position).setChoose(true);
                    } else {
                        list.get(position).setChoose(false);
                    }
                    HtmlsAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    //结果适配器
    class ResultAdapter extends BaseAdapter {
        /**
         * Shows each ping map's name and a three-level rating based only on its loss value.
         */
        private Context context;
        private ArrayList<Map<String, String>> uplist;

        public ResultAdapter(Context context, ArrayList<Map<String, String>> uplist) {
            this.context = context;
            this.uplist = uplist;
        }

        public void setDates(ArrayList<Map<String, String>> uplist) {
            this.uplist = uplist;
        }

        @Override
        public int getCount() {
            return uplist.size();

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.html_test_item, null);
                holder.html_name = (TextView) view.findViewById(R.id.html_name);
                holder.html_result = (TextView) view.findViewById(R.id.html_result);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Map<String, String> map = uplist.get(position);
            holder.html_name.setText(map.get("ipname"));
            // A map with no keys is labelled as an invalid address.
            if (map.size() == 0) {
                holder.html_name.setText("无效地址");
            }
            String loss = map.get("loss");
            Log.d("loss", loss + "===");
            // A missing, empty or "null" loss is treated as 100, which rates as poor.
            if (loss == null || "null".equals(loss) || TextUtils.isEmpty(loss)) {
                loss = "100";//丢包为空
            }
            int i = Integer.parseInt(loss);
            // Above 50 is poor, 20 to 50 is fair, and below 20 is very good. Example: "33" gives
            // fair, "10" gives very good, and a missing loss becomes 100 and gives poor.
            if (i > 50) {
                holder.html_result.setText("差");
            } else if (i <= 50 && i >= 20) {
                holder.html_result.setText("一般");
            } else {
                holder.html_result.setText("非常好");
            }
            return view;
        }
    }

    /**
     * Shared by all three adapters; each one fills only the fields its item layout has.
     */
    static class ViewHolder {
        TextView html_name;
        ImageView html_img1;
        TextView html_result, html_delayed, html_down;
        CheckBox ischeck;
    }

    //标准网站验证线程
    class PingThread extends Thread {
        /**
         * Submitted to the pool as a Runnable, so run executes on the pool's thread. It posts the
         * map returned by PingUtils.ping, which holds the loss, delay and source keys read later,
         * as message 0.
         */
        private TestHtmlBean testHtmlBean;

        public PingThread(TestHtmlBean testHtmlBean) {
            this.testHtmlBean = testHtmlBean;
        }

        @Override
        public void run() {
            super.run();
            Map<String, String> ping = PingUtils.ping(testHtmlBean.getIp_adress(), 3, 100, testHtmlBean.getHtmlname(),
                    testHtmlBean.getSource());
            Log.d("----", ping.get("loss") + "---" + ping.get("delay"));
            Message msg = new Message();
            msg.what = 0;
            msg.obj = ping;
            handler.sendMessage(msg);
        }
    }



    /**
     * Posts the string from IpAdress.getIpadress as message 10; handler's switch has no case for
     * 10, so it goes to default.
     */
    class ThreadIp extends Thread {
        @Override
        public void run() {
            String s = IpAdress.getIpadress();
            Message msg = new Message();
            msg.what = 10;
            msg.obj = s;
            handler.sendMessage(msg);
        }
    }

    Thread threadIp = new ThreadIp();

    /**
     * Built without a Looper argument, it binds to the thread that constructs the activity, the
     * main thread. That is why handleMessage can change uplist and the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://ping结果，以map返回
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    uplist.add(result);
                    // Completion test: with 3 sites selected, the third message makes the sizes
                    // equal, and finishreult runs exactly once.
                    if (uplist.size() == testhtmllist.size()) {
                        Log.d("aaaaa", uplist.toString());
                        cancleDialog();//关闭测试对话框
                        finishreult(uplist);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
