/*
 * Serializable result of testing one game server: the area, server IP and game name, a flag set
 * through setIshas, and the ping, tracert and terminal test numbers. Nothing is computed here;
 * callers fill each field through its setter.
 */
package com.elvono.internet.bean;

import java.io.Serializable;

public class GamesResultBean implements Serializable {
	private String gameArea;
	private String serverIp;
	private String gameName;
	private boolean ishas;
	/**
	 * The numeric results default to 0 until set, so a 0 cannot tell an unset value from a
	 * measured zero.
	 */
	private double pingResult;//ping时间
	private double tracertResult;//追踪节点
	private int testResult;//终端测试结果
	public int getTestResult() {
		return testResult;
	}

	public void setTestResult(int testResult) {
		this.testResult = testResult;
	}

	public double getPingResult() {
		return pingResult;
	}
	public void setPingResult(double pingResult) {
		this.pingResult = pingResult;
	}
	public double getTracertResult() {
		return tracertResult;
	}
	public void setTracertResult(double tracertResult) {
		this.tracertResult = tracertResult;
	}
	
	
	/**
	 * Named ishas rather than isIshas; returns false until setIshas is called.
	 */
	public boolean ishas() {
		return ishas;
	}

	public void setIshas(boolean ishas) {
		this.ishas = ishas;
	}

	public String getGameArea() {
		return gameArea;
	}

	public void setGameArea(String gameArea) {
		this.gameArea = gameArea;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	

}
