/*
 * Carries the fields of one frame: an int magic number, id and body length, four header strings
 * and the body bytes. The encoder writes these fields at fixed offsets, while the decoder builds
 * instances with only id, length and body. Decoded messages therefore keep the default magic
 * number and empty strings here, whatever the received header held.
 */
package zaltatra.server.netty.msg;

import java.util.Arrays;

public class MytesterNettyMessageHead {

	/**
	 * The default value written at offset 0 by the encoder unless a constructor or setter replaces
	 * it.
	 */
	private int magicNum = 0x12345678;
	
	private int msgId = 0x00;

	private int msgLength = 0x00;  //消息体长度
	
	/**
	 * The strings default to "" rather than null; in a frame they take 2, 2, 16 and 8 bytes, in
	 * field order.
	 */
	private String priority = "";
	
	private String msgSendSeq = "";
	
	private String webProbIdentify = "";
	
	private String requestIdentifyUsingInClient = "";
	
	/**
	 * Stays null unless set; the encoder treats null or empty content as a header-only frame.
	 */
	private byte[] content;

	public MytesterNettyMessageHead() {
	}
	
	/**
	 * Leaves content null, so the encoded frame has no body while its length field still carries
	 * msgLength.
	 */
	public MytesterNettyMessageHead(int msgId, int msgLength) {
		this.msgId = msgId;
		this.msgLength = msgLength;
	}
	
	public MytesterNettyMessageHead(int magicNum, int msgId, int msgLength, String priority, String msgSendSeq, String webProbIdentify, String requestIdentifyUsingInClient) {
		super();
		this.magicNum = magicNum;
		this.msgId = msgId;
		this.msgLength = msgLength;
		this.priority = priority;
		this.msgSendSeq = msgSendSeq;
		this.webProbIdentify = webProbIdentify;
		this.requestIdentifyUsingInClient = requestIdentifyUsingInClient;
	}
	
	/**
	 * The constructor the decoder uses; msgLength there is the body length it read, which matches
	 * data.length.
	 */
	public MytesterNettyMessageHead(int msgId, int msgLength, byte[] content) {
		super();
		this.msgId = msgId;
		this.msgLength = msgLength;
		this.content = content;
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

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for missing content and every byte otherwise, so a 64 KB
		// body produces a very long string.
		return "MytesterNettyMessageHead [magicNum=" + magicNum + ", msgId=" + msgId + ", msgLength=" + msgLength
				+ ", priority=" + priority + ", msgSendSeq=" + msgSendSeq + ", webProbIdentify=" + webProbIdentify
				+ ", requestIdentifyUsingInClient=" + requestIdentifyUsingInClient + ", content="
				+ Arrays.toString(content) + "]";
	}

}
