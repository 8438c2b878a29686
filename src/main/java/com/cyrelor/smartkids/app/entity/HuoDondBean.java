/*
 * A data holder for one activity post. It carries counters, big and small image paths, the area,
 * text fields, the points needed to join, and whether the user has joined. Every field has a
 * getter and a setter except areaId, which has only a setter. Nothing is validated or converted,
 * and values stay exactly as they were set.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

/**
 * One activity (huodong) post as listed and shown in detail.
 */
public class HuoDondBean implements Serializable {

	private long id;
	private int type;
	/**
	 * The field name is echoed in getReplays and setReplays, so renaming it means renaming both
	 * accessors and updating their callers.
	 */
	private long replays;
	private long readers;
	private String bigImage;
	private String smallImage;
	private int areaId;
	private String content;
	/**
	 * createDate is kept as text; it is not parsed here, so callers handle its format.
	 */
	private String createDate;
	private String note;
	private String title;
	/**
	 * A plain int with no lower bound enforced here, so a negative value is stored as given.
	 */
	private int integral;// 参加所需积分
	private int themeType;
	private int isJoinActivity;// 0 未参加

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getReplays() {
		return replays;
	}

	public void setReplays(long replays) {
		this.replays = replays;
	}

	public long getReaders() {
		return readers;
	}

	public void setReaders(long readers) {
		this.readers = readers;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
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

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getThemeType() {
		return themeType;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

	public int getIsJoinActivity() {
		return isJoinActivity;
	}

	public void setIsJoinActivity(int isJoinActivity) {
		this.isJoinActivity = isJoinActivity;
	}
}
