/*
 * Lets the user keep a list of websites stored in the xUtils database, tick one and ping it. The
 * add button saves a new row, reloads every row into websiteLists and rebuilds the WebsiteAdapter
 * over that list. The start button scans the same list for the ticked row and starts a PingService
 * with its name. Results come back through pingCallBack, which opens TestPingTwoActivity with the
 * loss and delay text when a ping's output ends.
 */
package com.elvono.internet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvono.internet.R;
import com.elvono.internet.adapter.WebsiteAdapter;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.WebsiteBean;
import com.elvono.internet.dialog.AddHttpDialog;
import com.elvono.internet.service.PingService;
import com.elvono.internet.utls.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class WebSiteTestSpeedActivity extends BaseActivity {
    private TextView btn_add;
    private EditText add_context;
    private ListView website_list;
    private Button btn_start;
    DbManager db;
    private ArrayList<WebsiteBean> websiteLists;
    private WebsiteAdapter adapter;
    AddHttpDialog dialog ;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_test);
        // The database handle is fetched before init() because init() reads the stored websites
        // through readDb().
        db = x.getDb(((App) getApplicationContext()).getDaoConfig());
        init();
        initdata();
    }

    @Override
    public void init() {

        setImmerseLayout(findViewById(R.id.website_test_title));
        closeActivity();
        setTitleBar(R.string.website_test_title);
        setRightText(false,null);


        dialog =  new AddHttpDialog(this);
        btn_add = (TextView) findViewById(R.id.btn_add);
        add_context = (EditText) findViewById(R.id.add_context);
        website_list = (ListView) findViewById(R.id.website_list);
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the last checked website is the one that gets pinged
                boolean isChecked = false;
                String website="";
                // The adapter was built over websiteLists itself, so indexes up to getCount() line
                // up; WebsiteAdapter's click handler clears every other box, so a tap leaves at
                // most one row checked.
                for (int i = 0; i < adapter.getCount(); i++) {
                    isChecked = websiteLists.get(i).isChecked();
                    if(isChecked){
                        website = websiteLists.get(i).getWebsiteName();
                    }

                }
                // website starts as "" and stays so when no box is checked, which leads to the prompt.
                if(website.equals("")||website==null){
                    ToastUtils.ShowShort(WebSiteTestSpeedActivity.this,"请选择");
                }else{
                    ToastUtils.ShowShort(WebSiteTestSpeedActivity.this,website);
                    PingService   mPingService = new PingService(website, pingCallBack, 1);
                    mPingService.start();
                }


            }
        });
        // Starting with an empty list keeps websiteLists non-null when readDb finds no rows or
        // fails, so the adapter built below always gets a list.
        websiteLists = new ArrayList<WebsiteBean>();
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only surrounding whitespace is removed; the text is saved as typed, with no
                // check that it names a reachable host.
                String websiteName = add_context.getText().toString().trim();
                if(websiteName!=null&&!websiteName.equals("")){
                    addWebSite(websiteName);
                    add_context.setText("");
                    // readDb swaps websiteLists for a new list, so the adapter, which still holds
                    // the old list, is rebuilt and set again; the new rows carry their saved
                    // checked flags, so a tick made only in memory is lost after an add.
                    readDb();
                    adapter = new WebsiteAdapter(WebSiteTestSpeedActivity.this, websiteLists, db);
                    website_list.setAdapter(adapter);
                }else{
                    Toast.makeText(WebSiteTestSpeedActivity.this,"请输入正确的网站",Toast.LENGTH_SHORT).show();
                }


            }
        });
        readDb();
        adapter = new WebsiteAdapter(WebSiteTestSpeedActivity.this, websiteLists, db);
        website_list.setAdapter(adapter);





    }
    /**
     * One callback instance serves every ping started from this screen, so lastLost carries over
     * between runs and becomes "" again only when a report has an empty loss string.
     */
    PingService.PingCallBack pingCallBack = new PingService.PingCallBack() {
        private String lastLost = "";

        @Override
        public void success(String resultlost, String resultdelay){
            // PingService reports after every output line; the screen opens once, on the
            // round-trip line that ends a ping's output, or on the loss line of a ping that got
            // no reply (it has no round-trip line).
            boolean noReply = resultlost.endsWith("100%") && lastLost.equals("");
            // For example, reports ("", "") then ("...100%", "") make noReply true on the second
            // call, since lastLost was still "", and the screen opens with an empty delay; a
            // following report with the same 100% text finds lastLost set and returns.
            lastLost = resultlost;
            if (resultdelay.equals("") && !noReply) {
                return;
            }
            intent = new Intent(WebSiteTestSpeedActivity.this,TestPingTwoActivity.class );
            intent.putExtra("resultlost",resultlost);
            intent.putExtra("resultdelay",resultdelay);
            startActivity(intent);
        }
    };

    /**
     * Saves one unchecked row whose name and address are both the typed text; on a DbException
     * nothing is saved and only a stack trace is printed.
     */
    private void addWebSite(String url) {
        List<WebsiteBean> websitelist = null;
        int dbSize = 0;
        try {
            websitelist = db.selector(WebsiteBean.class).findAll();
            if (websitelist == null) {
                dbSize = 0;
            } else {
                dbSize = websitelist.size();
            }
            WebsiteBean websiteBean = new WebsiteBean();
            // alternate row colours by position in the list
            if (dbSize % 2 == 1) {
                websiteBean.setColorid(R.color.colorone);
            } else {
                websiteBean.setColorid(R.color.colortwo);
            }
            websiteBean.setWebsiteName(url);
            websiteBean.setIp_adress(url);
            websiteBean.setChecked(false);
            db.save(websiteBean);

        }catch (DbException e) {
            e.printStackTrace();
        }




    }

    @Override
    public void initdata() {

    }
    /**
     * Replaces websiteLists with every stored row; when findAll returns null or throws, the
     * previous list stays in place.
     */
    private void readDb() {
        List<WebsiteBean> websitelist = null;
        try {
            websitelist = db.selector(WebsiteBean.class).findAll();
            if (websitelist != null) {
                websiteLists = (ArrayList<WebsiteBean>) websitelist;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
}
