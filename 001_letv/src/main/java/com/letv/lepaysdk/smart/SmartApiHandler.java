package com.letv.lepaysdk.smart;

import android.os.Handler;
import android.os.Message;

/**
 * 把SmartApiUtils.callServerApi的结果交给SmartApiListener：what 0为成功（obj为返回内容），
 * 1网络异常，2服务器错误状态，3无网络；静默请求不回调失败
 */
public class SmartApiHandler extends Handler {

    private SmartApiListener mListener;
    private boolean mIsSilentRequest;

    public SmartApiHandler(SmartApiListener listener, boolean isSilentRequest) {
        mListener = listener;
        mIsSilentRequest = isSilentRequest;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 0 counts as success; every other value is handled as the same failure.
        if (msg.what == 0) {
            mListener.onSuccess(msg.obj);
        } else if (!mIsSilentRequest) {
            mListener.onServerFailure(new JSONBase());
        }
        // Runs after every message, so the listener gets exactly one onRequestEnd per result,
        // silent failures included.
        mListener.onRequestEnd();
    }
}
