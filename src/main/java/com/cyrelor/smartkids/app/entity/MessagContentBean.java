/*
 * Holds the content of one message with every field as a String, including ids, counts and dates.
 * Any numeric or date use therefore needs parsing by the caller. Unlike MessageBean, it is not
 * Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.cyrelor.smartkids.app.entity;

/**
 * Content of one message as read from the server; every field is kept as text.
 */
public class MessagContentBean {

	private String replays;
	private String bigImagePath;
	private String smallImagePath;
	/**
	 * chooseA, chooseB, type and applys have setters only; their values cannot be read back
	 * through this class.
	 */
	private String chooseA;
	private String chooseB;
	private String content;
	private String createDate;
	/**
	 * doctorId is text, so matching it against a numeric id needs a conversion first.
	 */
	private String doctorId;
	private String note;
	private String title;
	private String type;
	private String applys;
	/**
	 * state is free text with no fixed set of values defined here; its meaning is left to its
	 * readers.
	 */
	private String state;
	private String doctorName;

	public String getReplays() {
		return replays;
	}

	public void setReplays(String replays) {
		this.replays = replays;
	}

	public String getBigImagePath() {
		return bigImagePath;
	}

	public void setBigImagePath(String bigImagePath) {
		this.bigImagePath = bigImagePath;
	}

	public String getSmallImagePath() {
		return smallImagePath;
	}

	public void setSmallImagePath(String smallImagePath) {
		this.smallImagePath = smallImagePath;
	}

	public void setChooseA(String chooseA) {
		this.chooseA = chooseA;
	}

	public void setChooseB(String chooseB) {
		this.chooseB = chooseB;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setApplys(String applys) {
		this.applys = applys;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
}
