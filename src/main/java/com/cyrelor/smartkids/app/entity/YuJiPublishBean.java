/*
 * Plain holder for the values of a note being composed: each setter stores its argument as given
 * and each getter returns it, with no checks or conversion. Fields never set read as null or zero.
 */
package com.cyrelor.smartkids.app.entity;

import java.util.List;

/**
 * A travel note being written in YouJiEditActivity, before it is sent.
 */
public class YuJiPublishBean {

	private String title;
	private String startContext;
	private int type;
	private double pay;// 人均花费，发送时作为 price
	private int days;
	private String endContext;
	private List<ExplainBean> explainBeans;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartContext() {
		return startContext;
	}

	public void setStartContext(String startContext) {
		this.startContext = startContext;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getPay() {
		return pay;
	}

	public void setPay(double pay) {
		this.pay = pay;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getEndContext() {
		return endContext;
	}

	public void setEndContext(String endContext) {
		this.endContext = endContext;
	}

	public List<ExplainBean> getExplainBeans() {
		return explainBeans;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through getExplainBeans.
	 */
	public void setExplainBeans(List<ExplainBean> explainBeans) {
		this.explainBeans = explainBeans;
	}
}
