/*
 * Gathers integer codes and lengths for a framed message protocol. These are the header and
 * command lengths, two direction markers, and start, in-progress and end codes for downloads and
 * uploads. A static initializer builds one long fixed string when the class loads, and getMessage
 * hands that same string to every caller.
 */
package com.elvono.internet.utls;

public class MyTesterNettyConfig {

	public static final int CMD_LENGTH=2;//消息类型数据长度
	public static final int HEAD_LENGTH=40;//消息头长度
	/**
	 * Both direction markers are negative, so they differ from every positive transfer code below.
	 */
	public static final int CONFIG_FROM_SERVER=-255;//消息来自服务器端
	public static final int CONFIG_FROM_CLIENT=-254;//消息来自客户端
 
	/**下载**/
	public static final int CONFIG_DOWNLOAD_START=65;//开始下载
	/**
	 * Download codes run 65 to 67 and upload codes run 49 to 51, each in start, in-progress, end
	 * order.
	 */
	public static final int CONFIG_DOWNLOADING=66;//下载中
	public static final int CONFIG_DOWNLOAD_END=67;//结束下载
	
	
	/**上传**/
	public static final int CONFIG_UPLOAD_START=49;//开始上传
	public static final int CONFIG_UPLOADING=50;//上传中
	public static final int CONFIG_UPLOAD_END=51;//结束上传
	/**
	 * Written once by the static block below and read only through getMessage.
	 */
	private static volatile String message = null;
	static{
		// Joins the fixed pieces into one string, in append order, when the class is first
		// initialized.
		StringBuffer buffer =new StringBuffer();
		buffer.append("hfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchs");
		buffer.append("jhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjj");
		buffer.append("jjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjj");
		buffer.append("jjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhd");
		buffer.append("jahjdsfdsffjkldshfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkld");
		buffer.append("shfkdshfjkdsjfhjkdsfhsjfhjsdbffnshfjdhfjshfsjchsjhjsjhjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjdsfhjhdjahjdsfdsffjkldshfkdshfjkdsjfh");
		buffer.append("adsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgH");
		buffer.append("sjsahdjsfhjsdfadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdfhjdadsdfsdgdgHsjsahdjsfhjsdf");
		buffer.append("adsdfsdgdgHhhhsjsahdjsfhjsdfhjdadsdfsddd");
		message=buffer.toString();
	}
	
	/**
	 * Returns the same shared string on every call, and it is never null once the class is
	 * initialized.
	 */
	public static String getMessage() {
		return message;
	}
	
	
}
