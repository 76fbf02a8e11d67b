/*
 * Measures upload throughput for 15 seconds from the start of run. Each connection sends a start
 * header and must get one reply packet before it sends anything more. It then keeps writing data
 * frames that hold MyTesterNettyConfig.getMessage(). Whenever at least a header's worth of bytes
 * is waiting, it reads a reply packet, reads the first 8 body bytes as a long and reports it
 * through downSpeed with num. Failures and exceptions lead to a reconnect within the same window.
 * When the window ends, it sends an end header and calls finish(0). length counts the header plus
 * body bytes of each reply header read.
 */
package com.elvono.internet.service;

import android.util.Log;

import com.elvono.internet.inteface.DownCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.MyTesterNettyConfig;
import com.elvono.internet.utls.MytesterNettyMessageHead;
import com.elvono.internet.utls.SocketUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketUpService extends Thread {
    private String TAG = "SocketUpService";
    private String ip = Constant.testSpeed;
    private int port = 10000;
    private long startTime = System.currentTimeMillis();
    private int length = 0;
    int num;
    /**
     * Called with no null check, so the constructor needs a non-null callback.
     */
    DownCallBack upCallBack;


    public SocketUpService(String ip, int port, int num, DownCallBack upCallBack) {

        this.ip = ip;
        this.port = port;
        this.num = num;
        this.upCallBack = upCallBack;

    }


    @Override
    public void run() {
        super.run();
        boolean finish = false;
        startTime = System.currentTimeMillis();
        // The try sits inside the loop, so any exception leads to a reconnect while the 15 second
        // window, counted from run start, keeps running; once it has passed the run finishes,
        // connected or not.
        while (!finish) {
            try {
                // Checked before each connection attempt; an attempt that fails to connect is
                // retried at once, with no delay.
                if (System.currentTimeMillis() - startTime > 15000) {
                    finish = true;
                    upCallBack.finish(0);
                    break;
                }
                OutputStream out;
                Log.e(TAG, "up-连接中……");
                Socket socket = new Socket(ip, port);
                out = socket.getOutputStream();

                out.write(sendStart(MyTesterNettyConfig.CONFIG_UPLOAD_START));
                out.flush();

                byte[] head = new byte[MyTesterNettyConfig.HEAD_LENGTH];
                // Replies with a body longer than 4096 bytes are rejected by recvPacket.
                byte[] content = new byte[4096];
                // The reply to the start header must be read before any data is sent. On failure,
                // closing out also closes the socket, and continue makes a new connection.
                int ret = recvPacket(socket, head, content);
                if (ret < 0) {
                    out.close();
                    continue;
                }


                while (true) {
                    long currentTime=System.currentTimeMillis() - startTime;

                    Log.d("时间",currentTime+"============第几个线程"+num);
                    if (currentTime <= 15000) {
                        out.write(sendData(MyTesterNettyConfig.CONFIG_UPLOADING, MyTesterNettyConfig.getMessage()));

                        // available() does not block, so while fewer than a header's bytes are
                        // waiting, the loop goes back and writes another frame without reading.
                        int data=socket.getInputStream().available();

                        if (data < MyTesterNettyConfig.HEAD_LENGTH){
                            continue;
                        }else if (recvPacket(socket, head, content) < 0) {
                            out.write(sendTag(MyTesterNettyConfig.CONFIG_UPLOAD_END));
                            out.close();
                            break;
                        }
                        // The first 8 body bytes, converted by SocketUtil.getLong, become the
                        // first value passed to downSpeed.
                        byte[] avg = SocketUtil.getSubByteV2(content, 0, 8);
                        long avgLong = SocketUtil.getLong(avg);

                        upCallBack.downSpeed(avgLong,num,0);

                    } else {

                        Log.e("发送结束指令", "发送结束指令");
                        out.write(sendTag(MyTesterNettyConfig.CONFIG_UPLOAD_END));
                        out.close();
                        finish = true;
                        upCallBack.finish(0);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "连接服务器错误Exception" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the download version, this reads the body into content, and fails before reading it
     * when the body length exceeds content.length. Every body read counts toward the limit, so a
     * body must arrive within four reads; a 4096-byte body in 1460-byte pieces takes three reads
     * and succeeds. length grows as soon as the header is read, even when the body is then
     * rejected.
     */
    private int recvPacket(Socket socket, byte[] head, byte[] content) throws Exception {
        int result = -1;
        int size = 0;
        InputStream in = socket.getInputStream();
        int trycount = 0;
        while (size < MyTesterNettyConfig.HEAD_LENGTH) {
            int size2 = in.read(head, size, MyTesterNettyConfig.HEAD_LENGTH - size);
            if (size2 < 0 || trycount > 3) {
                Log.d("数据接收", "读数据超时，重新连接.....");
                return result;
            }
            size += size2;
            trycount++;
        }
        dataLength = SocketUtil.getSubByteV2(head, 8, 4);
        int datasize = SocketUtil.byte2int(dataLength, 0);

        length +=datasize+MyTesterNettyConfig.HEAD_LENGTH;

        if (datasize > content.length) {
            Log.d("数据接收", "读数据失败，重新连接.....");
            return result;
        }

        if (datasize > 0) {
            size = 0;
            int trycount2 = 0;
            while (size < datasize) {
                int size2 = in.read(content, size, datasize - size);
                if (size2 < 0 || trycount2 > 3) {
                    Log.d("数据接收", "读数据超时，重新连接.....");
                    return result;
                }
                size += size2;
                trycount2++;
            }
        }
        result = 0;
        return result;
    }

    /**
     * Shared by recvPacket; holds the length bytes of the last reply header.
     */
    byte[] dataLength;

    public int getLength(){
        return length;
    }

    /**
     * Same header layout as sendTag and the download service; returns null instead of throwing
     * when building fails.
     */
    private byte[] sendStart(int msgId) {
        MytesterNettyMessageHead msg;
        byte[] bs = null;
        try {
            msg = new MytesterNettyMessageHead(msgId, 0);
            bs = new byte[MyTesterNettyConfig.HEAD_LENGTH];
            SocketUtil.int2byte(msg.getMagicNum(), bs, 0);
            SocketUtil.int2byte(msg.getMsgId(), bs, 4);
            SocketUtil.int2byte(msg.getMsgLength(), bs, 8);
            SocketUtil.string2byte(msg.getPriority(), bs, 12);
            SocketUtil.string2byte(msg.getMsgSendSeq(), bs, 14);
            SocketUtil.string2byte(msg.getWebProbIdentify(), bs, 16);
            SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), bs, 32);
        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        }
        return bs;
    }

    private byte[] sendTag(int msgId) throws Exception {
        MytesterNettyMessageHead msg;
        msg = new MytesterNettyMessageHead(msgId, 0);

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

    /**
     * Builds a header followed by the encoded message, with the body's byte count at offset 8;
     * "abc" gives a length field of 3 and a frame of HEAD_LENGTH plus 3 bytes. Returns null on any
     * exception.
     */
    static byte[] sendData(int msgId, String content) {
        MytesterNettyMessageHead msg;
        byte[] bs = null;
        try {
            msg = new MytesterNettyMessageHead(msgId, 0);

            // getBytes uses the platform default charset, so the length field counts encoded
            // bytes, not characters.
            byte[] c = content.getBytes();
            bs = new byte[c.length + MyTesterNettyConfig.HEAD_LENGTH];
            SocketUtil.int2byte(msg.getMagicNum(), bs, 0);
            SocketUtil.int2byte(msg.getMsgId(), bs, 4);
            SocketUtil.int2byte(c.length, bs, 8);
            SocketUtil.string2byte(msg.getPriority(), bs, 12);
            SocketUtil.string2byte(msg.getMsgSendSeq(), bs, 14);
            SocketUtil.string2byte(msg.getWebProbIdentify(), bs, 16);
            SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), bs, 32);
            SocketUtil.string2byte(content, bs, MyTesterNettyConfig.HEAD_LENGTH);

        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        }

        return bs;

    }
}
