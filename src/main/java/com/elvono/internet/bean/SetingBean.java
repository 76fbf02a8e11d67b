/*
 * Serializable item holding an id, a size and a money value as strings, and a selected flag that
 * stays false until setChoose is called.
 */
package com.elvono.internet.bean;

import java.io.Serializable;

public class SetingBean implements Serializable {
	private int id;
	private String mSize;
	private String mMoney;
	private boolean isChoose;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getmSize() {
		return mSize;
	}
	public void setmSize(String mSize) {
		this.mSize = mSize;
	}
	
	
	public String getmMoney() {
		return mMoney;
	}
	public void setmMoney(String mMoney) {
		this.mMoney = mMoney;
	}
	public boolean isChoose() {
		return isChoose;
	}
	public void setChoose(boolean choose) {
		isChoose = choose;
	}
	
}
