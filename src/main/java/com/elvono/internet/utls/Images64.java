/*
 * Converts between files or images and Base64 text using Android's Base64 with DEFAULT flags,
 * which wrap the output into lines.
 */
package com.elvono.internet.utls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

public class Images64 {

    /**
     * 把文件内容编码成 Base64 文本
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the file ends early; only the off bytes actually read are encoded.
            while (off < buffer.length) {
                int len = in.read(buffer, off, buffer.length - off);
                if (len == -1) {
                    break;
                }
                off += len;
            }
            return Base64.encodeToString(buffer, 0, off, Base64.DEFAULT);
        } finally {
            in.close();
        }
    }

    /**
     * Base64 文本解码成图片，不是图片时返回 null
     */
    public static Bitmap stringtoBitmap(String string) {
        try {
            // Malformed Base64 throws here and is caught; valid Base64 that is not an image makes
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
