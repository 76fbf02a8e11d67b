/*
 * Holds one website for the speed test. Name, address and IP have no setters, so they only come
 * from JSON, while choose starts false and is set locally.
 */
package com.elvono.internet.bean;

/**
 * 网页测速的网址，由Gson按接口getMainWebList的字段名填充
 */
public class HtmlBean {
    private String web_name;//名字
    private String web_address;//地址
    private String web_ip;//IP地址
    private boolean choose;//是否选中，接口不返回

    public String getWeb_name() {
        return web_name;
    }

    public String getWeb_address() {
        return web_address;
    }

    public String getWeb_ip() {
        return web_ip;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
