/*
 * Holds one product option: its id, display name, a selected flag and a stored length value, all
 * set by callers with no checks.
 */
package com.obvoria.android.mode;

/**
 * 商品规格选项
 */
public class SizeBean {
	private int productOptionId;
	private String name;
	private boolean nameIsSelect;
	/**
	 * Not derived from name; it holds whatever number a caller stores.
	 */
	private int nameLength;

	public int getProductOptionId() {
		return productOptionId;
	}

	public void setProductOptionId(int productOptionId) {
		this.productOptionId = productOptionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getNameIsSelect() {
		return nameIsSelect;
	}

	public void setNameIsSelect(boolean nameIsSelect) {
		this.nameIsSelect = nameIsSelect;
	}

	public int getNameLength() {
		return nameLength;
	}

	public void setNameLength(int nameLength) {
		this.nameLength = nameLength;
	}
}
