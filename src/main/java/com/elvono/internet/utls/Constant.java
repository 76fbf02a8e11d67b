package com.elvono.internet.utls;

public class Constant {
    /**
     * The one setting for every fixed server host: the system property "elvono.host" (runs and
     * tests set it to 127.0.0.1); unset, the host written in the code stays.
     */
    public static String host(String host) {
        return System.getProperty("elvono.host", host);
    }
    public static String base = "http://"+host("203.0.113.27")+":8880/dbProxy-tsny/proxy";
    public static String intranetIp = "http://"+host("203.0.113.26")+":8880/dbProxy-tsny/proxy";
    /**
     * Paths are joined by plain string concatenation, e.g. login = base + "/collection/cxf/" +
     * "login", with no separator added.
     */
    public static String baseUrl = base + "/collection/cxf/";
    public static String login = baseUrl + "login";
    public static String feedback = baseUrl + "feedback";
    public static String diagonse = baseUrl + "tFaultReporting";
    public  static  String guanggao=baseUrl+ "advertisingInfo";


    /**
     * Eight entries, all pointing to the same address.
     */
    public static String [] imgUrls = {
            "http://10.143.132.56:8080/Demo/images/9.png",
            "http://10.143.132.56:8080/Demo/images/9.png",
            "http://10.143.132.56:8080/Demo/images/9.png",
            "http://10.143.132.56:8080/Demo/images/9.png",
            "http://10.143.132.56:8080/Demo/images/9.png",
            "http://10.143.132.56:8080/Demo/images/9.png",
            "http://10.143.132.56:8080/Demo/images/9.png",
            "http://10.143.132.56:8080/Demo/images/9.png"};


    public static String lading_img="http://"+host("10.143.132.56")+":8080/Demo/images/1.JPG";
    public static String user_head="";
    public  static  String apkurl="http://"+host("10.143.132.56")+":8080/Demo/images/demo.apk";
    /**
     * downfile is built on base, not baseUrl, so it has no "collection/cxf/" segment.
     */
    public static String downfile=base+"/task/file/download";
    public static  String updateapk=baseUrl+"base";
    /**
     * testSpeed is a bare host with no scheme or path.
     */
    public static String testSpeed=host("203.0.113.22");

}
