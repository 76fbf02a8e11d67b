/*
 * Thread that measures download over one socket. It writes a 40-byte start header, waits, reads
 * whatever bytes are buffered and posts the count to a Handler, which turns each round into length
 * and succes calls holding the round size and the running total. After 20 seconds it posts a
 * finish message, writes an end header and closes the stream. An exception posts an error message
 * instead. The handler calls downCallBack, so setDownCallBack has to be done before messages are
 * handled.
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

public class DownSocketService extends Thread {
    private String TAG = "socket thread";
    private String ip = "10.143.132.115";// 服务器IP地_port

    private int port = 10000;

    /**
     * Set again in run, so elapsed times count from the start of the thread, not from
     * construction.
     */
    private long startTime = System.currentTimeMillis();

    private DownSocketService.DownCallBack downCallBack;
    private int length;
    private int lengths;

    public DownSocketService(String IP, int port) {
        this.ip = IP;
        this.port = port;
    }

    @Override
    public void run() {
        super.run();
        startTime = System.currentTimeMillis();
        testDown();
    }


    /**
     * On a short read this method closes the socket and calls itself again, keeping the same
     * startTime and the downnum count, so the 20-second window runs across reconnects.
     */
    private void testDown() {

        int c = 0;

        try {


            Log.d(TAG, "下载连接中……");
            // A failed connect throws into the catch below and is reported as message code 1.
            Socket socket = new Socket(ip, port);

            //通过socket获取客户端输入
            while (true) {

                // downnum is a field, so this count keeps growing across reconnects.
                Log.d("重新下载次数", "重新下载次数....." + downnum++);

                OutputStream out = socket.getOutputStream();
                out.write(sendStart(MyTesterNettyConfig.CONFIG_DOWNLOAD_START));
                out.flush();
                // The 100 ms pause gives the server time to send before available() is sampled.
                Thread.sleep(100);


                Log.d("22222222222222", "11111111" + c++);


                InputStream in = socket.getInputStream();
                long currentTime = System.currentTimeMillis() - startTime;
                // Past 20000 ms the finish message goes out first, with arg1 the elapsed ms (for
                // example 20105), and only then is the end header written.
                if (currentTime > 20000L) {

                    Log.e("发送结束指令", "发送结束指令");
                    Message message = new Message();
                    message.what = 3;
                    message.arg1 = (int) currentTime;
                    handler.sendMessage(message);

                    out.write(sendTag(MyTesterNettyConfig.CONFIG_DOWNLOAD_END));


                    // Closing a socket's output stream also closes the socket itself.
                    out.close();


                    break;
                } else {
                    Log.d("连续下载中", "连续下载中.....");

                    // available() only reports bytes already buffered, so this is a snapshot taken
                    // after the pause.
                    int data = in.available();


                    // Fewer bytes than one 40-byte header closes this connection and restarts
                    // testDown from a new one; the return keeps this call from going on.
                    if (data < MyTesterNettyConfig.HEAD_LENGTH) {
                        Log.d("重新下载中", ip + "重新下载中....." + port);

                        socket.close();
                        testDown();

                        return;

                    }

                    // available() is called again here, and read may still fill fewer bytes than
                    // the buffer holds.
                    byte[] b = new byte[in.available()];

                    int read = in.read(b);
                    // The three leading header ints are sliced out only for logging; their decoded
                    // values steer nothing below.
                    byte[] magic = SocketUtil.getSubByte(b, 0, 4);
                    Log.d(TAG, "magic=" + SocketUtil.byte2int(magic, 0));
                    byte[] cmd = SocketUtil.getSubByte(b, 4, 8);
                    Log.d(TAG, "cmd=" + SocketUtil.byte2int(cmd, 0));


                    byte[] dataLength = SocketUtil.getSubByte(b, 8, 12);
                    Log.e(TAG, "每次长度..dataLength=" + SocketUtil.byte2int(dataLength, 0));


                    if (dataLength.length <= 0) {

                        Log.d("6666666666666666666", "时间==================" + currentTime);
                        socket.close();


                        Message message = new Message();
                        message.what = 3;
                        message.arg1 = (int) currentTime;
                        handler.sendMessage(message);
                    }
                    // content is sized by the slice's array length, so this extra read asks for at
                    // most that many bytes, and its count is added to read.
                    byte[] content = new byte[dataLength.length];
                    read += in.read(content);


                    // Code 2 carries this round's byte count in obj and the elapsed ms in arg1.
                    Message message = new Message();
                    message.what = 2;
                    // the bytes this round read
                    message.obj = read;
                    message.arg1 = (int) currentTime;
                    handler.sendMessage(message);


                }


            }

        } catch (Exception e) {
            Log.e(TAG, "下载连接服务器错误Exception" + e.getMessage());


            // Any exception, I/O or interrupt alike, posts code 1 with the elapsed ms and a fixed
            // string in obj.
            Message message = new Message();
            message.what = 1;
            message.arg1 = (int) (System.currentTimeMillis() - startTime);
            message.obj = "错误";
            handler.sendMessage(message);
            e.printStackTrace();
        }

    }

    int downnum = 0;

    /**
     * Counts the code 2 messages handled.
     */
    int num = 0;


    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so num,
     * length and lengths change only in handleMessage, one message at a time and in order.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msgs) {
            super.handleMessage(msgs);
            switch (msgs.what) {
                case 1://错误
                    downCallBack.error(msgs.obj + "", msgs.arg1);
                    break;
                case 2://成功
                    num++;


                    // Per-round size; lengths keeps the running total.
                    length = (int) msgs.obj;

                    // Rounds of 1200 then 800 bytes call length with 1200 and then 800, while
                    // succes gets 1200 and then 2000.
                    downCallBack.length(length, msgs.arg1);


                    lengths += length;
                    downCallBack.succes(lengths, msgs.arg1);


                    Log.e(TAG, "第几次   " + num + "....每次长度" + length + "     总共长度。。。" + lengths);
                    break;
                case 3://结束
                    // finish receives the total bytes summed over every round handled so far.
                    downCallBack.finish(lengths, msgs.arg1);
                    break;
            }
        }
    };


    /**
     * Reverses the byte order of x, e.g. 0x11223344 becomes 0x44332211.
     */
    public int bswap32(int x) {
        return ((x & 0xff000000) >> 24)
                | ((x & 0x00ff0000) >> 8)
                | ((x & 0x0000ff00) << 8)
                | ((x & 0x000000ff) << 24);
    }

    /**
     * Returns null after printing the stack trace if building the header fails; the write in
     * testDown then throws and is handled by its catch.
     */
    private byte[] sendStart(int type) {
        MytesterNettyMessageHead msg = null;
        try {
            msg = new MytesterNettyMessageHead(type, 0);

            // 40-byte header: magic, message id and length as ints at 0, 4 and 8, then string
            // fields at 12, 14, 16 and 32.
            byte[] b = new byte[MyTesterNettyConfig.HEAD_LENGTH];


            SocketUtil.int2byte(msg.getMagicNum(), b, 0);
            SocketUtil.int2byte(msg.getMsgId(), b, 4);
            SocketUtil.int2byte(msg.getMsgLength(), b, 8);
            SocketUtil.string2byte(msg.getPriority(), b, 12);
            SocketUtil.string2byte(msg.getMsgSendSeq(), b, 14);
            SocketUtil.string2byte(msg.getWebProbIdentify(), b, 16);
            SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), b, 32);

            return b;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Same layout as sendStart, but exceptions are passed to the caller, which is the catch in
     * testDown.
     */
    private byte[] sendTag(int type) throws Exception {
        MytesterNettyMessageHead msg = new MytesterNettyMessageHead(type, 0);

        byte[] b = new byte[MyTesterNettyConfig.HEAD_LENGTH];


        SocketUtil.int2byte(msg.getMagicNum(), b, 0);
        SocketUtil.int2byte(msg.getMsgId(), b, 4);
        SocketUtil.int2byte(msg.getMsgLength(), b, 8);

        SocketUtil.string2byte(msg.getPriority(), b, 12);
        SocketUtil.string2byte(msg.getMsgSendSeq(), b, 14);
        SocketUtil.string2byte(msg.getWebProbIdentify(), b, 16);
        SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), b, 32);

        return b;
    }


    public DownSocketService.DownCallBack getDownCallBack() {
        return downCallBack;
    }

    public void setDownCallBack(DownSocketService.DownCallBack downCallBack) {
        this.downCallBack = downCallBack;
    }

    /**
     * Called from the handler: length per round, succes with the running total, error with the
     * failure text, finish with the total; each gets the elapsed ms.
     */
    public interface DownCallBack {
        /**
         * 带宽大小
         *
         * @param value
         * @param num
         */
        void length(int value, long num);

        /**
         * 带宽速度
         *
         * @param value
         * @param num
         */
        void succes(int value, long num);

        /**
         * 错误信息
         *
         * @param value
         * @param num
         */
        void error(String error, long num);

        /**
         * 总速度
         *
         * @param value
         * @param num
         */
        void finish(int value, long num);
    }
}
