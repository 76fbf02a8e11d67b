/*
 * Holds one banner's image address, click link and name, which xUtils maps to the banner_info
 * table; id is the row key and has no accessors.
 */
package com.elvono.internet.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 首页轮播图（广告位3），缓存在表 banner_info
 */
@Table(name = "banner_info")
public class BannerBean {
    /**
     * autoGen is left at its default here, unlike NoticeBean, which keeps the server id by setting
     * autoGen = false.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "imageurl")
    private String imageurl;//图片路径
    /**
     * Placeholder banners set only imageurl, so url starts as "" for the click check.
     */
    @Column(name = "url")
    private String url = "";//链接
    @Column(name = "imagename")
    private String imagename;//名字

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }
}
