/*
 * Represents one message: its id, a linked user id, the content, the author's nick and two header
 * image paths, a time, a reply count and a permissions code. Each field has a getter and setter
 * that assign and return it directly, with no validation. The reply count is stored as given and
 * is not computed from any reply list here.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class LiuYanBean implements Serializable {

	private long leaveWordId; //留言标识
	private long userIdRelation; //用户id的关联字段
	/**
	 * The field and its accessors are spelled leaveWorldContent; renaming it changes both the
	 * callers' method names and the class's serialized form.
	 */
	private String leaveWorldContent; //留言内容
	private String userHeaderBigImgPath; //用户头像大图
	private String userHeaderSmallImgPath; //用户头像缩略图
	private String userNick; //用户昵称
	private String createDate; //留言时间
	private long leaveWordReplies; //留言的回复条数
	/**
	 * A bare int; this class defines no meaning for its values.
	 */
	private int permissions;// 权限标识
	
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public long getLeaveWordId() {
		return leaveWordId;
	}
	public void setLeaveWordId(long leaveWordId) {
		this.leaveWordId = leaveWordId;
	}
	public String getLeaveWorldContent() {
		return leaveWorldContent;
	}
	public void setLeaveWorldContent(String leaveWorldContent) {
		this.leaveWorldContent = leaveWorldContent;
	}
	public long getLeaveWordReplies() {
		return leaveWordReplies;
	}
	public void setLeaveWordReplies(long leaveWordReplies) {
		this.leaveWordReplies = leaveWordReplies;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	public int getPermissions() {
		return permissions;
	}
	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}
	public String getUserHeaderBigImgPath() {
		return userHeaderBigImgPath;
	}
	public void setUserHeaderBigImgPath(String userHeaderBigImgPath) {
		this.userHeaderBigImgPath = userHeaderBigImgPath;
	}
	public String getUserHeaderSmallImgPath() {
		return userHeaderSmallImgPath;
	}
	public void setUserHeaderSmallImgPath(String userHeaderSmallImgPath) {
		this.userHeaderSmallImgPath = userHeaderSmallImgPath;
	}
	public long getUserIdRelation() {
		return userIdRelation;
	}
	public void setUserIdRelation(long userIdRelation) {
		this.userIdRelation = userIdRelation;
	}
}
