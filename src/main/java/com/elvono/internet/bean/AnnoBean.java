package com.elvono.internet.bean;

import org.xutils.db.annotation.Table;

/**
 * 消息-公告（type 2），缓存在表 anno_info；字段同通知 NoticeBean
 */
@Table(name = "anno_info")
public class AnnoBean extends NoticeBean {
}
