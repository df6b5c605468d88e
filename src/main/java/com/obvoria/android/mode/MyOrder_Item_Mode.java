/*
 * Adds setProductId, which forwards to the inherited setProductid, so either spelling sets the
 * same value.
 */
package com.obvoria.android.mode;

/**
 * 订单商品（与订单详情商品相同）
 */
public class MyOrder_Item_Mode extends OrderDetails_Mode {

	public void setProductId(int productId) {
		setProductid(productId);
	}
}
