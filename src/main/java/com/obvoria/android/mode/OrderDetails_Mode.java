/*
 * Plain mutable holder for one product line of an order: cover, product id, name, fee, quantity
 * and options. The fee is kept as a String, so any arithmetic on it needs parsing by the caller.
 * Fields stay null or zero until their setters are called.
 */
package com.obvoria.android.mode;

/**
 * 此类用于商品订单详情
 * 
 */
public class OrderDetails_Mode {
	/** 封面 **/
	private String cover;
	/** 商品ID **/
	private int productid;
	/** 商品名字 **/
	private String name;
	/** 价格 **/
	private String itemFee;
	/** 数量 **/
	private int itemQuantity;
	/** 商品属性 **/
	private String options;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItemFee() {
		return itemFee;
	}

	public void setItemFee(String itemFee) {
		this.itemFee = itemFee;
	}

	public int getItemQuantity() {
		return itemQuantity;
	}

	/**
	 * No range check, so zero or negative quantities are stored as given.
	 */
	public void setItemQuantity(int itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

}
