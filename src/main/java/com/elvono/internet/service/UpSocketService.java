/*
 * Runs an upload throughput test on its own thread against ip:port, timing every round from the
 * moment run starts. Each round writes a start header, then sends data frames for 100 ms, then
 * reads the server's reply header. Each round's byte count is posted through handler to
 * UpCallBack, which keeps a running total. After 15 seconds an end header is sent and the test
 * finishes. If a full reply header has not arrived yet, the socket is closed and testup starts
 * over on a new connection. Any exception is reported as an error.
 */
package com.elvono.internet.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elvono.internet.utls.MyTesterNettyConfig;
import com.elvono.internet.utls.MytesterNettyMessageHead;
import com.elvono.internet.utls.SocketUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class UpSocketService extends Thread {
    private String TAG="socket thread";
    private String ip = "10.143.132.115"  ;
    private int port =10000;
    private UpCallBack upCallBack;
    /**
     * Bytes from the latest round; lengths is the running total across rounds, and handler is the
     * only code that updates either.
     */
    int length;
    long lengths;
    /**
     * Reset in run but not on reconnects, so the 15-second limit in testup covers every connection
     * opened by the recursion.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Counts rounds across all connections, because recursive testup calls do not reset it; it is
     * only logged.
     */
    int upnum=0;

    public UpSocketService(String ip,int port){
        this.ip=ip;
        this.port=port;
    }
    @Override
    public void run() {
        super.run();
        startTime = System.currentTimeMillis();

        testup();

    }


    private void testup() {
        try {
            Log.e(TAG,"上传连接中……");
            // Each testup call opens its own connection and reuses it for every round until the
            // test ends or the connection is replaced.
            Socket socket = new Socket(ip,port);
            int i=0;
            while (true){
                Log.e("重新上传次数","重新上传次数....."+upnum++);
                OutputStream out = socket.getOutputStream();
                out.write(sendStart(MyTesterNettyConfig.CONFIG_UPLOAD_START));
                out.flush();
                // 0x32 data frames for 100 ms, as SocketUpService sends them; sent counts them
                byte[] data = SocketUpService.sendData(MyTesterNettyConfig.CONFIG_UPLOADING, MyTesterNettyConfig.getMessage());
                int sent = 0;
                // The bound is elapsed time, not a count: sent grows by data.length after each
                // write, so 50 writes of a 1024-byte frame give 51200.
                for (long end = System.currentTimeMillis() + 100; System.currentTimeMillis() < end; sent += data.length) {
                    out.write(data);
                }
                Log.e("22222222222222","11111111"+i++);
                InputStream in = socket.getInputStream();
                long t = System.currentTimeMillis() - startTime;
                // Checked after the burst, so a round that crosses 15 s ends here with a what=3
                // message carrying the elapsed ms, e.g. 15040, and no what=2 report for that
                // round.
                if ( t > 1000*15 ) {
                    Log.e("发送上传结束指令","发送上传结束指令");
                    Message message=new Message();
                    message.what=3;
                    message.arg1=(int)t;
                    handler.sendMessage(message);
                    out.write(sendTag(MyTesterNettyConfig.CONFIG_UPLOAD_END));
                    out.close();
                    return;
                }
                Log.e("连续上传中","连续上传中.....");
                // Fewer buffered bytes than one header means the server has not replied yet; the
                // socket is closed and testup recurses with a new one, keeping startTime.
                if (in.available()<MyTesterNettyConfig.HEAD_LENGTH){
                    Log.e("重新上传中","重新上传中.....");
                    socket.close();
                    testup();
                    return;
                }

                byte[] temp = new byte[in.available()];
                in.read(temp);
                // The reply is read with the same layout sendStart writes: ints at offsets 0, 4
                // and 8, and further fields at 12, 14, 16 and 32; the values are only logged.
                byte[] bytes4 = SocketUtil.getSubByte(temp, 0, 4);
                Log.d(TAG, "magic=" + SocketUtil.byte2int(bytes4, 0));

                byte[] bytes8 = SocketUtil.getSubByte(temp, 4, 8);
                Log.d(TAG, "cmd=" + SocketUtil.byte2int(bytes8, 0));

                byte[] bytes12 = SocketUtil.getSubByte(temp, 8, 12);
                Log.d(TAG, "dataLength=" + SocketUtil.byte2int(bytes12, 0));
                if (bytes12.length<=0){
                    Log.e("6666666666666666666","时间=================="+t);
                    Message message=new Message();
                    message.what=3;
                    message.arg1=(int)t;
                    handler.sendMessage(message);
                    socket.close();
                }
                byte[] bytes14 = SocketUtil.getSubByte(temp, 12, 14);
                Log.d(TAG, "priority" + SocketUtil.byte2string(bytes14, 0, bytes14.length));

                byte[] bytes16 = SocketUtil.getSubByte(temp, 14, 16);
                Log.d(TAG, "msgSendSeq" + SocketUtil.byte2string(bytes16, 0, bytes16.length));

                byte[] bytes32 = SocketUtil.getSubByte(temp, 16, 32);
                Log.d(TAG, "webProbIdentify" + SocketUtil.byte2string(bytes32, 0, bytes32.length));

                byte[] bytes40 = SocketUtil.getSubByte(temp, 32, 40);
                Log.d(TAG, "requestIdentifyUsingInClient" + SocketUtil.byte2string(bytes40, 0, bytes40.length));
                // Reports this round's sent bytes and the elapsed ms; handler adds the bytes to
                // the running total.
                Message message=new Message();
                message.what=2;
                message.obj=sent;
                message.arg1=(int)t;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // Any I/O failure, including a refused connect, ends the test with a what=1 message,
            // and no end header is sent.
            Log.e(TAG,"上传连接服务器错误Exception"+e.getMessage());
            Message message=new Message();
            message.what=1;
            message.obj="错误";
            handler.sendMessage(message);
            e.printStackTrace();
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * object, so callbacks run there rather than on this worker; setUpCallBack must be called
     * before start.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                     upCallBack.error(msg.obj+"");
                    break;
                case 2:
                    // Example: rounds of 51200 then 48000 bytes give length 48000 and lengths
                    // 99200 on the second succes call.
                    length=(int)msg.obj;
                    upCallBack.length(length);
                    lengths+=length;
                    upCallBack.succes(lengths,msg.arg1);
                    break;
                case 3:
                    upCallBack.finish(lengths,msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 构建40字节的消息头
     */
    private byte[] sendStart(int msgId) {

        try {
            MytesterNettyMessageHead myMsg = new MytesterNettyMessageHead(msgId, 0);


            // Offsets match what testup reads back: ints at 0, 4 and 8, strings at 12, 14, 16 and
            // 32.
            byte[] array = new byte[MyTesterNettyConfig.HEAD_LENGTH];
            SocketUtil.int2byte(myMsg.getMagicNum(), array, 0);
            SocketUtil.int2byte(myMsg.getMsgId(), array, 4);
            SocketUtil.int2byte(myMsg.getMsgLength(), array, 8);
            SocketUtil.string2byte(myMsg.getPriority(), array, 12);
            SocketUtil.string2byte(myMsg.getMsgSendSeq(), array, 14);
            SocketUtil.string2byte(myMsg.getWebProbIdentify(), array, 16);
            SocketUtil.string2byte(myMsg.getRequestIdentifyUsingInClient(), array, 32);
            return array;

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only when building the header threw, so callers get null instead of an
        // exception.
        return null;
    }

    /**
     * Builds the same layout as sendStart but lets exceptions propagate into testup's catch, where
     * they become what=1 errors.
     */
    private byte[] sendTag(int msgId) throws Exception {
        MytesterNettyMessageHead myMsg = new MytesterNettyMessageHead(msgId, 0);

        byte[] array = new byte[MyTesterNettyConfig.HEAD_LENGTH];
        SocketUtil.int2byte(myMsg.getMagicNum(), array, 0);
        SocketUtil.int2byte(myMsg.getMsgId(), array, 4);
        SocketUtil.int2byte(myMsg.getMsgLength(), array, 8);
        SocketUtil.string2byte(myMsg.getPriority(), array, 12);
        SocketUtil.string2byte(myMsg.getMsgSendSeq(), array, 14);
        SocketUtil.string2byte(myMsg.getWebProbIdentify(), array, 16);
        SocketUtil.string2byte(myMsg.getRequestIdentifyUsingInClient(), array, 32);
        return array;
    }

    public UpCallBack getUpCallBack() {
        return upCallBack;
    }

    public void setUpCallBack(UpCallBack upCallBack) {
        this.upCallBack = upCallBack;
    }

    /**
     * succes receives the running byte total and elapsed ms after each round, length the round's
     * own bytes, finish the total at the end, and error a text message.
     */
    public interface UpCallBack{
        void succes(long lengths, long con);
        void error(String ex);
        void length(int length);
        void finish(long lengths, long con);

    }
}
