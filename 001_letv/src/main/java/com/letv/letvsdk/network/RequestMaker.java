/*
 * Builds request descriptions for the coupon and message endpoints without sending anything. Each
 * factory method fills a new parameter map with the caller's values plus the SDK version under
 * sdkvn. It then uses IRequest.Builder to fix GET over HTTP, one endpoint from UrlSet, a retry
 * number of 1, a Gson type for IResponse of the expected model and a new Object as tag. Only the
 * two notice requests turn custom rules off. The returned request fits HttpRequestManager.start
 * together with a matching listener.
 */
package com.letv.letvsdk.network;

import com.google.gson.reflect.TypeToken;
import com.letv.letvsdk.LetvSDK;
import com.letv.letvsdk.datamodel.CouponDataModel;
import com.letv.letvsdk.datamodel.CouponNotifyDataModel;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.datamodel.MessageListModel;
import com.letv.letvsdk.datamodel.MessageNewModel;
import com.letv.letvsdk.datamodel.MessageNoticeModel;

import java.util.HashMap;
import java.util.Map;

public class RequestMaker {
    private RequestMaker() {}

    private static RequestMaker requestMaker = null;

    /**
     * Lazily creates the single instance; synchronized so that two threads making the first call
     * at the same time cannot build two instances.
     */
    public synchronized static RequestMaker getInstance() {
        if (requestMaker == null) {
            requestMaker = new RequestMaker();
        }
        return requestMaker;
    }

    /**
     * Targets URL_COUPON_LOGIN with the user and app IDs; the response type is IResponse of
     * CouponNotifyDataModel.
     */
    public IRequest<CouponNotifyDataModel> getLoginCouponRequest(String userid, String appid) {
        // A new map per call, so requests built by separate calls never share one parameter map.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        // Every factory in this class adds sdkvn, so each request carries the SDK version name.
        paramsMap.put("sdkvn", LetvSDK.LETVSDK_VERSION_NAME);

        IRequest<CouponNotifyDataModel> request = new IRequest.Builder<CouponNotifyDataModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_COUPON_LOGIN)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<CouponNotifyDataModel>>(){}.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();

        return request;
    }

    /**
     * Same parameters, model and settings as the login coupon request; only the URL_COUPON_PAY
     * endpoint differs.
     */
    public IRequest<CouponNotifyDataModel> getPayCouponRequest(String userid, String appid) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("sdkvn", LetvSDK.LETVSDK_VERSION_NAME);

        IRequest<CouponNotifyDataModel> request = new IRequest.Builder<CouponNotifyDataModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_COUPON_PAY)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<CouponNotifyDataModel>>(){}.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();

        return request;
    }

    /**
     * lastPage is sent as page and count as size, both as decimal strings, so count 10 and
     * lastPage 2 send size=10 and page=2; status goes out unchanged and no value is range-checked.
     */
    public IRequest<CouponDataModel> getCouponQueryRequest(String userid, String appid, String status, int count, int lastPage) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("page", String.valueOf(lastPage));
        paramsMap.put("size", String.valueOf(count));
        paramsMap.put("appId", appid);
        paramsMap.put("status", status);
        paramsMap.put("sdkvn", LetvSDK.LETVSDK_VERSION_NAME);

        IRequest<CouponDataModel> request = new IRequest.Builder<CouponDataModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_COUPON_QUERY)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<CouponDataModel>>(){}.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();

        return request;
    }

    /**
     * timeStamp is sent exactly as given, with no parsing or checks, and the response is read as
     * MessageNewModel.
     */
    public IRequest<MessageNewModel> getMessageNewRequest(String userid, String appid, String timeStamp) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("timeStamp", timeStamp);
        paramsMap.put("sdkvn", LetvSDK.LETVSDK_VERSION_NAME);

        IRequest<MessageNewModel> request = new IRequest.Builder<MessageNewModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_NEW)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageNewModel>>(){}.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();

        return request;
    }

    /**
     * 获取公告接口
     */
    public IRequest<MessageNoticeModel> getMessageNoticeRequest(String packagename, String appid, String versioncode) {
        // Unlike the user-bound requests, this one carries no user ID, only the app ID, package
        // name and version code.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", appid);
        paramsMap.put("packagename", packagename);
        paramsMap.put("versioncode", versioncode);
        paramsMap.put("sdkvn", LetvSDK.LETVSDK_VERSION_NAME);

        IRequest<MessageNoticeModel> request = new IRequest.Builder<MessageNoticeModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_NOTICE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageNoticeModel>>(){}.getType())
                .setUseCustomRules(false)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();

        return request;
    }

    /**
     * 获取退出公告接口
     */
    public IRequest<MessageNoticeModel> getMessageQuitNoticeRequest(String packagename, String appid, String versioncode) {
        // Same parameters, model and settings as the notice request; only the
        // URL_MESSAGE_QUIT_NOTICE endpoint differs.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", appid);
        paramsMap.put("packagename", packagename);
        paramsMap.put("versioncode", versioncode);
        paramsMap.put("sdkvn", LetvSDK.LETVSDK_VERSION_NAME);

        IRequest<MessageNoticeModel> request = new IRequest.Builder<MessageNoticeModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_QUIT_NOTICE)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageNoticeModel>>(){}.getType())
                .setUseCustomRules(false)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();

        return request;
    }

    /**
     * page and size are sent as given, so page 1 and size 20 become page=1 and size=20; negative
     * or zero values are not rejected.
     */
    public IRequest<MessageListModel> getMessageListRequest(String userid, String appid, int page, int size) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("size", String.valueOf(size));
        paramsMap.put("sdkvn", LetvSDK.LETVSDK_VERSION_NAME);

        IRequest<MessageListModel> request = new IRequest.Builder<MessageListModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_LIST)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<MessageListModel>>(){}.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();

        return request;
    }

    /**
     * Fetches a single message by id; the response is read as DetailDataModel rather than one of
     * the message models.
     */
    public IRequest<DetailDataModel> getMessageDetailRequest(String userid, String appid, String id) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("letvUserId", userid);
        paramsMap.put("appId", appid);
        paramsMap.put("id", id);
        paramsMap.put("sdkvn", LetvSDK.LETVSDK_VERSION_NAME);

        IRequest<DetailDataModel> request = new IRequest.Builder<DetailDataModel>()
                .setRequestMethod(IRequest.RequestMethod.GET)
                .setRequestProtocol(IRequest.RequestProtocol.HTTP)
                .setUrlString(UrlSet.URL_MESSAGE_DETAIL)
                .setRetryNumber(1)
                .setModelType(new TypeToken<IResponse<DetailDataModel>>(){}.getType())
                .setUseCustomRules(true)
                .setParamsMap(paramsMap)
                .setTag(new Object())
                .create();

        return request;
    }
}
