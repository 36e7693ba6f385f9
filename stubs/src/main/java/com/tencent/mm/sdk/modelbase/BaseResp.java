/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (called members only): the
 * base of every answer WeChat sends back to the app (to the app's wxapi entry activity).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public String errStr;

    /** the kind of request answered, one of ConstantsAPI.COMMAND_* */
    public abstract int getType();
}
