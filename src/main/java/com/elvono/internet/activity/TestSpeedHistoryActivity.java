/*
 * Lists every stored speed test and charts the seven newest. onCreate gets the database handle,
 * init binds the views and an adapter over an empty list, and initdata reads all TestSpeedBean
 * rows, hands them to the adapter and builds the chart points. After readDb the list and the chart
 * both draw from the same testmy list.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.MPLinebean;
import com.elvono.internet.bean.TestSpeedBean;
import com.elvono.internet.view.MPLineView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class TestSpeedHistoryActivity extends BaseActivity {

    DbManager db;
    private MPLineView testspeed_chat;
    private ImageView select_img1,select_img2;
    private HistoryAdapter adapter;
    ArrayList<MPLinebean> speedlist;

    ArrayList<TestSpeedBean> testmy;
    private ListView histort_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_speed_history);
        db = x.getDb(((App) getApplicationContext()).getDaoConfig());
        ((App) getApplicationContext()).getIslogin();
        init();
        initdata();
    }

    @Override
    public void init() {

        setImmerseLayout(findViewById(R.id.speed_history));
        closeActivity();
        setTitleBar(R.string.tset_speed_history);
        setRightText(false, null);

        select_img1 = (ImageView) findViewById(R.id.select_img1);
        select_img2 = (ImageView) findViewById(R.id.select_img2);
        select_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                select_img1.setBackgroundResource(R.drawable.ce_icon5on);
                select_img2.setBackgroundResource(R.drawable.ce_icon5);
            }
        });
        select_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                select_img1.setBackgroundResource(R.drawable.ce_icon5);
                select_img2.setBackgroundResource(R.drawable.ce_icon5on);
            }
        });

        // The adapter starts on this empty list; readDb later replaces testmy and passes the new
        // list to the adapter through setDatas.
        testmy = new ArrayList<>();
        histort_list = (ListView) findViewById(R.id.histort_list);
        adapter = new HistoryAdapter(this, testmy);
        histort_list.setAdapter(adapter);
        speedlist = new ArrayList<>();
        testspeed_chat = (MPLineView) findViewById(R.id.testspeed_chat);
    }

    /**
     * Same seven-point rule as the result screen: point i shows record size-1-i, newest first, and
     * missing points are blanks with speed 0 and ismsg false. Five records give five real points
     * and two blanks; with none, all seven are blanks.
     */
    private void addMPLine() {

        int size = testmy.size();
        for (int i = 0; i < 7; i++) {
            MPLinebean mpLinebean = new MPLinebean();
            if (i <= size - 1) {
                mpLinebean.setSpeed((int) testmy.get(size -1 - i).getDownspeed());
                mpLinebean.setTime(testmy.get(size - 1 - i).getTimemonth());
                mpLinebean.setIsmsg(true);
                speedlist.add(mpLinebean);
            } else {
                mpLinebean.setSpeed(0);
                mpLinebean.setTime("");
                mpLinebean.setIsmsg(false);
                speedlist.add(mpLinebean);
            }
        }
        testspeed_chat.setSpeedlist(speedlist);
    }

    @Override
    public void initdata() {
        // readDb must run first so addMPLine sees the loaded records; unlike the result screen,
        // the chart is drawn even when nothing was read.
        readDb();
        addMPLine();
    }

    private void readDb() {

        try {
            testmy = (ArrayList<TestSpeedBean>) db.selector(TestSpeedBean.class).findAll();

            // On null the adapter keeps its initial empty list, so the list view shows no rows.
            if (testmy == null) {
                testmy = new ArrayList<>();
            } else {
                adapter.setDatas(testmy);
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row adapter for the history list; it holds the caller's list by reference, so a new list
     * needs setDatas followed by notifyDataSetChanged.
     */
    class HistoryAdapter extends BaseAdapter {
        private Context context;

        private List<TestSpeedBean> lists;

        public HistoryAdapter(Context context, List<TestSpeedBean> lists) {
            this.context = context;
            this.lists = lists;
        }

        public void setDatas(List<TestSpeedBean> lists) {
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        /**
         * Returns the position itself, not the record at that position.
         */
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

            // A recycled row carries its ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.test_speed_history_item, null);
                holder.history_time = (TextView) view.findViewById(R.id.history_time);
                holder.history_up = (TextView) view.findViewById(R.id.history_up);
                holder.history_down = (TextView) view.findViewById(R.id.history_down);
                holder.history_type = (TextView) view.findViewById(R.id.history_type);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            TestSpeedBean testSpeedBean = lists.get(position);
            holder.history_time.setText(testSpeedBean.getTime());
            // Speeds above 1024 are shown in MB with one decimal, others in KB unchanged: 1536
            // gives "1.5MB/S" and 1024 gives "1024KB/S"; the download field below follows the same
            // rule.
            if (testSpeedBean.getUpspeed() > 1024) {
                holder.history_up.setText(new DecimalFormat("0.0").format(testSpeedBean.getUpspeed()/1024f)+ "MB/S");
            } else {
                holder.history_up.setText(testSpeedBean.getUpspeed() + "KB/S");
            }
            if (testSpeedBean.getDownspeed() > 1024) {
                holder.history_down.setText( new DecimalFormat("0.0").format(testSpeedBean.getDownspeed()/1024f)+ "MB/S");
            } else {
                holder.history_down.setText(testSpeedBean.getDownspeed() + "KB/S");
            }
            holder.history_type.setText(testSpeedBean.getWifitype());

            return view;
        }
    }

    /**
     * Caches the four text views of one row so getView can refill them without looking them up
     * again.
     */
    static class ViewHolder {
        TextView history_time, history_up, history_down, history_type;
    }

}
