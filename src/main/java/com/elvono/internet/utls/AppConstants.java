/*
 * Holds a shared string key, here the name of the first-open flag.
 */
package com.elvono.internet.utls;

public class AppConstants {


    /**
     * 第一次打开
     */
    public static final String FIRST_OPEN = "first_open";



}
