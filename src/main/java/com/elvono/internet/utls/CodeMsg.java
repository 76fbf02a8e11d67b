/*
 * Keeps a static code number that can be set only by a call that passes 0.
 */
package com.elvono.internet.utls;

public class CodeMsg {
    private static String codemsg="";
    private static int codenum=0;
    /**
     * An argument of 0 stores 0, and any other value leaves the stored code unchanged. The field
     * starts at 0, so the result is 0 on every call.
     */
    public static int codemsg( int codenum){
    switch (codenum){
        case 0:
        CodeMsg.codenum =codenum;
            break;
        default:
            break;
    }
        return CodeMsg.codenum;
    }
}
