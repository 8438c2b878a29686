/*
 * Carries one hotel post as a Serializable object. It holds ids and type, coordinates as strings,
 * descriptive text, counters, price and rating fields, the stored flag, and lists of photos and
 * replies. There are six photo lists: jiuDianPhotoBeans and five themeType lists, each set and
 * read on its own. Several fields, such as address, chief and permission, have setters but no
 * getters.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One hotel post with its photos and replies.
 */
public class JiuDianBean implements Serializable {

	private long id;
	private int type;
	private String address;
	private long attention;
	private int babyStar;
	private int chief;
	private int days;
	private String endContext;
	private long helpExp;
	/**
	 * Latitude and longitude are strings, so any numeric use must parse them and cope with null or
	 * malformed text.
	 */
	private String latitude;
	private String longitude;
	private long loginTime;
	private String note;
	private int permission;
	private long popularity;
	private String startContext;
	private String title;
	private int urbanArea;
	private long userId;
	private String userImage;
	private String userName;
	/**
	 * browse, replys, attention and popularity are longs; no increment logic lives here, and
	 * callers set them whole.
	 */
	private long browse;
	private String content;
	private String createTime;
	private String evaluation;
	private String name;
	/**
	 * star is text while babyStar is an int. They are separate fields, and nothing converts one
	 * into the other.
	 */
	private String star;
	private String telephone;
	private int judge;
	/**
	 * price is a double, so sums or comparisons of amounts carry floating-point rounding.
	 */
	private double price;
	private long replys;
	private int storeUp;// 0 未收藏 1 已收藏
	/**
	 * Each list stays null until its setter is called, so readers must check before iterating.
	 */
	private List<JiuDianPhotoBean> jiuDianPhotoBeans;
	/**
	 * The five theme lists are independent of jiuDianPhotoBeans and of each other, so the same
	 * photo object may sit in several of them.
	 */
	private List<JiuDianPhotoBean> themeTypeOne;
	private List<JiuDianPhotoBean> themeTypeTwo;
	private List<JiuDianPhotoBean> themeTypeThree;
	private List<JiuDianPhotoBean> themeTypeFour;
	private List<JiuDianPhotoBean> themeTypeFive;
	/**
	 * OtherReplyBean is Serializable, so the reply list goes along when this bean is written.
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

	public void setAttention(long attention) {
		this.attention = attention;
	}

	public void setBabyStar(int babyStar) {
		this.babyStar = babyStar;
	}

	public void setChief(int chief) {
		this.chief = chief;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setEndContext(String endContext) {
		this.endContext = endContext;
	}

	public void setHelpExp(long helpExp) {
		this.helpExp = helpExp;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setPopularity(long popularity) {
		this.popularity = popularity;
	}

	public void setStartContext(String startContext) {
		this.startContext = startContext;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrbanArea(int urbanArea) {
		this.urbanArea = urbanArea;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getBrowse() {
		return browse;
	}

	public void setBrowse(long browse) {
		this.browse = browse;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getJudge() {
		return judge;
	}

	public void setJudge(int judge) {
		this.judge = judge;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getReplys() {
		return replys;
	}

	public void setReplys(long replys) {
		this.replys = replys;
	}

	public int getStoreUp() {
		return storeUp;
	}

	public void setStoreUp(int storeUp) {
		this.storeUp = storeUp;
	}

	public List<JiuDianPhotoBean> getJiuDianPhotoBeans() {
		return jiuDianPhotoBeans;
	}

	public void setJiuDianPhotoBeans(List<JiuDianPhotoBean> jiuDianPhotoBeans) {
		this.jiuDianPhotoBeans = jiuDianPhotoBeans;
	}

	public List<JiuDianPhotoBean> getThemeTypeOne() {
		return themeTypeOne;
	}

	/**
	 * Like every list setter here, this stores the caller's reference, not a copy; later changes
	 * to that list show through the getter.
	 */
	public void setThemeTypeOne(List<JiuDianPhotoBean> themeTypeOne) {
		this.themeTypeOne = themeTypeOne;
	}

	public List<JiuDianPhotoBean> getThemeTypeTwo() {
		return themeTypeTwo;
	}

	public void setThemeTypeTwo(List<JiuDianPhotoBean> themeTypeTwo) {
		this.themeTypeTwo = themeTypeTwo;
	}

	public List<JiuDianPhotoBean> getThemeTypeThree() {
		return themeTypeThree;
	}

	public void setThemeTypeThree(List<JiuDianPhotoBean> themeTypeThree) {
		this.themeTypeThree = themeTypeThree;
	}

	public List<JiuDianPhotoBean> getThemeTypeFour() {
		return themeTypeFour;
	}

	public void setThemeTypeFour(List<JiuDianPhotoBean> themeTypeFour) {
		this.themeTypeFour = themeTypeFour;
	}

	public List<JiuDianPhotoBean> getThemeTypeFive() {
		return themeTypeFive;
	}

	public void setThemeTypeFive(List<JiuDianPhotoBean> themeTypeFive) {
		this.themeTypeFive = themeTypeFive;
	}

	public List<OtherReplyBean> getOtherReplyBeans() {
		return otherReplyBeans;
	}

	public void setOtherReplyBeans(List<OtherReplyBean> otherReplyBeans) {
		this.otherReplyBeans = otherReplyBeans;
	}
}
