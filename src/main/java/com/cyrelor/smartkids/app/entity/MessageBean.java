/*
 * One system message, Serializable so it can travel in an Intent extra. type and newOrOld are
 * ints, while id, relationId and createDate stay text.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

/**
 * One system message; id holds the related object's id as text.
 */
public class MessageBean implements Serializable {

	/**
	 * id is a String, unlike the long ids of the other entities, so comparisons must use equals
	 * rather than ==.
	 */
	private String id;
	private int type;
	private int newOrOld;// 1 新消息
	private String title;
	private String createDate;
	private String content;
	/**
	 * relationId has a setter but no getter.
	 */
	private String relationId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNewOrOld() {
		return newOrOld;
	}

	public void setNewOrOld(int newOrOld) {
		this.newOrOld = newOrOld;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}
}
