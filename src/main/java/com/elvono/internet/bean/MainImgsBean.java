package com.elvono.internet.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 首页图片（广告位4），缓存在表 mainimgs_info
 */
@Table(name = "mainimgs_info")
public class MainImgsBean {
    /**
     * Auto id: save() leaves it out of the INSERT, so the server id set before saving is not kept.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "type")
    private int type;//广告位
    @Column(name = "imageURL")
    private String imageURL;//图片路径
    @Column(name = "name")
    private String name;//名字
    @Column(name = "url")
    private String url;//链接
    @Column(name = "cretaeDate")
    private long cretaeDate;//时间

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCretaeDate(long cretaeDate) {
        this.cretaeDate = cretaeDate;
    }
}
