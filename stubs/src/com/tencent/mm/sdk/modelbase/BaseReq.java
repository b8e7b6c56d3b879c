package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for WeChat's SDK request base, which can't be had here.
 */
public abstract class BaseReq {
}
