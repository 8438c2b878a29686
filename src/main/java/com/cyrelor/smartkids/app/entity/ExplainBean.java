/*
 * Pairs a large and a small image path with an explanation text, each behind a getter and setter.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class ExplainBean implements Serializable{

	private String imageBigPath;
	/**
	 * YoujiAdapter appends this path to a fixed base URL to load row thumbnails.
	 */
	private String imageSmallPath;
	private String imageExplain;// 图片解释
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
	public String getImageExplain() {
		return imageExplain;
	}
	public void setImageExplain(String imageExplain) {
		this.imageExplain = imageExplain;
	}
}
