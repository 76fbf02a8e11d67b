/*
 * Writes and reads a UTF-8 text file on shared storage. initData writes to a fixed directory and
 * file name held in fields, and readTxtFile loads any given path fully into memory.
 */
package com.elvono.internet.utls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 更新日志的读写，文件为 /sdcard/Test/InterManage.txt（UpDateDetails 读同一路径）
 */
public class FileUtils {
    private String filePath = "/sdcard/Test/";
    private String fileName = "InterManage.txt";

    /**
     * 把更新说明写入日志文件，目录不存在时先建目录
     */
    public void initData(String text) {
        OutputStream out = null;
        try {
            File dir = new File(filePath);
            // The result of mkdirs is ignored; if the folder cannot be made, opening the stream
            // throws, and the exception is caught below.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // FileOutputStream truncates the file, so each call replaces the previous text instead
            // of appending to it.
            out = new FileOutputStream(new File(dir, fileName));
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读出整个文本文件
     */
    public String readTxtFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // 1024-byte reads stays intact.
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
