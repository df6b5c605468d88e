/*
 * Holds one order for the order list: its id and number, payment type, total, status, creation
 * date and the list of its product items.
 */
package com.obvoria.android.mode;

import java.util.List;

/**
 * 我的订单
 */
public class MyOrder_Mode {
	private int orderId;
	private String orderNo;
	private int payType;
	/**
	 * Kept as a string, so no rounding or arithmetic happens in this class.
	 */
	private String totalFee;
	/**
	 * Raw status number; turning it into text is left to callers.
	 */
	private int status;
	private String createDate;
	/**
	 * Null until setMode is called.
	 */
	private List<MyOrder_Item_Mode> mode;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public List<MyOrder_Item_Mode> getMode() {
		return mode;
	}

	public void setMode(List<MyOrder_Item_Mode> mode) {
		this.mode = mode;
	}
}
