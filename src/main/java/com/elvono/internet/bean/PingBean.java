/*
 * Holds one set of ping figures as text: target, delay, packet loss, average and lowest response
 * time, and an address. Unlike the other beans it is not Serializable, so it cannot be put into a
 * Bundle as a Serializable.
 */
package com.elvono.internet.bean;

public class PingBean {
	private String pingUrl;  //IP 或域名

	private String pingDelay;  //优化前延迟 ,改变后延迟

	private String pingPacketLoss;  //优化前丢包 ,改变后丢包

	private String pingResponeTime;  //平均响应时间

	private String pingDownTime;  //最低响应时间

	private String ipAdress;  //地址

	public String getIpAdress() {
		return ipAdress;
	}

	public void setIpAdress(String ipAdress) {
		this.ipAdress = ipAdress;
	}

	public String getPingUrl() {
		return pingUrl;
	}

	public void setPingUrl(String pingUrl) {
		this.pingUrl = pingUrl;
	}

	public String getPingDelay() {
		return pingDelay;
	}

	public void setPingDelay(String pingDelay) {
		this.pingDelay = pingDelay;
	}

	public String getPingPacketLoss() {
		return pingPacketLoss;
	}

	public void setPingPacketLoss(String pingPacketLoss) {
		this.pingPacketLoss = pingPacketLoss;
	}

	public String getPingResponeTime() {
		return pingResponeTime;
	}

	public void setPingResponeTime(String pingResponeTime) {
		this.pingResponeTime = pingResponeTime;
	}

	public String getPingDownTime() {
		return pingDownTime;
	}

	public void setPingDownTime(String pingDownTime) {
		this.pingDownTime = pingDownTime;
	}

	/**
	 * Lists all six fields for logging; a field that was never set prints as 'null', so with only
	 * pingDelay set to "20" the text starts PingBean{pingUrl='null', pingDelay='20'.
	 */
	@Override
	public String toString() {
		return "PingBean{" +
				"pingUrl='" + pingUrl + '\'' +
				", pingDelay='" + pingDelay + '\'' +
				", pingPacketLoss='" + pingPacketLoss + '\'' +
				", pingResponeTime='" + pingResponeTime + '\'' +
				", pingDownTime='" + pingDownTime + '\'' +
				", ipAdress='" + ipAdress + '\'' +
				'}';
	}
}
