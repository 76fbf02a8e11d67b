/*
 * Runs the system ping command as a child process and pulls figures out of its text output. ping
 * reads the whole output and returns a map with the packet-loss percentage, the average round-trip
 * time, the address and the caller's labels. pingloss returns only the loss as an int, and
 * pingdelay returns the tail of the round-trip summary line. executeCommand runs a single ping
 * whose exit a PingWorker thread waits for, waits up to a timeout for that exit, and returns the
 * output lines.
 */
package com.elvono.internet.utls;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class PingUtils {
    /**
     * @param url        ping的网址
     * @param count  发送包的次数
     * @param packetSize 发送包的数据字节数
     * @return
     */
    public static Map<String, String> ping( String url, int count,   int packetSize,String ipname,int source) {
        // packetSize is not used in the command. ipname and source are only copied into the
        // result map.
        int index = -1;
        // Returned empty when exec or reading fails, and filled only when a loss percentage with
        // digits is found.
        Map<String,String> map = new HashMap<String, String>();
        String line = null;
        Process process = null;

        String returnlose = "";
        String returndelay = "";

        try {
            // Builds a command such as "ping -c 4 host". Runtime.exec splits a single command
            // string on whitespace, so url must be one token.
            String command = "ping -c" + " " + count + " " + url;
            process = Runtime.getRuntime().exec(command);
            InputStreamReader r = new InputStreamReader(process.getInputStream());
            LineNumberReader returnData = new LineNumberReader(r);
            String returnMsg = "";
            // Reading to end of stream waits until ping stops writing. Lines with both "loss" and
            // "%" are appended to returnlose, lines with "avg" to returndelay, and every line goes
            // into the logged text.
            while ((line = returnData.readLine()) != null) {
                if (line.contains("loss") && line.contains("%")) {
                    returnlose =returnlose+ line;
                }
                if (line.contains("avg")) {
                    returndelay =returndelay+ line;
                }
                returnMsg += line+"\n";
            }
            Log.e("--QQQQQQQQQQQ--",returnMsg+"---");
        } catch (IOException e) {
            e.printStackTrace();
            return map;
        } finally {
            try {
                // Ends the child process on every path, and any exception from destroy is
                // swallowed.
                process.destroy();
            } catch (Exception e) {
            }

        }
        int startlose,endlose,startdelay,enddealy;
        // Splits the loss text on commas and keeps the first piece containing "loss" and "%". For
        // example, "4 packets transmitted, 4 received, 25% packet loss, time 3004ms" yields " 25%
        // packet loss", with aa = 3.
        String[] splitStr=returnlose.split(",");
        // Stays -1 when no piece matches. Then startlose + 1 equals endlose, so the map stays
        // empty.
        int aa=-1;
        for (int i=0;i<splitStr.length;i++){
        if (splitStr[i].contains("loss") && splitStr[i].contains("%")) {
            returnlose=splitStr[i];
            aa =returnlose.indexOf('%');
         break;
        }
    }

        //获取丢包
        endlose=aa;
        index =aa;
        // Walks left over the digits before '%'. Starting from aa = 3 in " 25% packet loss", it
        // stops at 1, so startlose = 0 and the loss is substring(1, 3) = "25".
        while (aa >0 && returnlose.charAt(aa - 1) >= '0' && returnlose.charAt(aa - 1) <= '9') {
            aa--;
        }
        startlose=aa-1;
        // Proceeds only when at least one digit comes before '%'. A '%' with no digit in front
        // leaves the map empty.
        if (startlose + 1 != endlose && startlose + 1 >= 0 && index <= returnlose.length() - 1) {
            List<Integer> list = new ArrayList<>();
            //寻找返回值中分割标点出现的位置
            int index1 = returndelay.indexOf('/');
            // Records the position of each '/' in the avg line, for example "rtt min/avg/max/mdev
            // = 10.1/12.3/15.0/1.2 ms", which holds six.
            while (index1 != -1) {
                list.add(index1);
                index1 = returndelay.indexOf('/', index1 + 1);
            }
            // With no avg line, meaning no replies came back, the loss is still reported and the
            // delay is set to "".
            if (returndelay.equals("")){
                map.put("loss",returnlose.substring(startlose+1,endlose));
                map.put("delay","");
            }else {
                //有返回值，设置丢包率
                map.put("loss",returnlose.substring(startlose+1,endlose));


                //获取当前ping的返回里面平均时延的值

                startdelay=list.get(list.size()-3);
                // The average sits between the third-last and second-last '/'. In the example
                // above, that gives "12.3".
                enddealy=list.get(list.size()-2);
                map.put("delay",returndelay.substring(startdelay+1,enddealy));
            }
            // The address and caller labels are added only in this branch, and source is stored as
            // its decimal text.
            map.put("adress",url);
            map.put("ipname",ipname);
            map.put("source",source+"");
        }
        return map ;
    }
    /**
     * Parses loss the same way as ping but returns the percentage as an int. It returns -1 when
     * exec fails or no digit-led '%' is found.
     */
    public static int pingloss(String url, int count,  int packetSize) {
        int index = -1;
        String line = null;
        Process process = null;
        int loss=-1;
        String returnMsg = "";
        try {
            // Unlike ping, this command passes -s. For example, count 4 and packetSize 56 give
            // "ping -c 4 -s 56 host".
            String command = "ping -c" + " " + count + " -s " + packetSize + " " + url;
            process = Runtime.getRuntime().exec(command);
            InputStreamReader r = new InputStreamReader(process.getInputStream());
            LineNumberReader returnData = new LineNumberReader(r);
            while ((line = returnData.readLine()) != null) {
                if (line.contains("loss") && line.contains("%")) {
                    returnMsg += line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                process.destroy();
            } catch (Exception e) {
            }
        }
        int start=-1,end=-1;
        String[] splitStr=returnMsg.split(",");
        int a=-1;
        for (int i=0;i<splitStr.length;i++){
            if (splitStr[i].contains("loss") && splitStr[i].contains("%")) {
                returnMsg =splitStr[i];
                a =returnMsg.indexOf('%');
                break;
            }
        }

        //获取丢包
        end=a;
        index = a;
        while (a > 0 && returnMsg.charAt(a - 1) >= '0' && returnMsg.charAt(a - 1) <= '9') {
            a--;
        }
        start=a-1;
        if (start + 1 != end && start + 1 >= 0 && index <= returnMsg.length() - 1) {
            loss = Integer.valueOf(returnMsg.substring(start + 1, end)).intValue();
        }
        return loss;

    }

    /**
     * Returns the text from the last '/' to the end of the avg line, '/' included;
     * "10.1/12.3/15.0/1.2 ms" gives "/1.2 ms"; with no avg line it returns "".
     */
    public static String pingdelay(String url,int count, int packetSize) {
        String line = null;
        Process process = null;

        String delay = "";
        String returndelay = "";
        try {
            // Like pingloss, this command passes -s packetSize.
            String command = "ping -c" + " " + count + " -s " + packetSize + " " + url;
            process = Runtime.getRuntime().exec(command);
            InputStreamReader r = new InputStreamReader(process.getInputStream());
            LineNumberReader returnData = new LineNumberReader(r);
            while ((line = returnData.readLine()) != null) {
                 if(line.contains("avg")){
                returndelay +=line;

                 }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                process.destroy();
            } catch (Exception e) {
            }
        }

        // Positions of each '/' in the avg text; only the last one is used.
        List<Integer> list = new ArrayList<>();
        //寻找返回值中分割标点出现的位置
        int index1 = returndelay.indexOf('/');
        while (index1 != -1) {
            list.add(index1);
            index1 = returndelay.indexOf('/', index1 + 1);
        }

        // With no avg line (no reply came back) the list is empty and "" is returned.
        if (list.isEmpty()) {
            return "";
        }
        int i=list.get(list.size()-1);
        int j=returndelay.length();
        delay=returndelay.substring(i,j);
        return delay;
    }
    /**
     * Runs one ping by absolute path and waits at most timeout ms for it to exit. Exit status 0
     * returns each output line with "\n" appended. Any other status returns a one-item list, and
     * no exit within the time throws TimeoutException. A timeout of 0 waits without limit, as
     * Thread.join does.
     */
    public static List<String> executeCommand(String address, long timeout)  throws IOException, InterruptedException,
                 TimeoutException {
        List<String> results = new ArrayList<>();

        Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 " + address);
        PingWorker worker = new PingWorker(process);
        worker.start();
        try {
                worker.join(timeout);
                String result = new String();
                // exit is still null when the process has not ended in time, because the worker
                // sets it only after waitFor returns.
                if (null != worker.exit) {
                        if(worker.exit == 0){
                                // "Success" here
                                final BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                String str = null;
                                while ((str = buf.readLine()) != null)
                                    results.add(str+"\n");
                            }
                        else{
                                // Fail Reason
                                results.add("失败");
                            }
                    } else {
                            throw new TimeoutException() ;
                    }
            }
        catch (InterruptedException ex) {
                // When the waiting thread is interrupted, this also interrupts the worker,
                // restores the interrupt flag and rethrows.
                worker.interrupt();
                Thread.currentThread().interrupt();
                throw ex;
            }
        return results;
    }
    /**
     * Waits on the process in its own thread so the caller can bound the wait with join. It
     * records the exit status, or leaves exit null if it is interrupted first.
     */
    static class PingWorker extends Thread
    {
        private final Process process;
        /**
         * Null until waitFor returns, and read by executeCommand after join.
         */
        private Integer exit;
        public PingWorker(Process process) {
                this.process = process;
            }
        @Override
        public void run() {
                try {
                        exit = process.waitFor();
                    } catch (InterruptedException ignore) {
                        return;
                    }
            }
    }
}
