package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class: 0 paid, -1 error, -2 cancelled.
 */
public class BaseResp {
	public int errCode;
}
