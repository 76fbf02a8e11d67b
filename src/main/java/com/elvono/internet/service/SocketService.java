/*
 * Opens a server socket on port and, when down_up is true, receives one file over two connections
 * made one after the other. The first connection carries the file name on a single line. The
 * second carries the raw bytes until the sender closes it, and they are written under
 * /sdcard/MyMusic. run ignores the status string that ReceiveFile returns.
 */
package com.elvono.internet.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketService extends Thread {
    private String ip;
    private int port;
    private boolean down_up = true;
    /**
     * Set only in run; if ReceiveFile is called before that, it fails and returns its error
     * string.
     */
    private ServerSocket server;

    public SocketService() {
    }

    /**
     * @param ip 文件存储的ip
     * @param port 文件存储的port
     * @param down_up 上传或者下载
     *
     *
     */
    public SocketService(String ip,int port,boolean down_up){

        this.ip = ip;
        this.port = port;
        this.down_up = down_up;

    }

    @Override
    public void run() {
        try {
            // A bind failure is printed, and nothing is received.
            server = new ServerSocket(port);
            if (down_up){
                ReceiveFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String ReceiveFile() {
        try {
            // The first accepted connection must be the one with the name; only its first line is
            // used before it is closed.
            Socket name = server.accept();
            Log.d("name", "" + name.toString());
            InputStream nameStream = name.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(nameStream);
            BufferedReader br = new BufferedReader(streamReader);
            String fileName = br.readLine();
            br.close();
            streamReader.close();
            nameStream.close();
            name.close();
            // The file bytes are taken from the next connection, so the sender must connect for
            // the name first and for the data second.
            Socket data = server.accept();
            InputStream dataStream = data.getInputStream();
            File dir = new File("/sdcard/MyMusic");
            if (!dir.exists()) dir.mkdirs();
            // 只取文件名部分，防止写到目录之外
            String savePath = "/sdcard/MyMusic/" + (fileName == null ? null : new File(fileName).getName());
            // false overwrites any existing file of the same name.
            FileOutputStream file = new FileOutputStream(savePath, false);
            byte[] buffer = new byte[1024];
            int size = -1;
            // Copies 1 KB at a time until read returns -1, when the sender closes the connection.
            while ((size = dataStream.read(buffer)) != -1)
                file.write(buffer, 0, size);
            file.close();
            dataStream.close();
            data.close();

            return fileName + " 接收完成";
        } catch (Exception e) {
            // Errors come back as a status string instead of an exception.
            return "接收错误:\n" + e.getMessage();
        }
    }
}
