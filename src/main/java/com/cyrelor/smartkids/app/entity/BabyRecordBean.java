/*
 * Holds one measurement record: an id, a time kept as text, weight, height, outing time and a
 * condition code, each read and written through plain getters and setters with no checks. It
 * implements Serializable with no serialVersionUID, so Java derives one from the class's members.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class BabyRecordBean implements Serializable {

	private long babyRecordId; //宝宝标识id
	private String recordTime; //记录时间
	private double weight; //宝宝体重
	private double height; //宝宝身高
	private double outTime; //宝宝外出总时间
	/**
	 * A bare int code; this class defines none of its values.
	 */
	private int condition; //宝宝情况
	
	public long getBabyRecordId() {
		return babyRecordId;
	}
	public void setBabyRecordId(long babyRecordId) {
		this.babyRecordId = babyRecordId;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public double getOutTime() {
		return outTime;
	}
	public void setOutTime(double outTime) {
		this.outTime = outTime;
	}
	public int getCondition() {
		return condition;
	}
	public void setCondition(int condition) {
		this.condition = condition;
	}
}
