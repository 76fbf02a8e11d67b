/*
 * Turns an Android Bitmap into Base64 text by JPEG-compressing it into memory at quality 80 and
 * encoding the resulting bytes.
 */
package com.elvono.internet.utls;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapToBase64 {

    /**
     * Returns null for a null bitmap or when an IOException is caught. Otherwise it returns the
     * Base64.DEFAULT encoding, which inserts line breaks into the text.
     */
    public static String Bitmap2StrByBase64(Bitmap bit) {
        if (bit == null) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();//新建一个字节数组输出流
            bit.compress(Bitmap.CompressFormat.JPEG, 80, bos);//JPEG质量80，100表示不压缩
            bos.flush();
            bos.close();
            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect.
            byte[] bytes = bos.toByteArray();//取出压缩后的数据
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
