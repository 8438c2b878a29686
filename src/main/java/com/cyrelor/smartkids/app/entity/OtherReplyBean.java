/*
 * One reply under a post. It pairs the replier's nick, image, content and reply image with the
 * other user's nick, image, reply image and content, plus ids, a direction flag and a date. Being
 * Serializable lets whole lists of replies travel inside JiuDianBean and YouJiBean.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

/**
 * One reply under a post, with the reply it answers (the other user's).
 */
public class OtherReplyBean implements Serializable {

	private long id;
	/**
	 * replyId is a separate value from id; this class does not link or check the two.
	 */
	private long replyId;
	private long userId;
	/**
	 * direction is an int with no values defined here. It, userId, otherUserImage and
	 * smallReplyImage have setters only.
	 */
	private int direction;
	private String userNick;
	private String userImage;
	/**
	 * replyImage and smallReplyImage are stored independently, so setting one does not fill the
	 * other.
	 */
	private String replyImage;
	private String replyContent;
	private String otherUserNick;
	private String otherReplyImage;
	private String otherReplyContent;
	/**
	 * createDate is stored as given, without parsing.
	 */
	private String createDate;
	private String otherUserImage;
	private String smallReplyImage;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getReplyId() {
		return replyId;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getReplyImage() {
		return replyImage;
	}

	public void setReplyImage(String replyImage) {
		this.replyImage = replyImage;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getOtherUserNick() {
		return otherUserNick;
	}

	public void setOtherUserNick(String otherUserNick) {
		this.otherUserNick = otherUserNick;
	}

	public String getOtherReplyImage() {
		return otherReplyImage;
	}

	public void setOtherReplyImage(String otherReplyImage) {
		this.otherReplyImage = otherReplyImage;
	}

	public String getOtherReplyContent() {
		return otherReplyContent;
	}

	public void setOtherReplyContent(String otherReplyContent) {
		this.otherReplyContent = otherReplyContent;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setOtherUserImage(String otherUserImage) {
		this.otherUserImage = otherUserImage;
	}

	public void setSmallReplyImage(String smallReplyImage) {
		this.smallReplyImage = smallReplyImage;
	}
}
