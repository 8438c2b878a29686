/*
 * Carries one travel note post as a Serializable object. It holds ids, type, text fields, user
 * details, counters, a price, the stored flag, and lists of explanations and replies. address,
 * evaluation, name, popularity, replyId, star, telephone and urbanArea have setters only. All
 * other fields have a getter and a setter that store and return values unchanged.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One travel note (youji) post with its pictures and replies.
 */
public class YouJiBean implements Serializable {

	private long id;
	private int type;
	private String address;
	private String evaluation;
	private String name;
	private long popularity;
	/**
	 * replyId has no getter; it is kept apart from the replies in otherReplyBeans.
	 */
	private long replyId;
	private String star;
	private String telephone;
	private int urbanArea;
	private long attention;// 0 未关注 1 已关注
	/**
	 * browse and replys are longs set whole by callers; nothing here increments them.
	 */
	private long browse;
	private long replys;
	private String createTime;
	private String endContext;
	private String note;
	private String startContext;
	private String title;
	private String userImage;
	private String userName;
	/**
	 * days is an int and helpExp and loginTime are longs; their units are not defined in this
	 * class.
	 */
	private int days;
	private long helpExp;
	private long loginTime;
	private long userId;
	private int judge;
	private int permission;
	/**
	 * price is a double, so amounts carry floating-point rounding.
	 */
	private double price;
	private int storeUp;
	/**
	 * Each ExplainBean must itself be Serializable, or writing this bean throws
	 * NotSerializableException.
	 */
	private List<ExplainBean> explainBeans;
	/**
	 * Both lists stay null until set, so readers must check before iterating.
	 */
	private List<OtherReplyBean> otherReplyBeans;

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

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPopularity(long popularity) {
		this.popularity = popularity;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setUrbanArea(int urbanArea) {
		this.urbanArea = urbanArea;
	}

	public long getAttention() {
		return attention;
	}

	public void setAttention(long attention) {
		this.attention = attention;
	}

	public long getBrowse() {
		return browse;
	}

	public void setBrowse(long browse) {
		this.browse = browse;
	}

	public long getReplys() {
		return replys;
	}

	public void setReplys(long replys) {
		this.replys = replys;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEndContext() {
		return endContext;
	}

	public void setEndContext(String endContext) {
		this.endContext = endContext;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getStartContext() {
		return startContext;
	}

	public void setStartContext(String startContext) {
		this.startContext = startContext;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public long getHelpExp() {
		return helpExp;
	}

	public void setHelpExp(long helpExp) {
		this.helpExp = helpExp;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getJudge() {
		return judge;
	}

	public void setJudge(int judge) {
		this.judge = judge;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getStoreUp() {
		return storeUp;
	}

	public void setStoreUp(int storeUp) {
		this.storeUp = storeUp;
	}

	public List<ExplainBean> getExplainBeans() {
		return explainBeans;
	}

	/**
	 * Stores the caller's list reference, not a copy; later changes to that list show through the
	 * getter.
	 */
	public void setExplainBeans(List<ExplainBean> explainBeans) {
		this.explainBeans = explainBeans;
	}

	public List<OtherReplyBean> getOtherReplyBeans() {
		return otherReplyBeans;
	}

	public void setOtherReplyBeans(List<OtherReplyBean> otherReplyBeans) {
		this.otherReplyBeans = otherReplyBeans;
	}
}
