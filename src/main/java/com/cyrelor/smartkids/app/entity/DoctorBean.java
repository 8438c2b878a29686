/*
 * Carries one expert's profile: name and id, a reply count, text fields for introduction,
 * hospital, skill and work, and two image paths. Each getter returns its field and each setter
 * replaces it, with no validation or conversion. Strings start as null and numbers as 0 until set,
 * since no constructor fills them.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class DoctorBean implements Serializable{

	/**
	 * Kept as raw text; nothing here parses or formats it.
	 */
	private String createDate;//回复时间
	private String doctorName;//专家名字
	private long doctorId;//专家标识id
	private long helpNumbers;// 被回复数
	private String doctorContent;//专家简介
	/**
	 * Free text like the other profile strings, and null if never set.
	 */
	private String doctorHospital;
	private String doctorSkill;//擅长
	private String doctorWork;
	/**
	 * Only the paths are stored here; this class builds no URL from them.
	 */
	private String doctorBigImgPath;//专家的头像
	private String doctorSmallImgPath;//缩略图
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public long getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}
	public long getHelpNumbers() {
		return helpNumbers;
	}
	public void setHelpNumbers(long helpNumbers) {
		this.helpNumbers = helpNumbers;
	}
	public String getDoctorContent() {
		return doctorContent;
	}
	public void setDoctorContent(String doctorContent) {
		this.doctorContent = doctorContent;
	}
	public String getDoctorHospital() {
		return doctorHospital;
	}
	public void setDoctorHospital(String doctorHospital) {
		this.doctorHospital = doctorHospital;
	}
	public String getDoctorSkill() {
		return doctorSkill;
	}
	public void setDoctorSkill(String doctorSkill) {
		this.doctorSkill = doctorSkill;
	}
	public String getDoctorBigImgPath() {
		return doctorBigImgPath;
	}
	public void setDoctorBigImgPath(String doctorBigImgPath) {
		this.doctorBigImgPath = doctorBigImgPath;
	}
	public String getDoctorSmallImgPath() {
		return doctorSmallImgPath;
	}
	public void setDoctorSmallImgPath(String doctorSmallImgPath) {
		this.doctorSmallImgPath = doctorSmallImgPath;
	}
	public String getDoctorWork() {
		return doctorWork;
	}
	public void setDoctorWork(String doctorWork) {
		this.doctorWork = doctorWork;
	}
}
