/*
 * Cart line: a product entry plus a cart id, a quantity, the chosen options as text and a checked
 * flag for selection. productName is an alias for the inherited name.
 */
package com.obvoria.android.mode;

/**
 * 购物车商品（商品列表项，productName即商品名）
 */
public class ShoppingList_Mode extends ProductList_Mode {
	private int cartId;
	/**
	 * 0 until set, and no range is enforced here.
	 */
	private int quantity;
	private String options;
	private boolean checked;

	public String getProductName() {
		return getName();
	}

	public void setProductName(String productName) {
		setName(productName);
	}

	public int getCartId() {
		return cartId;
	}

	public void setCartId(int cartId) {
		this.cartId = cartId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
