/*
 * Base product entry for the favourite, home grid and cart items: an id, a name, two prices kept
 * as strings, and a cover image URL. Subclasses add aliases that read and write these same fields.
 */
package com.obvoria.android.mode;

/**
 * 商品列表
 */
public class ProductList_Mode {
	private int productId;
	private String name;
	/**
	 * Prices are strings, so callers prepend the currency sign and nothing here parses them.
	 */
	private String sellPrice;
	private String marketPrice;
	private String cover;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
