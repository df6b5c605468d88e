/*
 * Favourite entry: a product list item plus the favourite record's own id and a checked flag for
 * multi-select. setId writes the product id, not favorId.
 */
package com.obvoria.android.mode;

/**
 * 我的收藏（商品列表项，id即商品ID）
 */
public class Collect extends ProductList_Mode {
	private int favorId;
	private boolean checked;

	public void setId(int id) {
		setProductId(id);
	}

	public int getFavorId() {
		return favorId;
	}

	public void setFavorId(int favorId) {
		this.favorId = favorId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
