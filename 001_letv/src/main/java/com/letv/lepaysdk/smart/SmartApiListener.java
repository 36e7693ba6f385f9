package com.letv.lepaysdk.smart;

/**
 * smart接口请求的结果回调，在发起请求的线程（Looper）上回调
 */
public interface SmartApiListener {

    /**
     * 请求结束，成功和失败之后都会回调
     */
    void onRequestEnd();

    /**
     * 服务器返回200/201，content为返回的内容
     */
    void onSuccess(Object content);

    /**
     * 请求失败：网络异常、服务器错误状态或无网络
     */
    boolean onServerFailure(JSONBase jsonBase);
}
