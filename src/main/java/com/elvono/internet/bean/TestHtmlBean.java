/*
 * Serializable entry for a page to test: an id, a page name, an IP address, a web address and an
 * integer source value, each with a plain getter and setter.
 */
package com.elvono.internet.bean;

import java.io.Serializable;

public class TestHtmlBean implements Serializable{
    private int id;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String htmlname;
    private String ip_adress;
    private String web_adress;

    public String getIp_adress() {
        return ip_adress;
    }

    public void setIp_adress(String ip_adress) {
        this.ip_adress = ip_adress;
    }

    public String getWeb_adress() {
        return web_adress;
    }

    public void setWeb_adress(String web_adress) {
        this.web_adress = web_adress;
    }

    public String getHtmlname() {
        return htmlname;
    }

    public void setHtmlname(String htmlname) {
        this.htmlname = htmlname;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Declared after its accessors; it defaults to 0 until setSource is called.
     */
    private int source;
}
