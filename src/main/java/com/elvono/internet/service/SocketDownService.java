/*
 * Measures download throughput on one connection for 15 seconds from the start of run. It sends a
 * start header, then reads framed packets: a fixed header whose body length sits at offset 8,
 * followed by that many body bytes. Each packet's header and body size is added to length and
 * passed to DownCallBack.downSpeed with this thread's num. When a read fails, it sends an end
 * header and reconnects, and the same window keeps running. When the window ends, it sends an end
 * header and calls finish(0). Any exception ends the run with finish(0). getLength lets another
 * thread read the running byte total.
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

public class SocketDownService extends Thread {
    private String TAG = "SocketDownService";
    /**
     * The constructor always overwrites these defaults.
     */
    private String ip = Constant.testSpeed;
    private int port = 10000;
    private long startTime = System.currentTimeMillis();
    /**
     * Running total of header plus body bytes, added as soon as a header has been fully read.
     */
    private int length = 0;
    /**
     * Tags this thread in the logs and in each callback.
     */
    int num;
    DownCallBack downCallBack;


    public SocketDownService(String ip, int port, int num, DownCallBack downCallBack) {

        this.ip = ip;
        this.port = port;
        this.num = num;
        this.downCallBack = downCallBack;


    }


    @Override
    public void run() {
        super.run();
        boolean finish = false;
        // Reset here so the window counts from run start; reconnects keep this value.
        startTime = System.currentTimeMillis();
        try {
            OutputStream out;
            while (!finish) {

                Log.e(TAG, "连接中……");
                // Each outer pass opens a fresh socket; out.close() in either branch also closes
                // the socket, because closing a Socket's stream closes the socket.
                Socket socket = new Socket(ip, port);
                out = socket.getOutputStream();
                // sendStart returns null if building the header fails, so write throws and the
                // catch ends the run.
                out.write(sendStart(MyTesterNettyConfig.CONFIG_DOWNLOAD_START));
                out.flush();

                while (true) {
                    long currentTime=System.currentTimeMillis() - startTime;

                    Log.d("时间",currentTime+"============第几个线程"+num);
                    // Checked only before each packet, so a packet already being read can run past
                    // the 15 seconds.
                    if (currentTime <= 15000) {

                        Log.d("连续下载中", "连续下载中.....");
                        byte[] head = new byte[MyTesterNettyConfig.HEAD_LENGTH];
                        byte[] content=null;
                        int ret = recvPacket(socket, head, content);
                        // finish is still false, so after this break the outer loop connects
                        // again.
                        if (ret < 0) {
                            Log.d("数据接收", "读数据失败，重新连接.....");
                            out.write(sendTag(MyTesterNettyConfig.CONFIG_DOWNLOAD_END));
                            out.close();
                            break;
                        }

                        // Reads back the same length bytes that recvPacket has just stored in
                        // dataLength.
                        dataLength = SocketUtil.getSubByteV2(head, 8, 4);
                        Log.d(TAG+"第几个"+num, "dataLength=" + SocketUtil.byte2int(dataLength, 0));

                        int datasize = SocketUtil.byte2int(dataLength, 0);

                        // Header plus body; a 8192-byte body is reported as 8232 bytes. recvPacket
                        // has counted it in length; DownThread passes no callback and reads that.
                        int recvLength = datasize+MyTesterNettyConfig.HEAD_LENGTH;

                        if (downCallBack != null) downCallBack.downSpeed(recvLength,num,0);


                    } else {

                        Log.d("发送结束指令", "发送结束指令");
                        out.write(sendTag(MyTesterNettyConfig.CONFIG_DOWNLOAD_END));
                        out.close();
                        finish = true;
                        if (downCallBack != null) downCallBack.finish(0);
                        break;
                    }

                }

            }
        } catch (Exception e) {
            Log.i(TAG, "连接服务器错误Exception" + e.getMessage());
            e.printStackTrace();
            if (downCallBack != null) downCallBack.finish(0);
        }
    }

    /**
     * Shared by run and recvPacket; holds the length bytes of the last header read.
     */
    byte[] dataLength;

    /**
     * Returns 0 after a whole packet has been consumed, or -1 at end of stream or when the retry
     * limits are hit. The header must arrive within four reads, because the fifth read fails even
     * if it returns data. The body is read into a scratch buffer of at most 8192 bytes and thrown
     * away. A 20000-byte body is read as 8192, 8192 and 3616. Its counter rises only on short
     * reads, so it fails on the first read that follows four short reads.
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
        Log.d(TAG+"第几个"+num, "dataLength=" + SocketUtil.byte2int(dataLength, 0));
        int datasize = SocketUtil.byte2int(dataLength, 0);
        length+=datasize+MyTesterNettyConfig.HEAD_LENGTH;
        // A zero or negative length means a header-only packet, and no body is read.
        if (datasize > 0) {
            byte[] bs = new byte[Math.min(datasize, 8192)];
            size = 0;
            int trycount2 = 0;
            while (size < datasize) {
                int want = Math.min(bs.length, datasize - size);
                int size2 = in.read(bs, 0, want);
                if (size2 < 0 || trycount2 > 3) {
                    Log.d("数据接收", "读数据超时，重新连接.....");
                    return result;
                }
                size += size2;
                if (size2 < want) {
                    trycount2++;
                }
            }
        }
        result = 0;
        return result;
    }

    /**
     * Builds a header-only frame: magic number at offset 0, message id at 4, length at 8, priority
     * at 12, send sequence at 14 and the two identifiers at 16 and 32. Returns null if building
     * fails.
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

    /**
     * Uses the same layout as sendStart but passes exceptions on to the caller, which inside run
     * reach its catch.
     */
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
     * Called from other threads while run is still adding to the total.
     */
    public int getLength() {
        return length;
    }

}
