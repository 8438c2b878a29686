/*
 * Describes one reply in a help thread. It holds the reply's own id and order number, the id of
 * the question it belongs to, and the replier's nick, header images and content. It also holds a
 * reply type code and time, plus a second set of nick, image, content and image fields for the
 * other party. Getters and setters copy each value in or out unchanged. It is Serializable, so
 * instances can be passed by Java serialization.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class HelpEachReplyBean implements Serializable {

	private long id;//回复的标识
	private long orderNumber;//序列号
	private String nick;//用户的名字
	private String replyContent;// 用户的回复内容
	private long helpEachId;//问题的标识
	private String createDate;//回复的时间
	/**
	 * An int code whose values are not defined in this class.
	 */
	private int replyType;//回复类型
	/**
	 * headerImgPath and headerBigImgPath are separate fields; setting one leaves the other as it
	 * was.
	 */
	private String headerImgPath;//头像
	private String headerBigImgPath;//头像
	private String otherUserImage;//对方头像
	private String otherUserNick;//对方昵称
	private String otherReplyContent;//对方回复内容
	/**
	 * Like the other other-party fields, it is set independently of the replier's own fields.
	 */
	private String otherReplyImage;
	
	public String getOtherReplyContent() {
		return otherReplyContent;
	}
	public void setOtherReplyContent(String otherReplyContent) {
		this.otherReplyContent = otherReplyContent;
	}
	public String getOtherUserImage() {
		return otherUserImage;
	}
	public void setOtherUserImage(String otherUserImage) {
		this.otherUserImage = otherUserImage;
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
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getHeaderBigImgPath() {
		return headerBigImgPath;
	}
	public void setHeaderBigImgPath(String headerBigImgPath) {
		this.headerBigImgPath = headerBigImgPath;
	}
	public String getHeaderImgPath() {
		return headerImgPath;
	}
	public void setHeaderImgPath(String headerImgPath) {
		this.headerImgPath = headerImgPath;
	}
	public long getHelpEachId() {
		return helpEachId;
	}
	public void setHelpEachId(long helpEachId) {
		this.helpEachId = helpEachId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public int getReplyType() {
		return replyType;
	}
	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}
	public long getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(long orderNumber) {
		this.orderNumber = orderNumber;
	}
}
