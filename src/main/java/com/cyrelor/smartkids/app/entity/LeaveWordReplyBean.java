/*
 * Carries one reply to a message: the reply and message ids, the replier's id, nick and image, the
 * reply content and time, and a direction code. It also keeps a second copy of content, image and
 * nick in the other* fields. Getters and setters move values in and out unchanged and do not keep
 * those copies in step with the main fields. It is Serializable, so instances can travel through
 * Java serialization.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class LeaveWordReplyBean implements Serializable {

	private long replyId; //回复标识
	private long leaveWordId; //留言标识
	private String userImage; //回复人头像
	private long userId; //回复人id
	private String userNick; //回复人昵称
	private String replyContent; //回复内容
	private String otherReplyContent; //备份回复内容
	private String otherUserImage; //备份的回复人头像
	private String otherUserNick;//备份的回复人昵称
	/**
	 * Stored as text; no format is checked here.
	 */
	private String createDate; //回复时间
	/**
	 * Any int is accepted; this class names none of its values.
	 */
	private int direction; //方向
	
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public long getReplyId() {
		return replyId;
	}
	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}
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
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public long getLeaveWordId() {
		return leaveWordId;
	}
	public void setLeaveWordId(long leaveWordId) {
		this.leaveWordId = leaveWordId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUserImage() {
		return userImage;
	}
	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
}
