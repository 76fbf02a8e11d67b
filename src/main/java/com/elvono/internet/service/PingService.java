/*
 * Runs the system ping command on its own thread, waits for it to exit, then replays its output
 * one line per second to a Handler. The Handler picks the packet loss and the average delay out of
 * the summary lines, keeps them in lost and delay, and passes the latest pair to PingCallBack for
 * each non-empty line. The Handler is built during construction, so the object must be created on
 * a thread with a Looper, and the callbacks run on that thread.
 */
package com.elvono.internet.service;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingService extends Thread {


    private String ipadress;
    /**
     * Passed to -c, so it is the number of echo requests ping sends before it exits.
     */
    private int num;
    private PingCallBack pingCallBack;
    /**
     * Both start empty and keep their last parsed value, so lines before the summary report empty
     * strings.
     */
    private String lost = "";
    private String delay = "";


    public PingService() {
        super();
    }


    public PingService(String ipadress, PingCallBack pingCallBack, int num) {
        this.pingCallBack = pingCallBack;
        this.ipadress = ipadress;
        this.num = num;
    }

    @Override
    public void run() {
        getPing();
        super.run();


    }


    public void getPing() {
        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;
        String lineStr;
        DataOutputStream dos = null;
        try {
            // -c sets the request count, -i 1 sets a one-second interval and -s 100 sets the
            // payload size; num 4 gives "ping -c 4 -i 1 -s 100 " plus the host.
            String command = "ping -c " + num + " -i 1 -s 100 " + ipadress;


            process = Runtime.getRuntime().exec(command);

            // Blocks until ping has finished all num requests, about num seconds, so no line is
            // read before then.
            process.waitFor();
            successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // 逐行把 ping 输出交给 handler 解析
            while ((lineStr = successReader.readLine()) != null) {

                // The message belongs to handler, so sendToTarget runs handleMessage on the
                // handler's Looper thread, not on this one.
                Message msg = handler.obtainMessage();
                msg.obj = lineStr + "\r\n";
                msg.what = 10;
                msg.sendToTarget();

                // Spaces the callbacks one second apart; an interrupt here lands in the catch and
                // ends the replay.
                sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close resource
            try {
                if (dos != null) {
                    dos.close();
                }
                if (successReader != null) {
                    successReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }

            } catch (IOException e) {
                e.printStackTrace();

            }
            if (process != null) {
                process.destroy();
            }
        }

    }


    /**
     * Created as a field initializer, so it binds to the Looper of the thread that constructs
     * PingService.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (pingCallBack != null) {


                        String resultmsg = (String) msg.obj;
                        if (resultmsg != null && !resultmsg.equals("")) {
                            // For a summary like "4 packets transmitted, 4 received, 0% packet
                            // loss", the text from the space before "%" keeps "0%", also when
                            // an "+4 errors, " part stands before it.
                            if (resultmsg.contains("packet loss")) {
                                int i = resultmsg.lastIndexOf(" ", resultmsg.indexOf("%"));
                                int j = resultmsg.indexOf("%");
                                lost = resultmsg.substring(i + 1, j + 1);
                                lost = "丢包"+lost;
                            }
                            // For "rtt min/avg/max/mdev = 10.123/12.456/15.789/1.234 ms", the
                            // search from index 20 skips the slashes in the label and finds the
                            // one before 12.456, and the next "." cuts the value to "12", so delay
                            // becomes "延迟12ms".
                            if (resultmsg.contains("avg")) {
                                int i = resultmsg.indexOf("/", 20);
                                int j = resultmsg.indexOf(".", i);
                                delay = resultmsg.substring(i + 1, j);
                                delay = delay+"ms";
                                delay = "延迟"+delay;

                            }

                            pingCallBack.success(lost,delay);


                        } else {
                            // An empty line reports two empty strings instead of the stored
                            // values.
                            pingCallBack.success("","");
                        }


                    }
                    break;
            }
        }
    };

    public interface PingCallBack {
        void success(String losttag,String delay);
    }
}
