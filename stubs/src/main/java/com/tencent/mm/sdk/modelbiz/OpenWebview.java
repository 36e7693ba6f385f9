/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbiz.OpenWebview (called members only):
 * asks WeChat to open a page (here: the WeChat pay contract-signing page) and answers when the
 * user comes back.
 */
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class OpenWebview {

    public static class Req extends BaseReq {

        public String url;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_WEBVIEW;
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_WEBVIEW;
        }
    }
}
