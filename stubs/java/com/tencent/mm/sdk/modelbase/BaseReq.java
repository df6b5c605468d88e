package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class (the SDK cannot be had).
 */
public class BaseReq {
}
