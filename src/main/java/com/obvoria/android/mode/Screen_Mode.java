/*
 * Holds one brand for filtering: its id, its name and a logo URL.
 */
package com.obvoria.android.mode;

/**
 * 筛选品牌
 */
public class Screen_Mode {
	private int brandId;
	private String name;
	private String logo_url;

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
}
