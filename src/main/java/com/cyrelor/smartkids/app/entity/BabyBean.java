/*
 * Holds one baby's profile fields together with its photo list and growth records. Because it is
 * Serializable, a whole baby can be put into an Intent extra; BabyPhotoPlayActivity reads it back
 * from "bean".
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One baby with its photos and growth records. Serializable, so every BabyPhotoBean and
 * BabyRecordBean it holds is written with it.
 */
public class BabyBean implements Serializable {

	private long babyId;
	private String babyNick;
	private int babySex;// 1 男 2 女
	private String birthday;// yyyy-MM-dd
	private String imgPath;// 本地图片路径
	private String note;
	/**
	 * note and userId have setters but no getters, yet they are still written whenever the bean is
	 * serialized.
	 */
	private long userId;
	/**
	 * May be null. BabyPhotoPlayActivity checks it before copying it into its own list.
	 */
	private List<BabyPhotoBean> babyPhotoBeans;
	/**
	 * A single record kept beside the babyRecordBeans list. The two are set independently, and
	 * nothing here keeps them in step.
	 */
	private BabyRecordBean babyRecordBean;
	private List<BabyRecordBean> babyRecordBeans;

	public long getBabyId() {
		return babyId;
	}

	public void setBabyId(long babyId) {
		this.babyId = babyId;
	}

	public String getBabyNick() {
		return babyNick;
	}

	public void setBabyNick(String babyNick) {
		this.babyNick = babyNick;
	}

	public int getBabySex() {
		return babySex;
	}

	public void setBabySex(int babySex) {
		this.babySex = babySex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public List<BabyPhotoBean> getBabyPhotoBeans() {
		return babyPhotoBeans;
	}

	public void setBabyPhotoBeans(List<BabyPhotoBean> babyPhotoBeans) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list show
		// through the getter.
		this.babyPhotoBeans = babyPhotoBeans;
	}

	public BabyRecordBean getBabyRecordBean() {
		return babyRecordBean;
	}

	public void setBabyRecordBean(BabyRecordBean babyRecordBean) {
		this.babyRecordBean = babyRecordBean;
	}

	public List<BabyRecordBean> getBabyRecordBeans() {
		return babyRecordBeans;
	}

	public void setBabyRecordBeans(List<BabyRecordBean> babyRecordBeans) {
		this.babyRecordBeans = babyRecordBeans;
	}
}
