/*
 * Lets the user pick websites to speed-test and sends the chosen list to HtmlTestSpeedEndActivity.
 * Picks come from two sources. One is a grid of main sites fetched from the server in gethtml,
 * tagged source 1. The other is a list of custom sites read from the local xUtils database in
 * readDb, tagged source 2. The start button gathers every chosen entry from both into the shared
 * testhtmllist, while tapping a single custom row or main-site box replaces that list with just
 * that site and starts at once. The database handle must exist before init runs, because init
 * builds both adapters and calls readDb, and gethtml later swaps its result into the already-built
 * grid adapter.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.XGsonUtil;
import com.elvono.internet.utls.Xutls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

//网址测速
public class HtmlTestSpeedStartActivity extends BaseActivity{
    private ImageButton title_left;
    private ImageView title_right;
    private TextView title_center;
    private ImageButton html_onoff;
    private LinearLayout htmltest;
    /**
     * True while the btn_html panel is hidden; each tap on html_onoff flips it together with the
     * panel's visibility and the button icon.
     */
    private boolean on_off=true;
    private ListView html_list;
    private GridView gv_list;
    private HtmlAdapter adapter;
    private HtmlsAdapter adapters;
    private ImageView html_del;
    /**
     * Shared by the start button and both adapters' tap handlers: each path clears it, refills it
     * and passes it to goPing, so it only ever holds the latest batch.
     */
    private ArrayList<TestHtmlBean> testhtmllist;
    /**
     * Custom sites from the database, replaced by whatever list readDb loads; the checked flags of
     * its beans decide what the start and delete buttons act on.
     */
    private ArrayList<WebsiteBean> websiteLists;
    /**
     * Main sites from the server; gethtml swaps in the parsed list and hands the same object to
     * the grid adapter, so choose flags set in the grid are the ones the start button reads.
     */
    private ArrayList<HtmlBean> htmllist;
    WifiAdminUtils wifiAdminUtils;
    ArrayList<Long> timeslist;
    private Button btn_start;
    private LinearLayout btn_html;
    AddhtmlDialog dialog;
    /**
     * Start time of the current test, formatted as yyyy-MM-dd HH:mm:ss and sent with the list to
     * the result screen.
     */
    String testtime;
    private LinearLayout finishresult;
    DbManager db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_test_start);
        // The database must be opened before init, because init ends up calling readDb.
        db = x.getDb(((App) getApplicationContext()).getDaoConfig());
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
                HtmlTestSpeedStartActivity.this.finish();
            }
        });
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("网站测试");
        title_right = (ImageView) findViewById(R.id.title_right);
        htmltest = (LinearLayout) findViewById(R.id.html_test);
        finishresult = (LinearLayout) findViewById(R.id.finishresult);
        // After the dialog saves a site, Refresh reloads the custom list so the new row shows up.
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
                // Deletion rebuilds the table instead of removing rows. Unchecked sites are copied
                // out, every WebsiteBean row is deleted, and fresh beans holding only name,
                // address and checked=false are saved back. For example, with three sites where
                // only the second is checked, the table ends up with the first and third, both
                // unchecked.
                try {
                    ArrayList<WebsiteBean> newwebsiteLists=new ArrayList<>();
                    for (int i=0;i<websiteLists.size();i++){
                        boolean checked = websiteLists.get(i).isChecked();
                        if (!checked){
                            newwebsiteLists.add(websiteLists.get(i));
                        }
                    }
                    db.delete(WebsiteBean.class);
                    if (newwebsiteLists.size()>0){
                        for (int i=0;i<newwebsiteLists.size();i++) {
                            WebsiteBean websiteBean = new WebsiteBean();
                            websiteBean.setWebsiteName(newwebsiteLists.get(i).getWebsiteName());
                            websiteBean.setIp_adress(newwebsiteLists.get(i).getIp_adress());
                            websiteBean.setChecked(false);
                            db.save(websiteBean);
                        }
                    }

                    // Reload so websiteLists and the list view match the rebuilt table.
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
                // First tap shows the panel and switches to the lookoff icon; the next tap hides
                // it and restores lookon.
                if (on_off){
                    on_off=false;
                    btn_html.setVisibility(View.VISIBLE);
                    html_onoff.setImageResource(R.mipmap.html_lookoff);
                }else {
                    on_off=true;
                    btn_html.setVisibility(View.GONE);
                    html_onoff.setImageResource(R.mipmap.html_lookon);
                }
            }
        });
        // These lists must exist before the adapters are built on them and before readDb and
        // gethtml fill them.
        testhtmllist = new ArrayList<>();
        timeslist = new ArrayList<>();
        htmllist=new ArrayList<>();
        gv_list = (GridView) findViewById(R.id.gv_list);
        adapters=new HtmlsAdapter(htmllist,this);
        gv_list.setAdapter(adapters);

        websiteLists=new ArrayList<>();
        html_list = (ListView) findViewById(R.id.html_list);
        // Holds WebsiteBean items; getView casts each item to WebsiteBean, so the list may contain
        // no other type.
        adapter = new HtmlAdapter<WebsiteBean>(websiteLists, this);
        html_list.setAdapter(adapter);
        /**
         * 数据库读取自定义网址
         */
        readDb();
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiAdminUtils=new WifiAdminUtils(HtmlTestSpeedStartActivity.this);
                wifiAdminUtils.startScan();
                testhtmllist.clear();
                // Chosen main sites are added first with source 1, then checked custom sites with
                // source 2. For example, two chosen main sites and one checked custom site give
                // three entries with sources 1, 1, 2.
                for (int i=0;i<htmllist.size();i++){
                    if (htmllist.get(i).isChoose()){
                        TestHtmlBean testhtmlbean=new TestHtmlBean();
                        testhtmlbean.setHtmlname(htmllist.get(i).getWeb_name());
                        testhtmlbean.setIp_adress(htmllist.get(i).getWeb_address());
                        testhtmlbean.setSource(1);
                        testhtmllist.add(testhtmlbean);
                    }
                }
                for (int i=0;i<websiteLists.size();i++){
                    if (websiteLists.get(i).isChecked()){
                        TestHtmlBean testhtmlbean=new TestHtmlBean();
                        testhtmlbean.setHtmlname(websiteLists.get(i).getWebsiteName());
                        testhtmlbean.setIp_adress(websiteLists.get(i).getIp_adress());
                        testhtmlbean.setSource(2);
                        testhtmllist.add(testhtmlbean);
                    }
                }
                Log.d("-----------",testhtmllist.toString());
                // With nothing chosen, only a toast is shown and no test starts.
                if (testhtmllist.size()==0){
                    ToastUtils.ShowShort(HtmlTestSpeedStartActivity.this,"没有选择要测试的网站");
                }else {
                    showLading(HtmlTestSpeedStartActivity.this,"正在测试中...");
                    // The timestamp is taken once here, so every site in the batch shares the same
                    // test time.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    testtime = sDateFormat.format(new Date());
                    timeslist.clear();
                    goPing(testhtmllist,testtime);
                }
            }
        });
    }

    //去ping
    private void goPing(ArrayList<TestHtmlBean> testhtmllist,String testtime) {
        // The list goes as a Serializable ArrayList extra, so TestHtmlBean must be Serializable
        // too or starting the activity fails. The test time goes under "testtime".
        Intent intent = new Intent(HtmlTestSpeedStartActivity.this, HtmlTestSpeedEndActivity.class);
        intent.putExtra("testtime",testtime);
        intent.putExtra("testhtmllist", testhtmllist);
        startActivity(intent);
    }

    @Override
    public void initdata() {
        // Only the main-site grid is fetched here; custom sites were already loaded by init.
        gethtml();
    }

    /**
     * Posts {"op":"getMainWebList"} as JSON to Constant.base. When the reply's error field is 0,
     * it parses the datas array into HtmlBean items for the grid. Any other code leaves the grid
     * as it was, and parse failures are caught and only printed.
     */
    private void gethtml() {
        showLading(HtmlTestSpeedStartActivity.this,"获取主流网站配置中...");
        JSONObject object=new JSONObject();
        UerMsgUtils.getuseruuid(this);
        try {
            object.put("op","getMainWebList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The loading dialog is closed on both success and error, before the reply is
                // parsed.
                cancleDialog();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // A reply without an error or datas field throws JSONException, which the
                    // catch below absorbs, leaving the grid unchanged.
                    int code=jsonObject.getInt("error");
                    if (code==0){
                        // This replaces the field rather than filling the old list, so the adapter
                        // must get the new object too; otherwise the grid and the start button
                        // would work on different lists.
                        htmllist= (ArrayList<HtmlBean>) XGsonUtil.getListFromJson(false,jsonObject.getString("datas"),HtmlBean.class);
                        adapters.setDatas(htmllist);
                        adapters.notifyDataSetChanged();
                        Log.d("-------",htmllist.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure only the dialog is closed; the grid keeps its current items.
                cancleDialog();
            }
        });

    }

    //读取数据库-----------自定义网站
    private void readDb() {
        // Loads every stored WebsiteBean and points both websiteLists and the list adapter at the
        // result. When findAll returns null, nothing is replaced: the field and the adapter keep
        // their current list and the view is only asked to redraw.
        try {
            List<WebsiteBean> websiteBeens = db.selector(WebsiteBean.class).findAll();
            if (websiteBeens==null){
                adapter.notifyDataSetChanged();
            }else {
                websiteLists=(ArrayList<WebsiteBean>)websiteBeens;
                adapter.setDatas(websiteLists);
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    //展示界面
    static class ViewHolder {
        TextView html_name;
        TextView html_result;
        ImageView html_img1;
        CheckBox ischeck;
    }


    //自定义网址
    class HtmlAdapter<T> extends BaseAdapter {
        /**
         * setDatas only swaps this reference, so callers follow it with notifyDataSetChanged, as
         * readDb does.
         */
        private ArrayList<T> list;
        private Context context;
        public HtmlAdapter(ArrayList<T> list,Context context){
            this.list=list;
            this.context=context;
        }
        public void setDatas(ArrayList<T> list){
            this.list=list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, not the bean at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HtmlTestSpeedActivity.ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is offered, and the holder kept
            // in its tag saves repeated findViewById calls.
            if (convertView==null){
                convertView = View.inflate(context, R.layout.html_list_item,null);
                holder=new HtmlTestSpeedActivity.ViewHolder();
                holder.html_img1=(ImageView)convertView.findViewById(R.id.html_img1);
                holder.html_name=(TextView)convertView.findViewById(R.id.html_name);
                holder.ischeck=(CheckBox)convertView.findViewById(R.id.ischeck);
                convertView.setTag(holder);
            }else {
                holder=(HtmlTestSpeedActivity.ViewHolder) convertView.getTag();
            }
            // Both listeners are set again on every call, so a recycled view always acts on the
            // position it currently shows.
            final WebsiteBean websiteBean = (WebsiteBean) list.get(position);
            holder.html_name.setText(websiteBean.getWebsiteName());
            // The box is set from the bean each time, since a recycled view may still carry
            // another row's check state.
            holder.ischeck.setChecked(websiteBean.isChecked());
            // Tapping the box copies its new state into the bean, which is what the start and
            // delete buttons read.
            holder.ischeck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = holder.ischeck.isChecked();
                    if (checked){
                        ((WebsiteBean) list.get(position)).setChecked(true);
                    }else {
                        ((WebsiteBean) list.get(position)).setChecked(false);
                    }
                    notifyDataSetChanged();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row outside the box tests just this custom site right away: the
                    // shared list is cleared and refilled with one source 2 entry and a fresh test
                    // time.
                    if (testhtmllist!=null){
                        testhtmllist.clear();
                    }
                    TestHtmlBean testhtmlbean=new TestHtmlBean();
                    testhtmlbean.setHtmlname(((WebsiteBean) list.get(position)).getWebsiteName());
                    testhtmlbean.setIp_adress(((WebsiteBean) list.get(position)).getIp_adress());
                    testhtmlbean.setSource(2);
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    testtime = sDateFormat.format(new Date());
                    testhtmllist.add(testhtmlbean);
                    goPing(testhtmllist,testtime);
                }
            });
            return convertView;
        }
    }

    //主流网站
    class HtmlsAdapter extends BaseAdapter {
        /**
         * Must be the same object as the activity's htmllist, which gethtml keeps true through
         * setDatas, so choose flags written here reach the start button.
         */
        private ArrayList<HtmlBean> list;
        private Context context;
        public HtmlsAdapter(ArrayList<HtmlBean> list,Context context){
            this.list=list;
            this.context=context;
        }
        public void setDatas(ArrayList<HtmlBean> list){
            this.list=list;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            HtmlTestSpeedActivity.ViewHolder holder;
            // Each grid cell is a CheckBox whose text is the site name; only the ischeck slot of
            // the holder is filled.
            if (convertView==null){
                convertView = View.inflate(context, R.layout.gv_list_item,null);
                holder=new HtmlTestSpeedActivity.ViewHolder();
                holder.ischeck=(CheckBox)convertView.findViewById(R.id.btn_html);
                convertView.setTag(holder);
            }else {
                holder=(HtmlTestSpeedActivity.ViewHolder) convertView.getTag();
            }
            HtmlBean htmlBean = list.get(position);
            holder.ischeck.setText(htmlBean.getWeb_name());
            // Set from the bean each time, since a recycled cell may still carry another site's
            // state.
            holder.ischeck.setChecked(htmlBean.isChoose());
            // A tap starts a single-site test with source 1. It also keeps the box's state as the
            // bean's choose flag, which the start button reads.
            holder.ischeck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    list.get(position).setChoose(((CheckBox) view).isChecked());
                    if (testhtmllist!=null){
                        testhtmllist.clear();
                    }
                    TestHtmlBean testhtmlbean=new TestHtmlBean();
                    testhtmlbean.setHtmlname(list.get(position).getWeb_name());
                    testhtmlbean.setIp_adress(list.get(position).getWeb_address());
                    testhtmlbean.setSource(1);
                    testhtmllist.add(testhtmlbean);
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    testtime = sDateFormat.format(new Date());
                    goPing(testhtmllist,testtime);
                }
            });
            return convertView;
        }
    }
}
