/*
 * Inherits NoticeBean's columns and accessors but maps to its own table; content has no @Column
 * and no setter.
 */
package com.elvono.internet.bean;

import org.xutils.db.annotation.Table;

/**
 * 首页资讯，缓存在表 news_info；字段同通知 NoticeBean，另有内容
 */
@Table(name = "news_info")
public class NewsBean extends NoticeBean {
    private String content;//内容，接口不返回，不入库

    public String getContent() {
        return content;
    }
}
