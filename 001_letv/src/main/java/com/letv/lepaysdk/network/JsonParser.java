/*
 * Converts response JSON text into TradeInfo with its Paymodes list, ResultStatus, CallbackContent
 * and CouponResult objects, through six static methods that share only constants. Most fields
 * follow one pattern: optString probes the key and yields "" when the key is absent or empty, and
 * only then does getString or getInt read the value, so optional keys leave the model's defaults.
 * Keys read without that probe are required, and a missing one throws JSONException to the caller,
 * as does a non-numeric value read with getInt. getMessage alone turns a parse failure into an
 * empty result.
 */
package com.letv.lepaysdk.network;

import com.letv.lepaysdk.model.BankInfo;
import com.letv.lepaysdk.model.CallbackContent;
import com.letv.lepaysdk.model.CouponInfo;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.utils.LOG;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : Json解析
 */
public class JsonParser {
    private static final String TAG = "CommonJsonParser";
    private static final boolean DEBUG = true;


    /**
     * Never throws for bad JSON. '{"message":"ok"}' gives "ok", while text that is not a JSON
     * object, or an object without the key, gives "" after the stack trace is printed.
     */
    public static String getMessage(String jsonString) {
        String message = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            message = jsonObject.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * @Description 返回TradeInfo
     */
    public static TradeInfo getTradeInfo(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // Read with getString, so a response without "status" throws before any TradeInfo is
        // built. Any value other than exactly "success" returns a TradeInfo holding only status
        // and message.
        String status = jsonObject.getString("status");

        TradeInfo tradeInfo = new TradeInfo();
        tradeInfo.setStatus(jsonObject.optString("status"));
        tradeInfo.setMessage(jsonObject.optString("message"));
        if (REPONSE_STATUS_SUCCESS.equals(status)) {
            // In the success branch, access_token, merchant_no, out_trade_no and price are
            // required; a missing one throws and discards the whole result, while the optString
            // fields below default to "".
            tradeInfo.setAccess_token(jsonObject.getString("access_token"));
            tradeInfo.setMerchant_no(jsonObject.getString("merchant_no"));
            tradeInfo.setTradeNo(jsonObject.getString("out_trade_no"));
            tradeInfo.setPrice(jsonObject.getString("price"));
            tradeInfo.setProduct_name(jsonObject.optString("product_name"));
            tradeInfo.setProduct_desc(jsonObject.optString("product_desc"));
            String productImageList = jsonObject.optString("product_urls");
            if (productImageList != null && !"".equals(productImageList)) {
                // Splitting "a.png,b.png" gives two URLs. An absent or empty key sets none.
                String[] imageList = productImageList.split(",");
                tradeInfo.setProduct_urls(imageList);
            }
            tradeInfo.setAes_key(jsonObject.optString("aes_key"));
            tradeInfo.setpaymode_none_msg(jsonObject.optString("paymode_none_msg"));

            // A success response must carry a "paymodes" array or getJSONArray throws. An empty
            // array is only logged and still yields an empty list, not null.
            JSONArray paymodesArray = jsonObject.getJSONArray("paymodes");
            if (paymodesArray.length() == 0) {
                LOG.logI("No Pay Paymodes!");
            }
            List<Paymodes> paymodesList = new ArrayList<>();
            for (int i = 0; i < paymodesArray.length(); i++) {
                JSONObject paymode = paymodesArray.getJSONObject(i);
                Paymodes paymodes = new Paymodes();
                // Per entry, icon, id, code, name and type are required, so one entry missing any
                // of them fails the whole parse. Only the paymode_* fields are filled; cashier
                // fields such as pay_type are not set here.
                paymodes.setPaymode_icon(paymode.getString("paymode_icon"));
                paymodes.setPaymode_id(paymode.getString("paymode_id"));
                paymodes.setPaymode_code(paymode.getString("paymode_code"));
                paymodes.setPaymode_name(paymode.getString("paymode_name"));
                paymodes.setPaymode_type(paymode.getString("paymode_type"));
                paymodes.setPaymode_desc(paymode.optString("paymode_desc"));
                paymodes.setPaymode_promote_message(paymode.optString("paymode_promote_message"));
                paymodes.setPaymode_account_id(paymode.optString("paymode_account_id"));
                paymodes.setpaymode_account_bind_id(paymode.optString("paymode_account_bind_id"));
                paymodes.setPaymode_is_display(paymode.optString("paymode_is_display"));
                paymodesList.add(paymodes);
            }
            tradeInfo.setPaymodes(paymodesList);
        }
        return tradeInfo;
    }

    /**
     * @Description 返回JSON中代码、描述
     */
    public static ResultStatus getResultStatus(String jsonString) throws JSONException {
        // Each key is copied only when optString gives a non-empty value, so an absent key leaves
        // the ResultStatus default in place instead of storing "".
        JSONObject jsonObject = new JSONObject(jsonString);
        ResultStatus resultStatus = new ResultStatus();
        if (!"".equals(jsonObject.optString("status"))) {
            // setStatus also derives statusInt, so a response without status leaves statusInt at
            // 0.
            resultStatus.setStatus(jsonObject.getString("status"));
        }
        if (!"".equals(jsonObject.optString("message"))) {
            resultStatus.setMessage(jsonObject.getString("message"));
        }
        if (!"".equals(jsonObject.optString("message_desc"))) {
            resultStatus.setMessagedesc(jsonObject.getString("message_desc"));
        }
        if (!"".equals(jsonObject.optString("trade_seq"))) {
            resultStatus.setTradeSeq(jsonObject.getString("trade_seq"));
        }
        if (!"".equals(jsonObject.optString("pay_content"))) {
            resultStatus.setPayContent(jsonObject.getString("pay_content"));
        }
        if (!"".equals(jsonObject.optString("callback_content"))) {
            resultStatus.setCallbackContent(jsonObject.getString("callback_content"));
        }
        if (!"".equals(jsonObject.optString("query_order_url"))) {
            resultStatus.setQuery_order_url(jsonObject.getString("query_order_url"));
        }
        if (!"".equals(jsonObject.optString("sms_content"))) {
            resultStatus.setSmsContent(jsonObject.getString("sms_content"));
        }
        if (!"".equals(jsonObject.optString("creditcard_token"))) {
            resultStatus.setCreditcardToken(jsonObject.getString("creditcard_token"));
        }

        // optString only checks presence and getInt does the conversion: 3 or "3" gives 3, while
        // "abc" throws JSONException out of the method.
        if (!"".equals(jsonObject.optString("retry_times"))) {
            resultStatus.setRetryTimes(jsonObject.getInt("retry_times"));
        }
        if (!"".equals(jsonObject.optString("bank_name"))) {
            resultStatus.setBankName(jsonObject.getString("bank_name"));
        }
        if (!"".equals(jsonObject.optString("is_valid"))) {
            resultStatus.setIsValid(jsonObject.getString("is_valid"));

        }
        // A JSONException from this read is caught, and the same key is then tried for resultStr
        // instead of result.
        try {
            if (!"".equals(jsonObject.optString("result"))) {
                resultStatus.setResult(jsonObject.getString("result"));
            }
        } catch (JSONException e) {
            if (!"".equals(jsonObject.optString("result"))) {
                resultStatus.setResultStr(jsonObject.getString("result"));
            }
        }

        if (!"".equals(jsonObject.optString("mobile"))) {
            resultStatus.setMobile(jsonObject.getString("mobile"));
        }
        // optJSONArray returns null when "banks" is missing or not an array, and in that case
        // bankInfoList is left unset.
        if (jsonObject.optJSONArray("banks") != null) {
            JSONArray bankListArray = jsonObject.getJSONArray("banks");
            List<BankInfo> bankInfoList = new ArrayList<>();
            for (int i = 0; i < bankListArray.length(); i++) {
                // getJSONObject throws if an element of the array is not an object, which aborts
                // the whole parse.
                JSONObject bank = bankListArray.getJSONObject(i);
                BankInfo bankInfo = new BankInfo();
                bankInfo.setBankCode(bank.optString("bank_code"));
                bankInfo.setBankName(bank.optString("bank_name"));
                bankInfo.setCardNumber(bank.optString("card_number"));
                bankInfo.setBankIcon(bank.optString("bank_icon"));
                // card_number and bank_icon were already set above through optString, and these
                // blocks log and set the same non-empty value again. channel_code is set only
                // here, so it is left unset when empty.
                if (!"".equals(bank.optString("channel_code"))) {
                    LOG.logI("paymode_code" + bank.getString("channel_code"));
                    bankInfo.setPayChannel_code(bank.getString("channel_code"));
                }
                if (!"".equals(bank.optString("card_number"))) {
                    LOG.logI("card_number" + bank.getString("card_number"));
                    bankInfo.setCardNumber(bank.getString("card_number"));
                }
                if (!"".equals(bank.optString("bank_icon"))) {
                    LOG.logI("bank_icon" + bank.getString("bank_icon"));
                    bankInfo.setBankIcon(bank.getString("bank_icon"));
                }
                bankInfoList.add(bankInfo);
            }
            resultStatus.setBankInfoList(bankInfoList);
        }

        if (!"".equals(jsonObject.optString("bank_icon_url"))) {
            resultStatus.setBankIconUrl(jsonObject.getString("bank_icon_url"));
        }
        if (!"".equals(jsonObject.optString("onekeypay_state"))) {
            resultStatus.setOnekeypayState(jsonObject.getString("onekeypay_state"));
        }
        if (!"".equals(jsonObject.optString("pay_password_state"))) {
            resultStatus.setPay_password_state(jsonObject.getString("pay_password_state"));
        }
        if (!"".equals(jsonObject.optString("protocol"))) {
            resultStatus.setProtocol(jsonObject.getString("protocol"));
        }

        if (!"".equals(jsonObject.optString("access_token"))) {
            resultStatus.setAccessToken(jsonObject.getString("access_token"));
        }
        if (!"".equals(jsonObject.optString("sms_key"))) {
            resultStatus.setSms_key(jsonObject.getString("sms_key"));
        }
        if (!"".equals(jsonObject.optString("protocol_url"))) {
            resultStatus.setProtocol_url(jsonObject.getString("protocol_url"));
        }
        return resultStatus;
    }

    /**
     * @Description 返回 CallbackContent
     */
    public static CallbackContent getCallbackContent(String jsonString) throws JSONException {
        // No key is required: each of the sixteen keys is copied only when non-empty, and every
        // value, including price and paytime, is stored as a string without conversion or
        // checking.
        JSONObject jsonObject = new JSONObject(jsonString);
        CallbackContent callbackcontent = new CallbackContent();
        if (!"".equals(jsonObject.optString("version"))) {
            callbackcontent.setVersion(jsonObject.getString("version"));//版本号
        }
        if (!"".equals(jsonObject.optString("trade_type"))) {
            callbackcontent.setTrade_type(jsonObject.getString("trade_type"));//交易类型
        }
        if (!"".equals(jsonObject.optString("trade_result"))) {
            callbackcontent.setTrade_result(jsonObject.getString("trade_result"));//支付结果
        }
        if (!"".equals(jsonObject.optString("merchant_id"))) {
            callbackcontent.setMerchant_id(jsonObject.getString("merchant_id"));//Id
        }
        if (!"".equals(jsonObject.optString("merchant_business_id"))) {
            callbackcontent.setMerchant_business_id(jsonObject.getString("merchant_business_id"));//业务Id
        }
        if (!"".equals(jsonObject.optString("app_id"))) {
            callbackcontent.setApp_id(jsonObject.getString("app_id"));
        }
        if (!"".equals(jsonObject.optString("merchant_no"))) {
            callbackcontent.setMerchant_no(jsonObject.getString("merchant_no"));//商户号
        }
        if (!"".equals(jsonObject.optString("out_trade_no"))) {
            callbackcontent.setOut_trade_no(jsonObject.getString("out_trade_no"));//商户订单号
        }
        if (!"".equals(jsonObject.optString("lepay_order_no"))) {
            callbackcontent.setLepay_order_no(jsonObject.getString("lepay_order_no"));
        }
        if (!"".equals(jsonObject.optString("userid"))) {
            callbackcontent.setUserid(jsonObject.getString("userid"));
        }
        if (!"".equals(jsonObject.optString("letv_user_id"))) {
            callbackcontent.setLetv_user_id(jsonObject.getString("letv_user_id"));
        }
        if (!"".equals(jsonObject.optString("price"))) {
            callbackcontent.setPrice(jsonObject.getString("price"));//金额
        }
        if (!"".equals(jsonObject.optString("product_id"))) {
            callbackcontent.setProduct_id(jsonObject.getString("product_id"));//商品Id
        }
        if (!"".equals(jsonObject.optString("paytime"))) {
            callbackcontent.setPaytime(jsonObject.getString("paytime"));//支付时间
        }
        if (!"".equals(jsonObject.optString("sign"))) {
            callbackcontent.setSign(jsonObject.getString("sign"));//签名
        }
        if (!"".equals(jsonObject.optString("sign_type"))) {
            callbackcontent.setSign_type(jsonObject.getString("sign_type"));//加密类型
        }
        return callbackcontent;
    }

    /**
     * @param jsonString 返回 CouponResult
     */
    public static CouponResult parseCouponJson(String jsonString) throws JSONException {
        CouponResult data = new CouponResult();
        JSONObject jsonObject = new JSONObject(jsonString);
        // head and body are each read as strings and parsed again with new JSONObject, so text in
        // them that is not a JSON object throws JSONException.
        if (!"".equals(jsonObject.optString("head"))) {
            String headstr = jsonObject.getString("head");
            JSONObject head_obj = new JSONObject(headstr);
            if (!"".equals(head_obj.optString("code"))) {
                // head.code goes through getInt and head.desc becomes result_desc; without a head,
                // both keep CouponResult's defaults.
                data.setCode(head_obj.getInt("code"));
            }
            if (!"".equals(head_obj.optString("desc"))) {
                data.setResult_desc(head_obj.getString("desc"));
            }
        }
        if (!"".equals(jsonObject.optString("body"))) {
            String bodystr = jsonObject.getString("body");
            JSONObject body_obj = new JSONObject(bodystr);
            // Without a dataList array, couponList is not set at all; otherwise each element
            // becomes one CouponInfo in array order, with its ints read through getInt and its
            // price kept as a string.
            if (body_obj.optJSONArray("dataList") != null) {
                JSONArray body_array = body_obj.getJSONArray("dataList");
                ArrayList<CouponInfo> couponlist = new ArrayList<CouponInfo>();
                for (int i = 0; i < body_array.length(); i++) {
                    JSONObject objinfo = body_array.getJSONObject(i);
                    CouponInfo couponinfo = new CouponInfo();

                    if (!"".equals(objinfo.optString("endTime"))) {
                        couponinfo.setCoupon_endTime(objinfo.getString("endTime"));//优惠券失效时间
                    }
                    if (!"".equals(objinfo.optString("startTime"))) {
                        couponinfo.setCoupon_startTime(objinfo.getString("startTime"));//优惠券生效时间
                    }
                    if (!"".equals(objinfo.optString("status"))) {
                        couponinfo.setCoupon_status(objinfo.getInt("status"));//优惠券有效标识位,1有效,2无效
                    }
                    if (!"".equals(objinfo.optString("couponKeyId"))) {
                        couponinfo.setCoupon_KeyId(objinfo.getInt("couponKeyId"));//优惠券的keyId
                    }
                    if (!"".equals(objinfo.optString("couponId"))) {
                        couponinfo.setCoupon_Id(objinfo.getInt("couponId"));//优惠券的Id
                    }
                    if (!"".equals(objinfo.optString("price"))) {
                        couponinfo.setCoupon_Price(objinfo.getString("price"));//实际优惠金额或折扣,单位分
                    }
                    if (!"".equals(objinfo.optString("remark"))) {
                        couponinfo.setCoupon_Remark(objinfo.getString("remark"));//备注
                    }
                    if (!"".equals(objinfo.optString("conditions"))) {
                        couponinfo.setCoupon_conditions(objinfo.getInt("conditions"));//条件
                    }
                    if (!"".equals(objinfo.optString("adaptType"))) {
                        couponinfo.setCoupon_adaptType(objinfo.getInt("adaptType"));//全场通用、指定产品通用、指定APPid可用、排除APPid通用
                    }
                    if (!"".equals(objinfo.optString("appIdList"))) {
                        couponinfo.setCoupon_appIdlist(objinfo.getString("appIdList"));//产品id列表
                    }
                    if (!"".equals(objinfo.optString("discountRate"))) {
                        // Converted with Double.valueOf rather than a JSON getter, so "0.85" gives
                        // 0.85, while non-numeric text throws NumberFormatException, which is
                        // unchecked and is not a JSONException.
                        couponinfo.setCoupon_discountRate(Double.valueOf(objinfo.optString("discountRate")));//折扣率(0.01-0.99)
                    }
                    if (!"".equals(objinfo.optString("appNameList"))) {
                        couponinfo.setCoupon_appNamelist(objinfo.getString("appNameList"));//产品列表
                    }
                    if (!"".equals(objinfo.optString("couponName"))) {
                        couponinfo.setCoupon_name(objinfo.getString("couponName"));//优惠券的名字
                    }

                    if (!"".equals(objinfo.optString("couponType"))) {
                        couponinfo.setCoupon_type(objinfo.getInt("couponType"));//1代表优惠券,2代表打折券
                    }
                    couponlist.add(couponinfo);
                }
                data.setCouponList(couponlist);
            }

            // totalCount, totalPage and hasNext are read from body even when dataList is missing;
            // each must be numeric for getInt.
            if (!"".equals(body_obj.optString("totalCount"))) {
                data.setTotalcount(body_obj.getInt("totalCount"));//优惠券的总条数
            }

            if (!"".equals(body_obj.optString("totalPage"))) {
                data.setTotalpage(body_obj.getInt("totalPage"));//优惠券的总页数
            }

            if (!"".equals(body_obj.optString("hasNext"))) {
                data.setHasnext(body_obj.getInt("hasNext"));//是否有下一页（0有，1无）
            }
        }
        return data;
    }


    /**
     * @param jsonString 返回 CouponResult
     */
    public static CouponResult parseCouponOtherJson(String jsonString) throws JSONException {
        // Shares the head handling of parseCouponJson. The body here only gives a coupon count and
        // an outTradeNo, and the remaining keys are read from the top level.
        CouponResult data = new CouponResult();
        JSONObject jsonObject = new JSONObject(jsonString);
        if (!"".equals(jsonObject.optString("head"))) {
            String headstr = jsonObject.getString("head");
            JSONObject head_obj = new JSONObject(headstr);
            if (!"".equals(head_obj.optString("code"))) {
                data.setCode(head_obj.getInt("code"));
            }
            if (!"".equals(head_obj.optString("desc"))) {
                data.setResult_desc(head_obj.getString("desc"));
            }
        }
        if (!"".equals(jsonObject.optString("body"))) {
            String bodystr = jsonObject.getString("body");
            JSONObject body_obj = new JSONObject(bodystr);
            if (!"".equals(body_obj.optString("count"))) {
                data.setCoupon_count(body_obj.getInt("count"));
            }
            if (!"".equals(body_obj.optString("outTradeNo"))) {
                data.setOutTradeNo(body_obj.getString("outTradeNo"));
            }
        }

        if (!"".equals(jsonObject.optString("errorCode"))) {
            data.setErrorCode(jsonObject.getString("errorCode"));
        }
        if (!"".equals(jsonObject.optString("errorMessage"))) {
            data.setErrorMessage(jsonObject.getString("errorMessage"));
        }
        // Runs after the body block, so when both the body and the top level carry outTradeNo, the
        // top-level value wins.
        if (!"".equals(jsonObject.optString("outTradeNo"))) {
            data.setOutTradeNo(jsonObject.getString("outTradeNo"));

        }
        // price is parsed with Double.valueOf and printed with "#0.00": "12.5" gives "12.50", "3"
        // gives "3.00" and "0.5" gives "0.50". The decimal separator follows the default locale,
        // and non-numeric text throws NumberFormatException.
        if (!"".equals(jsonObject.optString("price"))) {
            DecimalFormat df = new DecimalFormat("#0.00");
            data.setLastprice(df.format(Double.valueOf(jsonObject.getString("price"))));

        }
        return data;
    }

    /**
     * status字段的取值
     */
    private static final String REPONSE_STATUS_SUCCESS = "success";
    private static final String REPONSE_STATUS_FAIL = "fail";
    /**
     * status字段的键名
     */
    private static final String REPONSE_KEY_STATUS = "status";
}
