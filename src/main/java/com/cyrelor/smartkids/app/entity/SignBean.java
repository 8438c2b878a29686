/*
 * Holds one signature entry: an id, its text, a time kept as text and an open flag stored as an
 * int.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class SignBean implements Serializable {

	/**
	 * A boxed Long, so it can be null; unboxing a null into a long throws NullPointerException.
	 */
	private Long feelId;
	private String context;
	private String signTime;
	private int isOpen;// 用户对应的签名是否公开

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public Long getFeelId() {
		return feelId;
	}

	public void setFeelId(Long feelId) {
		this.feelId = feelId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}
}
