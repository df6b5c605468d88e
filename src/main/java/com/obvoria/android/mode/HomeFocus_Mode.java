/*
 * Holds one home carousel slide: its cover image URL and the link set for Android.
 */
package com.obvoria.android.mode;

/**
 * 首页轮播广告
 */
public class HomeFocus_Mode {
	private String cover;
	private String androidUrl;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}
}
