/*
 * Pings one address with the shell ping command on a worker thread and feeds its output to the
 * screen through a Handler. The thread sends each output line as a message with what 10.
 * handleMessage appends the line to test_result and adds the loss or delay it parses from the
 * summary lines. After reading the output, the thread posts a Runnable that adds one PingBean row
 * built from lost and delay, fields that both threads write. The Runnable is queued on the same
 * Handler after every line message, so the row appears after the last line.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.adapter.PingAdapter;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.PingBean;
import com.elvono.internet.utls.Constant;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs ping against ip_adress on a background thread and appends each output line to test_result,
 * adding the parsed packet loss and average delay, which then fill a row of list_pingtest.
 */
public class TestPingActivity extends BaseActivity{
    private TextView test_result;
    private ListView list_pingtest;
    ArrayList<PingBean> listPing;
    PingAdapter adapter;
    Handler handler = null;
    Thread pingthread = null;
    private String lost = "";
    private String delay = "";
    private String  result = "";
    /**
     * The ping command targets this value, which comes from Constant.host with the given host
     * name.
     */
    private String ip_adress=Constant.host("www.baidu.com");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_ping);
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.test_ping_title));
        closeActivity();
        setTitleBar(R.string.test_ping_one);
        setRightText(true,R.string.right_help);
        test_result=(TextView)findViewById(R.id.test_result);
        list_pingtest=(ListView)findViewById(R.id.list_pingtest);
        listPing=new ArrayList<>();
        adapter = new PingAdapter(this, listPing);
        list_pingtest.setAdapter(adapter);
    }

    @Override
    public void initdata() {

        // The handler is created on the main thread in initdata, so handleMessage and the posted
        // Runnable run there and may touch the views. It must exist before pingthread starts.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10: {
                        String str = (String) msg.obj;
                        if (str.contains("packet loss")) {
                            int i = str.lastIndexOf(" ", str.indexOf("%"));
                            int j = str.indexOf("%");
                            // For "3 packets transmitted, 3 received, 0% packet loss, time
                            // 2003ms", the number starts after the space before "%" (so an
                            // "+3 errors, " part is skipped) and the end index keeps the "%",
                            // giving "0%".
                            lost = str.substring(i+1, j + 1);
                            str = str+"丢包" +lost;
                        }
                        if (str.contains("avg")) {
                            // For "rtt min/avg/max/mdev = 10.123/11.456/12.789/0.500 ms",
                            // searching from index 20 skips the slashes in the label and finds the
                            // one after 10.123. The text up to the next "." is "11", the
                            // whole-millisecond part of the average, which gives "11ms".
                            int i = str.indexOf("/",20);
                            int j = str.indexOf(".", i);
                            delay = str.substring(i + 1, j);
                            delay = delay+"ms";
                            str = str+"延迟" +delay;
                        }
                        test_result.append(str);
                        break;
                    }
                }
            }
        };

        pingthread = new Thread() {
            public void run() {
                // Clears any values left from an earlier run before this run's summary lines are
                // parsed.
                delay = "";
                lost = "";

                Process process = null;
                BufferedReader successReader = null;
                BufferedReader errorReader = null;
                String command = null;
                // -c 3 sends three echo requests, -i 1 spaces them one second apart and -s 100
                // sets a 100-byte payload.
                command = "ping -c 3 -i 1 -s 100 "+ip_adress ; //重要的地方,具体指令可以参考Linux资料
                DataOutputStream os = null;

                try {
                    process = Runtime.getRuntime().exec(command);
                    // The code waits for the process to exit before reading, so it reads every
                    // line only after ping is done, about two seconds for three requests at
                    // one-second spacing.
                    process.waitFor();

                    InputStream in = process.getInputStream();

                    //读取ping的内容，可以不加

                    successReader = new BufferedReader(
                            new InputStreamReader(in));
                    errorReader = new BufferedReader(new InputStreamReader(
                            process.getErrorStream()));
                    String line = "";
                    while ((line = successReader.readLine()) != null) {
                        Message msg = handler.obtainMessage();
                        // readLine strips the line break and TextView.append adds none, so one is
                        // put back here.
                        msg.obj = line +"\r\n";
                        msg.what = 10;
                        msg.sendToTarget();
                        result += line+"\n";
                        // The same parsing as in handleMessage runs here, so lost and delay are
                        // set on this thread before the row Runnable is posted.
                        if (line.contains("packet loss")) {
                            int i = line.lastIndexOf(" ", line.indexOf("%"));
                            int j = line.indexOf("%");
                            lost = line.substring(i+1, j + 1);
                        }
                        if (line.contains("avg")) {
                            int i = line.indexOf("/", 20);
                            int j = line.indexOf(".", i);
                            delay = line.substring(i + 1, j);
                            delay = delay+"ms";
                        }
                        // Waits one second per line, which paces the lines onto the screen even
                        // though ping has already ended.
                        sleep(1000l);
                    }

                    // Reads the error stream to its end and throws its lines away.
                    while ((line = errorReader.readLine()) != null) {

                    }
                    // The parsed loss and delay go to the list as one row for this address.
                    handler.post(new Runnable() {
                        public void run() {
                            PingBean pingBean = new PingBean();
                            pingBean.setPingUrl(ip_adress);
                            pingBean.setPingPacketLoss(lost);
                            pingBean.setPingDelay(delay);
                            listPing.add(pingBean);
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The readers are closed and the process destroyed whether reading finished or
                    // threw. An exception before the post means no row is added.
                    try {
                        if (os != null)
                            os.close();
                        if (successReader != null)
                            successReader.close();
                        if (errorReader != null)
                            errorReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }

            };
        };
        // The thread starts last, once the handler it sends to exists.
        pingthread.start();
    }

}
