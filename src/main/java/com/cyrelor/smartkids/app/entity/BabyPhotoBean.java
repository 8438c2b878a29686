package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

/**
 * One photo of a baby; the paths are stored as given, with no host prefix.
 */
public class BabyPhotoBean implements Serializable {

	private long babyPhotoId;
	private String bigImagePath;
	private String smallImagePath;

	public void setBabyPhotoId(long babyPhotoId) {
		this.babyPhotoId = babyPhotoId;
	}

	public String getBigImagePath() {
		return bigImagePath;
	}

	public void setBigImagePath(String bigImagePath) {
		this.bigImagePath = bigImagePath;
	}

	public void setSmallImagePath(String smallImagePath) {
		this.smallImagePath = smallImagePath;
	}
}
