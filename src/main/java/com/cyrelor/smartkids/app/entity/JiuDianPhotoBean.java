/*
 * Holds a large and a small image path and an int theme type for one photo, through plain getters
 * and setters.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class JiuDianPhotoBean implements Serializable {

	private String imageBigPath;
	private String imageSmallPath;
	/**
	 * The class gives no list of valid theme values; any int is stored.
	 */
	private int themeType;// 主题类型
	public int getThemeType() {
		return themeType;
	}
	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}
	public String getImageBigPath() {
		return imageBigPath;
	}
	public void setImageBigPath(String imageBigPath) {
		this.imageBigPath = imageBigPath;
	}
	public String getImageSmallPath() {
		return imageSmallPath;
	}
	public void setImageSmallPath(String imageSmallPath) {
		this.imageSmallPath = imageSmallPath;
	}
}
