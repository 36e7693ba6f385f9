package com.letv.lepaysdk.smart;

/**
 * smart接口返回结果的基类，请求失败时交给SmartApiListener.onServerFailure
 */
public class JSONBase {
}
