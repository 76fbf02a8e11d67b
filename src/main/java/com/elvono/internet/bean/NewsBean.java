package com.elvono.internet.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 首页资讯，缓存在表 news_info
 */
@Table(name = "news_info")
public class NewsBean {
    /**
     * The server id, stored as given (no auto id): the smallest one is the paging cursor.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "imageUrl")
    private String imageUrl;//图片路径
    @Column(name = "name")
    private String name;//标题
    @Column(name = "cretaeDate")
    private long cretaeDate;//时间
    @Column(name = "url")
    private String url;//链接
    private String content;//内容，接口不返回，不入库

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCretaeDate() {
        return cretaeDate;
    }

    public void setCretaeDate(long cretaeDate) {
        this.cretaeDate = cretaeDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }
}
