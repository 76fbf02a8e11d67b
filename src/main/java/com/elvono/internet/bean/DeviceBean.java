/*
 * Holds one device entry with address, type, flags and device fields; only IP and flags have
 * getters, and toString builds the text shown for the device.
 */
package com.elvono.internet.bean;

/**
 * /proc/net/arp 的一行（连接热点的设备）
 */
public class DeviceBean {
    private String IP;
    private String type;
    private String flags;
    private String adress;//HW address
    private String device;

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * MoreActivity shows the list's toString as it is.
     */
    @Override
    public String toString() {
        return "IP:" + IP + " MAC:" + adress;
    }
}
