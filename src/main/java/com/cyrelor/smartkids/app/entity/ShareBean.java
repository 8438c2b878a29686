package com.cyrelor.smartkids.app.entity;

/**
 * What ShareDialog shares: title, text, link and image url.
 */
public class ShareBean {

	private String shareTitle;
	private String shareText;
	private String shareUrl;
	private String shareImageUrl;

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareText() {
		return shareText;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}
}
