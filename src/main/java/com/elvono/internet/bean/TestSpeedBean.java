/*
 * Maps one speed test record onto the xUtils table testspeed_info: id, download and upload speeds,
 * outside IP, address, time, month and wifi type. The @Column names, not the Java field names,
 * define the table columns, so renaming a name attribute changes the schema the database expects.
 */
package com.elvono.internet.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="testspeed_info") //在注解里声明表名称
public class TestSpeedBean implements Serializable{
	@Column(name="id",isId=true) 	//用isId属性 声明该字段为主键
	private int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Speeds are stored as long; this class attaches no unit to them.
	 */
	@Column(name="downspeed") //把该字段注解为数据库表里 名为"downspeed"的字段
	private long downspeed;
	public long getDownspeed() {
		return downspeed;
	}
	public void setDownspeed(long downspeed) {
		this.downspeed = downspeed;
	}


	@Column(name="upspeed")
	private long upspeed;
	public long getUpspeed() {
		return upspeed;
	}
	public void setUpspeed(long upspeed) {
		this.upspeed = upspeed;
	}

	@Column(name="outIp")
	private String outIp;
	public String getOutIp() {
		return outIp;
	}
	public void setOutIp(String outIp) {
		this.outIp = outIp;
	}

	@Column(name="adress")
	private String adress;
	public String getAdress() {
		return adress;
	}
	public void setAdress(String adress) {
		this.adress = adress;
	}
	/**
	 * time and timemonth are plain text columns; this class does not parse or check their format.
	 */
	@Column(name="time")
	private String time;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	@Column(name="timemonth")
	private String timemonth;
	public String getTimemonth() {
		return timemonth;
	}
	public void setTimemonth(String timemonth) {
		this.timemonth = timemonth;
	}

	@Column(name="wifitype")
	private String wifitype;

	public String getWifitype() {
		return wifitype;
	}

	public void setWifitype(String wifitype) {
		this.wifitype = wifitype;
	}


}
