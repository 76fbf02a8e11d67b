/*
 * Holds a message header and optional payload bytes: a magic number, a message id and length, and
 * four string fields. The two-argument constructor fills id and length, the three-argument one
 * adds content, and the seven-argument one sets every header field. Getters and setters expose
 * each field, and toString prints them all, with content shown as a byte list.
 */
package com.elvono.internet.utls;

import java.util.Arrays;

public class MytesterNettyMessageHead {

	/**
	 * Stays 0x12345678 unless the seven-argument constructor or setMagicNum replaces it. The two-
	 * and three-argument constructors keep this default.
	 */
	private int magicNum=0x12345678;// 4个字节长度

	private int msgId=0;//4个字节长度
	/**
	 * Stored as given, and nothing here checks it against the length of the content array.
	 */
	private int msgLength=0;//4个字节长度
	 
	private String priority = "";// 暂时没啥用处，可以统一给一个默认值
	private String msgSendSeq = "";//暂时不用
	private String webProbIdentify = "";//暂时不用
	private String requestIdentifyUsingInClient = "";//暂时不用

    /**
     * Only the three-argument constructor or setContent fills this. Otherwise it stays null, and
     * toString prints "null" for it.
     */
    private byte[] content;
    
	public MytesterNettyMessageHead(){}
    
    //head+context结构基本hearder
	public MytesterNettyMessageHead(int msgId,int msgLength){
		this.msgId=msgId;
		this.msgLength=msgLength;
	}
	
	//基本hearder
	public MytesterNettyMessageHead(int magicNum, int msgId, int msgLength, String priority, String msgSendSeq,
			String webProbIdentify, String requestIdentifyUsingInClient) {
		super();
		this.magicNum = magicNum;
		this.msgId = msgId;
		this.msgLength = msgLength;
		this.priority = priority;
		this.msgSendSeq = msgSendSeq;
		this.webProbIdentify = webProbIdentify;
		this.requestIdentifyUsingInClient = requestIdentifyUsingInClient;
	}

	//head+context结构
	public MytesterNettyMessageHead(int msgId, int msgLength, byte[] content){
		this.msgId=msgId;
		this.msgLength=msgLength;
		this.content= content;
	}
	
	public int getMagicNum() {
		return magicNum;
	}
	public void setMagicNum(int magicNum) {
		this.magicNum = magicNum;
	}
	 
	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public int getMsgLength() {
		return msgLength;
	}
	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}
	 
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getMsgSendSeq() {
		return msgSendSeq;
	}
	public void setMsgSendSeq(String msgSendSeq) {
		this.msgSendSeq = msgSendSeq;
	}
	public String getWebProbIdentify() {
		return webProbIdentify;
	}
	public void setWebProbIdentify(String webProbIdentify) {
		this.webProbIdentify = webProbIdentify;
	}
	public String getRequestIdentifyUsingInClient() {
		return requestIdentifyUsingInClient;
	}
	public void setRequestIdentifyUsingInClient(String requestIdentifyUsingInClient) {
		this.requestIdentifyUsingInClient = requestIdentifyUsingInClient;
	}
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}

	
	@Override
	public String toString() {
		return "MytesterNettyMessageHead [magicNum=" + magicNum + ", msgId=" + msgId + ", msgLength=" + msgLength
				+ ", priority=" + priority + ", msgSendSeq=" + msgSendSeq + ", webProbIdentify=" + webProbIdentify
				+ ", requestIdentifyUsingInClient=" + requestIdentifyUsingInClient + ", content="
				+ Arrays.toString(content) + "]";
	}
	
}
