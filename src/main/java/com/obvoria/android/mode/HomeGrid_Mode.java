/*
 * Home grid product whose id and imageUrl accessors are aliases for productId and cover, so both
 * names read and write the same fields.
 */
package com.obvoria.android.mode;

/**
 * 首页推荐商品（商品列表项，id即商品ID，imageUrl即封面）
 */
public class HomeGrid_Mode extends ProductList_Mode {

	public int getId() {
		return getProductId();
	}

	public void setId(int id) {
		setProductId(id);
	}

	public String getImageUrl() {
		return getCover();
	}

	public void setImageUrl(String imageUrl) {
		setCover(imageUrl);
	}
}
