/*
 * Builds and sends payment and coupon requests over one shared CommonHttpClient and turns the
 * replies into TradeInfo, ResultStatus, CouponResult or android Message objects. Gateway
 * operations go out as GET queries; their d_service value picks the operation, and getDataAndJson
 * parses the reply. Order and card operations are signed form POSTs to
 * Constants.NetWorkURl.DEV_HOST paths, built by postMessage; setSign must be called first because
 * sign reads mSign. The postAsync variants run postMessage off the main thread and report through
 * ILePayNetWorkCallback. Most paths map client failures onto LePaySDKException state codes, and
 * getBitmap layers memory, disk and network image lookups.
 */
package com.letv.lepaysdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.TestGetLocalAddress;
import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.model.PayCard;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ThreadUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager
{
  /**
   * Operation names sent as the d_service query value. All of them go to the same gateway
   * endpoint, and only this value tells the server which operation to run, so a wrong constant
   * reaches a different operation rather than a different address.
   */
  private static final String SHOW_CASHIER_API = "lepay.app.api.show.cashier";
  private static final String PAY_INIT_API = "lepay.app.api.pay.init";
  private static final String PAY_API = "lepay.app.api.pay";
  private static final String QUERY_ORDER_API = "lepay.app.api.query.order";
  private static final String VALIDATE_ORDER_API = "lepay.app.api.validate.order";
  private static final String SEND_VERIFY_MESSAGE_API = "lepay.app.api.send.verify.message";
  private static final String VERIFY_MESSAGE_CODE_API = "lepay.app.api.verify.message.code";
  private static final String VERIFY_PAY_PASSWORD_API = "lepay.app.api.verify.pay.password";
  private static final String VERIFY_CREDITCARD_API = "lepay.app.api.verify.creditcard";
  private static final String VERIFY_DEBITCARD_API = "lepay.app.api.verify.debitcard";
  private static final String QUERY_CREDITCARD_API = "lepay.app.api.query.creditcard";
  private static final String PAY_FROM_FORGET_PASSWORD_API = "lepay.app.api.pay.from.forget.password";
  private static final String SET_MODIFY_CLOSE_PAYPASSWORD_API = "lepay.app.api.set.modify.close.paypassword";
  private static final String QUERY_BANK_LIST_API = "lepay.app.api.query.bank.list";
  private static final String OPEN_OR_CLOSE_ONEKEYPAY_API = "lepay.app.api.open.or.close.onekeypay";
  private static final String CHECK_BANK_NUMBER_API = "lepay.app.api.check.bank.number";
  private static final String QUERY_CREDITCARD_BY_USERID_API = "lepay.app.api.query.creditcard.by.userid";
  private static final String BIND_OR_UNBIND_API = "lepay.app.api.bind.or.unbind";
  private static final String QUERY_BIND_CARD_API = "lepay.app.api.query.bind.card";
  private static final String FORGET_PASSWORD_API = "lepay.app.api.forget.password";
  private static final String USER_PROTOCOL_API = "lepay.app.api.user.protocol";
  // 印度的接口（Constants.NetWorkURl中没有）
  private static final String CHECKCARD_IN = "/india/checkCard";
  /**
   * Unlike the d_service names above, these values are paths. postAsync hands them to postMessage,
   * which places them right after DEV_HOST and before the device query suffix.
   */
  private static final String CYBERFASTPAY_IN = "/india/cyberFastPay";
  private static final String CYBERPAY_IN = "/india/cyberPay";
  private static final String NETBANKING_IN = "/india/netBanking";
  private static final String WALLET_IN = "/india/wallet";
  /**
   * Instance returned by getInstance. The constructor is public, so callers that use new get their
   * own separate client, image cache and sign key.
   */
  private static NetworkManager sInstance;
  /**
   * Handed to every client call, to NetworkUtils.getUrlSuffix and to TestGetLocalAddress. It is
   * the application context only when the object was made through getInstance.
   */
  private Context mContext;
  /**
   * Single client shared by every GET and POST in this class, including the worker-thread calls
   * started by postAsync.
   */
  private CommonHttpClient mHttpClient;
  /**
   * Read only by getBitmap; no request method touches it.
   */
  private ImageCache mImageCache;
  /**
   * Key added as the "key" pair inside sign(). It stays null until setSign runs, so signed POSTs
   * made before that are signed with a null key value.
   */
  private String mSign;

  /**
   * Stores the context exactly as given. Only getInstance swaps it for the application context,
   * which avoids holding an Activity for the life of the shared instance.
   */
  public NetworkManager(Context context)
  {
    this.mContext = context;
    this.mHttpClient = CommonHttpClient.createInstance();
    this.mImageCache = ImageCache.getInstance(context);
  }

  /**
   * The first call decides the context for good. Later calls ignore their argument and return the
   * same object, so a different context passed later has no effect.
   */
  public static NetworkManager getInstance(Context context)
  {
    if (sInstance == null) {
      sInstance = new NetworkManager(context.getApplicationContext());
    }
    return sInstance;
  }


  /**
   * Asks the gateway for cashier trade data. The query is "?" plus the encoded d_service pair,
   * then "&" plus info exactly as given, then "&" plus the device suffix. Passing info "a=1&b=2"
   * therefore yields d_service, a=1, b=2 and the suffix, in that order. info is not encoded here,
   * so the caller must supply an already valid query fragment.
   */
  public TradeInfo requestTradeToken(String info) throws LePaySDKException
  {
    LOG.logI("current sdk version:0.0.3.0");
    // Created before the call so that whichever catch runs can fill in its state and throw it.
    LePaySDKException sdkException = new LePaySDKException();

    StringBuffer params = new StringBuffer();
    params.append("?");

    List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
    paramslist.add(new BasicNameValuePair("d_service",SHOW_CASHIER_API));
    params.append(NetworkUtils.getUrlParams(paramslist));
    params.append("&").append(info);
    String urlSuffix = NetworkUtils.getUrlSuffix(this.mContext);
    params.append("&").append(urlSuffix);
    // The base address comes from TestGetLocalAddress.getLocalAddress, given the context and the
    // default gateway address. This is the only d_service request that also carries the device
    // suffix.
    String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();
    LOG.logI(TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi"));
    LOG.logI(url);
    String str;
    TradeInfo tradeInfo = null;
    try {
         // Plain GET in UTF-8, with the three trailing arguments left null.
         str = this.mHttpClient.commonGet(this.mContext, url, "utf-8", null, null, null);

         tradeInfo = JsonParser.getTradeInfo(str);
         // When no TradeInfo is parsed, the text still goes through JsonParser.getMessage. Unless
         // that throws, the method returns null, so callers must handle a null result.
         if (tradeInfo == null) {
               JsonParser.getMessage(str);
         }
        }
        catch (CommonHttpClient.HttpStatusException e) {
          // The HTTP status failure is copied into the SDK exception, so callers see the
          // status-specific state rather than a generic IO state.
          sdkException.setHttpStatusExceptionState(e);

          e.printStackTrace();

          throw sdkException;
        }
        catch (IOException e) {
          // State 4 marks an IO failure. The same 4 / 0 / 5 codes are used in every mapping block
          // of this class.
          sdkException.setExceptionState(4);

          e.printStackTrace();

          throw sdkException;
        }
        catch (CommonHttpClient.NoNetworkException e) {
          // State 0 marks no network at all.
          sdkException.setExceptionState(0);

          e.printStackTrace();

          throw sdkException;
        }
        catch (JSONException e) {
          // State 5 marks a response body that could not be parsed as the expected JSON.
          sdkException.setExceptionState(5);

          e.printStackTrace();

          throw sdkException;
        }


    LOG.logI("tradeInfo:" + tradeInfo);
    return tradeInfo;
  }

  /**
   * Starts a payment for the chosen pay mode and returns the parsed ResultStatus. Unlike
   * requestTradeToken, no device suffix is added. The four values are encoded by
   * NetworkUtils.getUrlParams in the order they are added.
   */
  public ResultStatus payInit(String paymode_id, String access_token, String paymode_account_bind_id, String paymode_code)
          throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", PAY_INIT_API));
        paramslist.add(new BasicNameValuePair("paymode_id", paymode_id));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("paymode_account_bind_id", paymode_account_bind_id));
        paramslist.add(new BasicNameValuePair("paymode_code", paymode_code));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI("初始化支付接口:" + url);
        // Shared GET-and-parse step. It throws LePaySDKException with the same state codes as
        // requestTradeToken.
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Pays using a card token obtained earlier, together with the trade access token. Only these
     * two values plus d_service make up the query.
     */
    public ResultStatus pay(String access_token, String creditcard_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", PAY_API));
        paramslist.add(new BasicNameValuePair("creditcard_token", creditcard_token));
        paramslist.add(new BasicNameValuePair("access_token", access_token));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();
        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);
        return resultStatus;
    }


    /**
     * Looks up the order that belongs to access_token. The reply is a generic ResultStatus that
     * the caller interprets.
     */
    public ResultStatus queryOrder(String access_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", QUERY_ORDER_API));
        paramslist.add(new BasicNameValuePair("access_token", access_token));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Sends the result content returned by the payment channel back to the gateway for checking,
     * tied to the trade sequence and pay mode code.
     */
    public ResultStatus validateOrder(String access_token, String trade_seq, String paymode_code, String callback_content)
            throws LePaySDKException {
        LOG.logI("VALIDATE_ORDER_API=lepay.app.api.validate.order,access_token=" + access_token + ",paymode_code=" + paymode_code + ",trade_seq=" + trade_seq + ",callback_content=" + callback_content);
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", VALIDATE_ORDER_API));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("trade_seq", trade_seq));
        paramslist.add(new BasicNameValuePair("paymode_code", paymode_code));
        // callback_content alone is passed through URLEncoder.encode before being added. This
        // one-argument form uses the platform default charset. Any further encoding applied by
        // getUrlParams stacks on top of this.
        paramslist.add(new BasicNameValuePair("callback_content", URLEncoder.encode(callback_content)));
        params.append(NetworkUtils.getUrlParams(paramslist));
        // Logs the encoded form, which is what ends up in the pair above.
        LOG.logI("callback_content:" + URLEncoder.encode(callback_content));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI("订单验证的url:" + url);

        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Asks the gateway to send an SMS code to mobile for the card identified by creditcard_token.
     */
    public ResultStatus sendVerifyMessage(String mobile, String access_token, String creditcard_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", SEND_VERIFY_MESSAGE_API));
        paramslist.add(new BasicNameValuePair("mobile", mobile));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("creditcard_token", creditcard_token));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();
        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Checks the SMS code the user typed against the card token and trade. Follows
     * sendVerifyMessage in the card flow.
     */
    public ResultStatus verifyMessageCode(String access_token, String creditcard_token, String verify_code)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", VERIFY_MESSAGE_CODE_API));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("creditcard_token", creditcard_token));
        paramslist.add(new BasicNameValuePair("verify_code", verify_code));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Checks the user's pay password for the given card token and trade. The password travels as a
     * plain query value.
     */
    public ResultStatus verifyPayPassword(String access_token, String creditcard_token, String pay_password)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", VERIFY_PAY_PASSWORD_API));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("creditcard_token", creditcard_token));
        paramslist.add(new BasicNameValuePair("pay_password", pay_password));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries the pay password, so only the service is logged
        LOG.logI(VERIFY_PAY_PASSWORD_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Verifies a new credit card. It sends card number, phone, expiry and cvv2 along with the pay
     * mode and trade token.
     */
    public ResultStatus verifyCreditcard(String access_token, String paymode_id, String card_number, String phone_number, String expire_date, String cvv2)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", VERIFY_CREDITCARD_API));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("paymode_id", paymode_id));
        paramslist.add(new BasicNameValuePair("card_number", card_number));
        paramslist.add(new BasicNameValuePair("phone_number", phone_number));
        paramslist.add(new BasicNameValuePair("expire_date", expire_date));
        paramslist.add(new BasicNameValuePair("cvv2", cvv2));
        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries card data, so only the service is logged
        LOG.logI(VERIFY_CREDITCARD_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Queries credit card details by pay mode, bound-account id and card number.
     */
    public ResultStatus queryCreditcard(String paymode_id, String paymode_account_bind_id, String card_number, String access_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", QUERY_CREDITCARD_API));
        paramslist.add(new BasicNameValuePair("paymode_id", paymode_id));
        paramslist.add(new BasicNameValuePair("paymode_account_bind_id", paymode_account_bind_id));
        paramslist.add(new BasicNameValuePair("card_number", card_number));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries the card number, so only the service is logged
        LOG.logI(QUERY_CREDITCARD_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Completes a payment after a forgotten password using card token, cvv2 and SMS code. Unlike
     * most gateway calls, no access_token is sent.
     */
    public ResultStatus payFromForgetPassword(String creditcard_token, String cvv2, String verify_code)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", PAY_FROM_FORGET_PASSWORD_API));
        paramslist.add(new BasicNameValuePair("creditcard_token", creditcard_token));
        paramslist.add(new BasicNameValuePair("cvv2", cvv2));
        paramslist.add(new BasicNameValuePair("verify_code", verify_code));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries the cvv2, so only the service is logged
        LOG.logI(PAY_FROM_FORGET_PASSWORD_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * One call covers setting, changing and closing the pay password. operation_type selects
     * which, and old_password and new_password are both always sent, even when one of them does
     * not apply. The caller formats timestamp as a string.
     */
    public ResultStatus setModifyClosePaypassword(String user_id, String letv_user_id, String merchant_id, String operation_type, String timestamp, String new_password, String old_password, String access_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", SET_MODIFY_CLOSE_PAYPASSWORD_API));
        paramslist.add(new BasicNameValuePair("user_id", user_id));
        paramslist.add(new BasicNameValuePair("letv_user_id", letv_user_id));
        paramslist.add(new BasicNameValuePair("merchant_id", merchant_id));
        paramslist.add(new BasicNameValuePair("operation_type", operation_type));
        paramslist.add(new BasicNameValuePair("timestamp", timestamp));
        paramslist.add(new BasicNameValuePair("new_password", new_password));
        paramslist.add(new BasicNameValuePair("old_password", old_password));
        paramslist.add(new BasicNameValuePair("access_token", access_token));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries the passwords, so only the service is logged
        LOG.logI(SET_MODIFY_CLOSE_PAYPASSWORD_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Lists the banks available for a pay mode within the current trade.
     */
    public ResultStatus queryBankList(String access_token, String paymode_id)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", QUERY_BANK_LIST_API));
        paramslist.add(new BasicNameValuePair("paymode_id", paymode_id));
        paramslist.add(new BasicNameValuePair("access_token", access_token));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Switches one-key payment on or off for a user and merchant. operation_type carries the
     * direction.
     */
    public ResultStatus openOrCloseOnekeypay(String user_id, String letv_user_id, String merchant_id, String operation_type, String access_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", OPEN_OR_CLOSE_ONEKEYPAY_API));
        paramslist.add(new BasicNameValuePair("user_id", user_id));
        paramslist.add(new BasicNameValuePair("letv_user_id", letv_user_id));
        paramslist.add(new BasicNameValuePair("merchant_id", merchant_id));
        paramslist.add(new BasicNameValuePair("operation_type", operation_type));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Checks a bank card number against a pay mode. No access_token is needed, so this can run
     * before a trade token exists.
     */
    public ResultStatus checkBankNumber(String bank_number, String paymode_id)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", CHECK_BANK_NUMBER_API));
        paramslist.add(new BasicNameValuePair("bank_number", bank_number));
        paramslist.add(new BasicNameValuePair("paymode_id", paymode_id));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries the card number, so only the service is logged
        LOG.logI(CHECK_BANK_NUMBER_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Lists the credit cards held under a user id for one merchant.
     */
    public ResultStatus queryCreditcardByUserid(String user_id, String letv_user_id, String merchant_id, String access_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", QUERY_CREDITCARD_BY_USERID_API));
        paramslist.add(new BasicNameValuePair("user_id", user_id));
        paramslist.add(new BasicNameValuePair("letv_user_id", letv_user_id));
        paramslist.add(new BasicNameValuePair("merchant_id", merchant_id));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Binds or unbinds card_number for a user. operation_type chooses which of the two.
     */
    public ResultStatus bindOrUnbind(String card_number, String user_id, String letv_user_id, String merchant_id, String operation_type, String access_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", BIND_OR_UNBIND_API));
        paramslist.add(new BasicNameValuePair("card_number", card_number));
        paramslist.add(new BasicNameValuePair("user_id", user_id));
        paramslist.add(new BasicNameValuePair("letv_user_id", letv_user_id));
        paramslist.add(new BasicNameValuePair("merchant_id", merchant_id));
        paramslist.add(new BasicNameValuePair("operation_type", operation_type));
        paramslist.add(new BasicNameValuePair("access_token", access_token));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries the card number, so only the service is logged
        LOG.logI(BIND_OR_UNBIND_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Queries the cards currently bound for a user and merchant.
     */
    public ResultStatus queryBindCard(String user_id, String letv_user_id, String merchant_id, String access_token)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", QUERY_BIND_CARD_API));
        paramslist.add(new BasicNameValuePair("user_id", user_id));
        paramslist.add(new BasicNameValuePair("letv_user_id", letv_user_id));
        paramslist.add(new BasicNameValuePair("merchant_id", merchant_id));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Starts forgotten-password handling from card number, phone, cvv2 and an SMS code. The code
     * is sent under the name verify_code.
     */
    public ResultStatus forgetPassword(String card_number, String phone_number, String cvv2, String verifyCode)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", FORGET_PASSWORD_API));
        paramslist.add(new BasicNameValuePair("card_number", card_number));
        paramslist.add(new BasicNameValuePair("phone_number", phone_number));
        paramslist.add(new BasicNameValuePair("cvv2", cvv2));
        paramslist.add(new BasicNameValuePair("verify_code", verifyCode));
        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries card data, so only the service is logged
        LOG.logI(FORGET_PASSWORD_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Fetches the user protocol text in the requested language. This is the only gateway call that
     * needs neither a user nor a trade id.
     */
    public ResultStatus getProtocol(String language)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", USER_PROTOCOL_API));
        paramslist.add(new BasicNameValuePair("language", language));
        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * Verifies a debit card. It sends the holder name and identity card number instead of the
     * credit card expiry and cvv2.
     */
    public ResultStatus verifyDebitcard(String access_token, String paymode_id, String card_number, String phone_number, String personal_name, String idcard)
            throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", VERIFY_DEBITCARD_API));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("paymode_id", paymode_id));
        paramslist.add(new BasicNameValuePair("card_number", card_number));
        paramslist.add(new BasicNameValuePair("phone_number", phone_number));
        paramslist.add(new BasicNameValuePair("personal_name", personal_name));
        paramslist.add(new BasicNameValuePair("idcard", idcard));
        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        // the url carries card data, so only the service is logged
        LOG.logI(VERIFY_DEBITCARD_API);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

    /**
     * 签名key：订单的请求都用它签名
     */
    public void setSign(String sign) {
        // Read by sign() at the moment each signed POST is built. Calling this again affects only
        // requests built after that point.
        this.mSign = sign;
    }

    /**
     * 收银台：params为商户的订单参数(k=v&...)，path为SHOWCASHIER_URL或海外的showcashier
     */
    Message createShowCashier(String params, String path) throws LePaySDKException {
        // The merchant string is split by NetworkUtils.extractUrlMaps only to produce pairs for
        // signing. What is actually sent is the original params string, unchanged.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> entry : NetworkUtils.extractUrlMaps(params).entrySet()) {
            paramslist.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        List<NameValuePair> signlist = new LinkedList<NameValuePair>();
        // The signature covers the merchant pairs plus the key; the key pair itself is never sent.
        // The map iteration order decides the order of the pairs passed to
        // NetworkUtils.signParams.
        signlist.add(new BasicNameValuePair("sign", sign(paramslist)));
        // Body is the raw merchant params followed by "&" and the encoded sign pair. path is used
        // as given, so it must start the way DEV_HOST expects.
        return postMessage(path, params + "&" + NetworkUtils.getUrlParams(signlist));
    }

    /**
     * 支付宝、微信、银联等支付；num、seller_percent为花呗分期的期数和商户承担比例，不分期时为null
     */
    public Message createPay(String channel_id, String lepay_order_no, String merchant_business_id, String num, String seller_percent)
            throws LePaySDKException {
        // Starts with the three common pay pairs. Installment pairs are added only when num is
        // non-null; seller_percent is then sent even if it is null. With num "3", hb_fq_num=3 and
        // hb_fq_seller_percent are added before postMessage appends the sign.
        List<NameValuePair> paramslist = payParams(channel_id, lepay_order_no, merchant_business_id);
        if (num != null) {
            paramslist.add(new BasicNameValuePair("hb_fq_num", num));
            paramslist.add(new BasicNameValuePair("hb_fq_seller_percent", seller_percent));
        }
        return postMessage(Constants.NetWorkURl.ALIWXPAY_URL, paramslist);
    }

    /**
     * 支付宝签约（代扣）支付，签约后支付宝回到return_url
     */
    public Message createAlipayContractPay(String channel_id, String lepay_order_no, String merchant_business_id, String return_url)
            throws LePaySDKException {
        // Same common pairs plus return_url, posted to the same pay path as createPay. The extra
        // pair is what changes the server's handling.
        List<NameValuePair> paramslist = payParams(channel_id, lepay_order_no, merchant_business_id);
        paramslist.add(new BasicNameValuePair("return_url", return_url));
        return postMessage(Constants.NetWorkURl.ALIWXPAY_URL, paramslist);
    }

    /**
     * 已签约的快捷支付（支付宝代扣、微信免密）
     */
    public Message createQuickPay(String channel_id, String lepay_order_no, String merchant_business_id, String bind_id)
            throws LePaySDKException {
        // Adds bind_id to the common pairs so the server pays through an agreement set up earlier.
        List<NameValuePair> paramslist = payParams(channel_id, lepay_order_no, merchant_business_id);
        paramslist.add(new BasicNameValuePair("bind_id", bind_id));
        return postMessage(Constants.NetWorkURl.ALIWXPAY_URL, paramslist);
    }

    /**
     * 微信签约
     */
    public Message createWxQianyue(String channel_id, String lepay_order_no, String merchant_business_id, String type)
            throws LePaySDKException {
        // The only builder on the common pay pairs that posts to WXQIANYUE instead of
        // ALIWXPAY_URL. type is passed through without checking.
        List<NameValuePair> paramslist = payParams(channel_id, lepay_order_no, merchant_business_id);
        paramslist.add(new BasicNameValuePair("type", type));
        return postMessage(Constants.NetWorkURl.WXQIANYUE, paramslist);
    }

    /**
     * 花呗分期支付
     */
    public Message createHbzfPay(String channel_id, String lepay_order_no, String merchant_business_id, String num, String seller_percent)
            throws LePaySDKException {
        // Simply forwards to createPay, so both give identical requests for the same arguments.
        return createPay(channel_id, lepay_order_no, merchant_business_id, num, seller_percent);
    }

    /**
     * 查询支付状态：成功即已支付；未完成时errorcode为2005
     */
    public Message createQueryOrderState(String lepay_payment_no, String merchant_business_id, String channel_id)
            throws LePaySDKException {
        // Keyed by the payment number from a pay response. channel_id is included only when
        // non-null, so a null channel gives a request with two pairs plus the sign.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("lepay_payment_no", lepay_payment_no));
        paramslist.add(new BasicNameValuePair("merchant_business_id", merchant_business_id));
        if (channel_id != null) {
            paramslist.add(new BasicNameValuePair("channel_id", channel_id));
        }
        return postMessage(Constants.NetWorkURl.QUERYSTATE_URL, paramslist);
    }

    /**
     * 海外订单的支付状态
     */
    public Message createHwQueryOrderState(String lepay_order_no, String merchant_business_id, String channel_id)
            throws LePaySDKException {
        // Same path as createQueryOrderState but keyed by lepay_order_no instead of
        // lepay_payment_no. The server tells the two apart by which key is present.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("lepay_order_no", lepay_order_no));
        paramslist.add(new BasicNameValuePair("merchant_business_id", merchant_business_id));
        if (channel_id != null) {
            paramslist.add(new BasicNameValuePair("channel_id", channel_id));
        }
        return postMessage(Constants.NetWorkURl.QUERYSTATE_URL, paramslist);
    }

    /**
     * 已绑定银行卡支付：获取短信验证码，data中有sendby
     */
    public Message createGetVerifyCode(PayCard payCard) throws LePaySDKException {
        // Reads seven fields straight from payCard, so payCard must not be null. Its field values,
        // null or not, are sent as they are.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("lepay_order_no", payCard.getLepay_order_no()));
        paramslist.add(new BasicNameValuePair("merchant_business_id", payCard.getMerchant_business_id()));
        paramslist.add(new BasicNameValuePair("cardno", payCard.getCardno()));
        paramslist.add(new BasicNameValuePair("phone", payCard.getPhone()));
        paramslist.add(new BasicNameValuePair("bind_id", payCard.getBind_id()));
        paramslist.add(new BasicNameValuePair("channel_id", payCard.getChannel_id()));
        paramslist.add(new BasicNameValuePair("change", payCard.getChange()));
        return postMessage(Constants.NetWorkURl.GETVERIFYCODE_URL, paramslist);
    }

    /**
     * 校验短信验证码
     */
    public Message createVerifyCode(String lepay_order_no, String merchant_business_id, String phone, String verifycode, String sendby)
            throws LePaySDKException {
        // sendby should be the value returned in the data of the verify-code request, pairing this
        // check with that send.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("lepay_order_no", lepay_order_no));
        paramslist.add(new BasicNameValuePair("merchant_business_id", merchant_business_id));
        paramslist.add(new BasicNameValuePair("phone", phone));
        paramslist.add(new BasicNameValuePair("verifycode", verifycode));
        paramslist.add(new BasicNameValuePair("sendby", sendby));
        return postMessage(Constants.NetWorkURl.VERIFYCODE_URL, paramslist);
    }

    /**
     * 已绑定银行卡支付，data中有lepay_payment_no、merchant_business_id
     */
    public Message createCardPay(String channel_id, String lepay_order_no, String merchant_business_id, String verifycode, String sendby)
            throws LePaySDKException {
        // Pays with a bound card after code checking. It repeats verifycode and sendby on top of
        // the common pay pairs.
        List<NameValuePair> paramslist = payParams(channel_id, lepay_order_no, merchant_business_id);
        paramslist.add(new BasicNameValuePair("verifycode", verifycode));
        paramslist.add(new BasicNameValuePair("sendby", sendby));
        return postMessage(Constants.NetWorkURl.ALIWXPAY_URL, paramslist);
    }

    /**
     * 支持的银行，data的banks为银行列表；card_type 1信用卡，2储蓄卡
     */
    public Message createSupportBankList(String card_type) throws LePaySDKException {
        // card_type is sent as given. The listed 1 and 2 meanings belong to the server, and
        // nothing here validates them.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("card_type", card_type));
        return postMessage(Constants.NetWorkURl.GETSUPPORTBANKLIST_URL, paramslist);
    }

    /**
     * 话费支付：显示内容，data中有content、textboxContent
     */
    public Message createMobileShowContent(String product_id) throws LePaySDKException {
        // Single-pair request keyed by product_id.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("product_id", product_id));
        return postMessage(Constants.NetWorkURl.GETMOBILESHOWCONTENT_URL, paramslist);
    }

    /**
     * 话费支付：手机号对应的支付通道，data中有type（1网页，2、3短信验证码）、channelid
     */
    public Message createMobileFeeChannel(String phone) throws LePaySDKException {
        // Single-pair request keyed by phone. The returned type decides whether createPhoneBillPay
        // or createPhoneBillVerifyCode comes next.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("phone", phone));
        return postMessage(Constants.NetWorkURl.GETMOBILEFEECHANNEL_URL, paramslist);
    }

    /**
     * 话费支付，data中有lepay_payment_no，网页通道还有url、pagenotify
     */
    public Message createPhoneBillPay(String channel_id, String lepay_order_no, String merchant_business_id, String phone)
            throws LePaySDKException {
        // Phone bill pay shares the common pay pairs and pay path, adding only phone.
        List<NameValuePair> paramslist = payParams(channel_id, lepay_order_no, merchant_business_id);
        paramslist.add(new BasicNameValuePair("phone", phone));
        return postMessage(Constants.NetWorkURl.ALIWXPAY_URL, paramslist);
    }

    /**
     * 话费支付：校验短信验证码（errorcode 1001为等待运营商确认）
     */
    public Message createPhoneBillVerifyCode(String lepay_payment_no, String lepay_order_no, String merchant_business_id, String verifycode)
            throws LePaySDKException {
        // Needs the lepay_payment_no returned by createPhoneBillPay together with the original
        // order number and the SMS code.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("lepay_payment_no", lepay_payment_no));
        paramslist.add(new BasicNameValuePair("lepay_order_no", lepay_order_no));
        paramslist.add(new BasicNameValuePair("merchant_business_id", merchant_business_id));
        paramslist.add(new BasicNameValuePair("verifycode", verifycode));
        return postMessage(Constants.NetWorkURl.GETMOBILEPAY_VERIFYCODE_URL, paramslist);
    }

    /**
     * 香港信用卡：校验卡号，data中有appSmallIcon、cyberCardType
     */
    public Message createCheckCyberCard(String cardNumber, String token) throws LePaySDKException {
        // Synchronous card check on the CHEACKCYBERCARD_HK path, using the same signing and
        // Message shape as the other builders.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("cardNumber", cardNumber));
        paramslist.add(new BasicNameValuePair("token", token));
        return postMessage(Constants.NetWorkURl.CHEACKCYBERCARD_HK, paramslist);
    }

    /**
     * 香港信用卡支付的表单，data中有postUrl、postParams
     */
    public Message createGetCyberCardPayInfo(String channelId, String token) throws LePaySDKException {
        // Returns the form the caller must post to the card processor itself. This method only
        // fetches it.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("channelId", channelId));
        paramslist.add(new BasicNameValuePair("token", token));
        return postMessage(Constants.NetWorkURl.PAY_HK, paramslist);
    }

    /**
     * 印度：校验卡号（前6位），结果在主线程回调
     */
    public void createCheckIndiaCard(String cardBin, String token, ILePayNetWorkCallback callback) {
        // Returns at once. The result arrives later through callback, and failures never throw
        // here; they surface as code -1 on the callback.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("cardBin", cardBin));
        paramslist.add(new BasicNameValuePair("token", token));
        postAsync(CHECKCARD_IN, paramslist, callback);
    }

    /**
     * 印度：已绑定卡支付的表单
     */
    public void createGetIndiaCyberFastPayInfo(String token, String cvv, String bindId, int channelId, ILePayNetWorkCallback callback) {
        // channelId is converted with String.valueOf. For example, 12 is sent as "12".
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("token", token));
        paramslist.add(new BasicNameValuePair("cvv", cvv));
        paramslist.add(new BasicNameValuePair("bindId", bindId));
        paramslist.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
        postAsync(CYBERFASTPAY_IN, paramslist, callback);
    }

    /**
     * 印度：新卡支付的表单
     */
    public void createGetIndiaCyberPayInfo(String token, String cardBin, boolean storeCard, int channelId, ILePayNetWorkCallback callback) {
        // storeCard is sent as the text "true" or "false".
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("token", token));
        paramslist.add(new BasicNameValuePair("cardBin", cardBin));
        paramslist.add(new BasicNameValuePair("storeCard", String.valueOf(storeCard)));
        paramslist.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
        postAsync(CYBERPAY_IN, paramslist, callback);
    }

    /**
     * 印度：网银支付的表单
     */
    public void createGetIndiaNetBankingPayInfo(String token, String bankCode, int channelId, ILePayNetWorkCallback callback) {
        // Same shape as the other async builders, with bankCode as the one extra pair.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("token", token));
        paramslist.add(new BasicNameValuePair("bankCode", bankCode));
        paramslist.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
        postAsync(NETBANKING_IN, paramslist, callback);
    }

    /**
     * 印度：钱包(Paytm)支付的参数
     */
    public void createGetIndiaWalletPayInfo(String token, int channelId, ILePayNetWorkCallback callback) {
        // Fewest pairs of the async builders: only token and channelId are signed and sent.
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("token", token));
        paramslist.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
        postAsync(WALLET_IN, paramslist, callback);
    }

    /**
     * POST到任意地址，返回应答文本
     */
    public String commonPost(Context context, String url, String body, String charset) throws IOException {
        try {
            // Sends to any url with the given body and charset. There is no signing and no device
            // suffix. Client status and no-network failures are wrapped in IOException, so callers
            // handle a single exception type.
            return this.mHttpClient.commonPost(context, url, body, charset);
        } catch (CommonHttpClient.HttpStatusException e) {
            throw new IOException(e);
        } catch (CommonHttpClient.NoNetworkException e) {
            throw new IOException(e);
        }
    }

    /**
     * GET任意地址，返回应答文本
     */
    public String commonGet(Context context, String url, String charset) throws IOException {
        try {
            // Unlike the GETs above, failures stay IOException rather than becoming
            // LePaySDKException states.
            return this.mHttpClient.commonGet(context, url, charset, null, null, null);
        } catch (CommonHttpClient.HttpStatusException e) {
            throw new IOException(e);
        } catch (CommonHttpClient.NoNetworkException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns a new mutable LinkedList each time. Callers append their own pairs, and postMessage
     * later appends the sign, so a fixed-size or shared list would break that.
     */
    private List<NameValuePair> payParams(String channel_id, String lepay_order_no, String merchant_business_id) {
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("channel_id", channel_id));
        paramslist.add(new BasicNameValuePair("lepay_order_no", lepay_order_no));
        paramslist.add(new BasicNameValuePair("merchant_business_id", merchant_business_id));
        return paramslist;
    }

    /**
     * 参数连同签名key一起签名
     */
    private String sign(List<NameValuePair> paramslist) {
        // The copy keeps the "key" pair out of the caller's list and so out of the sent body. A
        // three-pair input is signed as four pairs, while the caller's list still holds three.
        List<NameValuePair> signlist = new LinkedList<NameValuePair>(paramslist);
        signlist.add(new BasicNameValuePair("key", mSign));
        return NetworkUtils.signParams(signlist);
    }

    private Message postMessage(String path, List<NameValuePair> paramslist) throws LePaySDKException {
        // The signature is computed before the sign pair is added, so it does not cover itself.
        // This call mutates the caller's list.
        paramslist.add(new BasicNameValuePair("sign", sign(paramslist)));
        // Encodes the now-signed pairs and passes them to the String-body overload.
        return postMessage(path, NetworkUtils.getUrlParams(paramslist));
    }

    /**
     * POST到当前host：设备参数在url上，body为请求参数。
     * 应答为{code, errorcode, msg, data}：code为0时arg1=0，否则arg1=1；obj为data(JSONObject)，
     * getData()中有msg和errorcode。网络和解析错误抛出LePaySDKException
     */
    private Message postMessage(String path, String body) throws LePaySDKException {
        LePaySDKException sdkException = new LePaySDKException();
        // URL is DEV_HOST, then path, then "?" and the device suffix. For path "/india/wallet" it
        // becomes DEV_HOST + "/india/wallet?" + suffix, while the signed pairs travel in the body.
        String url = Constants.NetWorkURl.DEV_HOST + path + "?" + NetworkUtils.getUrlSuffix(this.mContext);
        // Logs the address without the device suffix.
        LOG.logI(Constants.NetWorkURl.DEV_HOST + path);
        try {
            String execute = this.mHttpClient.commonPost(this.mContext, url, body, "utf-8");
            LOG.logI(execute);
            // The whole reply must be a JSON object. A non-JSON body raises JSONException, which
            // maps to state 5.
            Result result = Result.fromJsonObject(new JSONObject(execute));
            Message msg = new Message();
            // Only code 0 counts as success. Any other value, negative included, becomes arg1 1.
            msg.arg1 = result.code == 0 ? 0 : 1;
            // obj is set only for non-empty data and stays null otherwise. data that is present
            // but not a JSON object raises state 5.
            if (!TextUtils.isEmpty(result.data)) {
                msg.obj = new JSONObject(result.data);
            }
            // msg and errorcode go into the Message bundle under Result.ResultConstant keys. For
            // example, errorcode 2005 marks a payment not yet finished.
            msg.getData().putString(Result.ResultConstant.errormsg, result.msg);
            msg.getData().putInt(Result.ResultConstant.errorcode, result.errorcode);
            return msg;
        } catch (CommonHttpClient.HttpStatusException e) {
            sdkException.setHttpStatusExceptionState(e);
            e.printStackTrace();
            throw sdkException;
        } catch (IOException e) {
            sdkException.setExceptionState(4);
            e.printStackTrace();
            throw sdkException;
        } catch (CommonHttpClient.NoNetworkException e) {
            sdkException.setExceptionState(0);
            e.printStackTrace();
            throw sdkException;
        } catch (JSONException e) {
            sdkException.setExceptionState(5);
            e.printStackTrace();
            throw sdkException;
        }
    }

    /**
     * 在工作线程请求，在主线程回调：code 0成功，1业务错误，-1网络错误；data不为null
     */
    private void postAsync(final String path, final List<NameValuePair> paramslist, final ILePayNetWorkCallback callback) {
        ThreadUtil.execUi(new ThreadUtil.IThreadTask() {
            // Carries the result from didCommand to didCommandFinishInvokeMainThread. It relies on
            // ThreadUtil running the second step after the first has finished.
            Message msg;

            @Override
            public void didCommand() {
                try {
                    // Network and parsing run here, so the blocking POST stays off the main
                    // thread.
                    msg = postMessage(path, paramslist);
                } catch (LePaySDKException e) {
                    // Every LePaySDKException collapses to null, dropping its state code. The
                    // main-thread step then reports this as a plain failure.
                    msg = null;
                }
            }

            @Override
            public void didCommandFinishInvokeMainThread() {
                if (msg == null) {
                    // A network or parse failure reaches the callback as code -1 with
                    // Constants.NetWork_DATAFault and an empty object.
                    callback.callBackResult(-1, Constants.NetWork_DATAFault, new JSONObject());
                    return;
                }
                // Substitutes an empty JSONObject when the reply had no data, so the callback
                // never receives null.
                JSONObject data = msg.obj != null ? (JSONObject) msg.obj : new JSONObject();
                // Passes arg1 (0 or 1) as the code and the server's msg as the text.
                callback.callBackResult(msg.arg1, msg.getData().getString(Result.ResultConstant.errormsg), data);
            }
        });
    }

  public Bitmap getBitmap(String url, int width, int height) {
    // A null or empty url returns null before any cache lookup.
    if ((url == null) || ("".equals(url))) {
      return null;
    }
    Bitmap bmp = null;
    LOG.logI("Getting Bitmap " + url + " From Memory....");
    // The memory cache is checked first, then the disk cache.
    bmp = this.mImageCache.getBitmapFromMemCache(url, width, height);
    if (bmp == null) {
      LOG.logI("Getting Bitmap " + url + " From Disk....");
      bmp = this.mImageCache.getBitmapFromDiskCache(url, width, height);
    }

    if (bmp != null) {
      // A hit from either cache is put into the memory cache, which also re-adds a memory hit.
      this.mImageCache.addBitmapToMemCache(url, bmp);
    } else {
      LOG.logI("Getting Bitmap " + url + " From Network....");
      // Reached only on a miss in both caches. The network result is not put into the memory cache
      // here. flush runs after the network fetch whether or not it returned a bitmap.
      bmp = this.mImageCache.getBitmapFromNetwork(url, width, height);
      this.mImageCache.flush();
    }

    return bmp;
  }

   /**
    * Public GET-and-parse used by every d_service method. url is fetched as given in UTF-8, and
    * JsonParser.getResultStatus builds the result. Failures are mapped to states as elsewhere:
    * HTTP status, 4 for IO, 0 for no network, 5 for JSON.
    */
   public ResultStatus getDataAndJson(String url)
            throws LePaySDKException {
        LePaySDKException sdkException = new LePaySDKException();
        ResultStatus resultStatus = null;
        try {
            String execute = this.mHttpClient.commonGet(this.mContext, url, "utf-8", null, null, null);

            LOG.logI(execute);

            resultStatus = JsonParser.getResultStatus(execute);

            return resultStatus;
        }
        catch (CommonHttpClient.HttpStatusException e) {
            sdkException.setHttpStatusExceptionState(e);

            e.printStackTrace();

            throw sdkException;
        }
        catch (IOException e) {
            sdkException.setExceptionState(4);

            e.printStackTrace();

            throw sdkException;
        }
        catch (CommonHttpClient.NoNetworkException e) {
            sdkException.setExceptionState(0);

            e.printStackTrace();

            throw sdkException;
        }
        catch (JSONException e) {
            sdkException.setExceptionState(5);

            e.printStackTrace();

            throw sdkException;
        }
    }

    public ResultStatus getprocessurl(String dealurl) {
        String execute=null;
        ResultStatus status=null;
        try {
            // Posts to dealurl with a null body. Every exception is caught and printed, so the
            // caller gets null instead of a LePaySDKException.
            execute = this.mHttpClient.commonPost(this.mContext, dealurl, null, "UTF-8");
           status = JsonParser.getResultStatus(execute);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return status;
    }

    public String getparamsagain(String callbackcontent) {

        return null;
    }


    // 查询优惠券
    public CouponResult queryCoupon(String appid, String letv_user_id, String outTradeNo, int checkDate, int coupon_status, int pagecount, int pagesize) throws LePaySDKException {
        // Coupon calls go to a separate coupon host, use camelCase parameter names, and carry
        // neither d_service nor the device suffix. The ints become decimal text; pagecount 1 and
        // pagesize 20 send page=1 and size=20.
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("appId", appid));
        paramslist.add(new BasicNameValuePair("letvUserId", letv_user_id));
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));
        paramslist.add(new BasicNameValuePair("checkDate", String.valueOf(checkDate)));
        paramslist.add(new BasicNameValuePair("status", String.valueOf(coupon_status)));
        paramslist.add(new BasicNameValuePair("page", String.valueOf(pagecount)));
        paramslist.add(new BasicNameValuePair("size", String.valueOf(pagesize)));
        params.append(NetworkUtils.getUrlParams(paramslist));

        // The base address is fixed here and does not go through TestGetLocalAddress.
        String url = "https://coupon-api.example/order/couponService/couponQuery" + params.toString();

        LOG.logI(url);

        // Only this query uses the list parser; the other coupon calls share getCouponOther.
        return getCouponData(url);
    }


    // 查询优惠券数目
    public CouponResult queryCouponCountByStatus(String appid, String letv_user_id, String outTradeNo, int checkDate, int coupon_status) throws LePaySDKException {
        // Same first five pairs as queryCoupon but without paging. The count reply is parsed by
        // parseCouponOtherJson.
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("appId", appid));
        paramslist.add(new BasicNameValuePair("letvUserId", letv_user_id));
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));
        paramslist.add(new BasicNameValuePair("checkDate", String.valueOf(checkDate)));
        paramslist.add(new BasicNameValuePair("status", String.valueOf(coupon_status)));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = "https://coupon-api.example/order/couponService/couponCount" + params.toString();

        LOG.logI(url);

        return getCouponOther(url);
    }


    /**
     * Exception mapping identical to getCouponOther. Only the parser differs,
     * JsonParser.parseCouponJson here.
     */
    private CouponResult getCouponData(String url) throws LePaySDKException {
        LePaySDKException sdkException = new LePaySDKException();
        CouponResult couponResult = null;
        try {
            String execute = this.mHttpClient.commonGet(this.mContext, url, "utf-8", null, null, null);

            LOG.logI(execute);
            couponResult = JsonParser.parseCouponJson(execute);

        } catch (CommonHttpClient.HttpStatusException e) {
            sdkException.setHttpStatusExceptionState(e);
            e.printStackTrace();

            throw sdkException;
        } catch (IOException e) {
            sdkException.setExceptionState(4);

            e.printStackTrace();

            throw sdkException;
        } catch (CommonHttpClient.NoNetworkException e) {
            sdkException.setExceptionState(0);

            e.printStackTrace();

            throw sdkException;
        } catch (JSONException e) {
            sdkException.setExceptionState(5);

            e.printStackTrace();

            throw sdkException;
        }

        return couponResult;
    }

    /**
     * Shared by the count, confirm, use and back calls. It parses with
     * JsonParser.parseCouponOtherJson and maps failures the same way as getDataAndJson.
     */
    private CouponResult getCouponOther(String url) throws LePaySDKException {
        LePaySDKException sdkException = new LePaySDKException();
        CouponResult couponResult = null;
        try {
            String execute = this.mHttpClient.commonGet(this.mContext, url, "utf-8", null, null, null);

            LOG.logI(execute);
            couponResult = JsonParser.parseCouponOtherJson(execute);

        } catch (CommonHttpClient.HttpStatusException e) {
            sdkException.setHttpStatusExceptionState(e);
            e.printStackTrace();

            throw sdkException;
        } catch (IOException e) {
            sdkException.setExceptionState(4);

            e.printStackTrace();

            throw sdkException;
        } catch (CommonHttpClient.NoNetworkException e) {
            sdkException.setExceptionState(0);

            e.printStackTrace();

            throw sdkException;
        } catch (JSONException e) {
            sdkException.setExceptionState(5);

            e.printStackTrace();

            throw sdkException;
        }

        return couponResult;
    }

    //确认使用某种类型的优惠券
    public CouponResult confirmCoupon(String letvUserId,
                                      String access_token,
                                      String appkey,
                                      String couponKeyId,
                                      String outTradeNo,
                                      int operate) throws LePaySDKException {

        // operate is sent as decimal text. Besides the coupon key and the trade number, this call
        // also sends access_token and appkey, which the other coupon calls omit.
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("letvUserId", letvUserId));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("appkey", appkey));
        paramslist.add(new BasicNameValuePair("couponKeyId", couponKeyId));
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));
        paramslist.add(new BasicNameValuePair("operate", String.valueOf(operate)));
        params.append(NetworkUtils.getUrlParams(paramslist));
        String url = "https://coupon-api.example/order/couponService/confirmCoupon"
                + params.toString();

        LOG.logI(url);

        return getCouponOther(url);

    }

    /**
     * Sends only the user and trade number. It is parsed like the other coupon actions.
     */
    public CouponResult useCoupon(String letvUserId, String outTradeNo) throws LePaySDKException {
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("letvUserId", letvUserId));
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = "https://coupon-api.example/order/couponService/useCoupon" + params.toString();

        LOG.logI(url);

        return getCouponOther(url);
    }

    // 还原优惠券
    public CouponResult backCoupon(String letvUserId, String outTradeNo) throws LePaySDKException {
        // Restores a coupon for the trade.
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        // String.valueOf turns a null id into the text "null", whereas useCoupon passes its value
        // on unchanged.
        paramslist.add(new BasicNameValuePair("letvUserId", String.valueOf(letvUserId)));
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = "https://coupon-api.example/order/couponService/backCoupon" + params.toString();

        LOG.logI(url);

        return getCouponOther(url);
    }
}
