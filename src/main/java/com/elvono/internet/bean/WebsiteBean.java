/*
 * Maps one saved website row of the xUtils table website_info. Each annotated field is bound to
 * the named column, and the getters and setters let the database layer read and fill it.
 */
package com.elvono.internet.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 添加的网址
 */
@Table(name = "website_info")
public class WebsiteBean {
    @Column(name = "id",isId = true)
    private int id;
    @Column(name = "websiteName")
    private String websiteName;//名字
    @Column(name="isChecked")
    private boolean isChecked;//是否选中
    /**
     * AddhtmlDialog stores the same entered text here as in websiteName.
     */
    @Column(name = "ip_adress")
    private String ip_adress;//地址
    /**
     * AddhtmlDialog never sets this, so the rows it saves keep the int default 0.
     */
    @Column(name="colorid")
    private int colorid;//颜色

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColorid() {
        return colorid;
    }

    public void setColorid(int colorid) {
        this.colorid = colorid;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getIp_adress() {
        return ip_adress;
    }

    public void setIp_adress(String ip_adress) {
        this.ip_adress = ip_adress;
    }
}
