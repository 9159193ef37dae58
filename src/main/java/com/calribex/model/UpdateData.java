package com.calribex.model;

/** A newer app version offered by the platform: description, APK address and whether it is forced. */
public class UpdateData {

	private String content;
	private String url;
	/** 0: the user may skip the update; otherwise the app closes without it. */
	private int isforce;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsforce() {
		return isforce;
	}

	/**
	 * Any non-zero value forces the update, not only 1.
	 */
	public void setIsforce(int isforce) {
		this.isforce = isforce;
	}
}
