package com.letv.lepaysdk.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.letv.lepaysdk.TestGetLocalAddress;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class NetworkManager
{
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
  private static NetworkManager sInstance;
  private Context mContext;
  private CommonHttpClient mHttpClient;
  private ImageCache mImageCache;

  private NetworkManager(Context context)
  {
    this.mContext = context;
    this.mHttpClient = CommonHttpClient.createInstance();
    this.mImageCache = ImageCache.getInstance(context);
  }

  public static NetworkManager getInstance(Context context)
  {
    if (sInstance == null) {
      sInstance = new NetworkManager(context.getApplicationContext());
    }
    return sInstance;
  }


  public TradeInfo requestTradeToken(String info) throws LePaySDKException
  {
    LOG.logI("current sdk version:0.0.3.0");
    LePaySDKException sdkException = new LePaySDKException();

    StringBuffer params = new StringBuffer();
    params.append("?");

    List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
    paramslist.add(new BasicNameValuePair("d_service",SHOW_CASHIER_API));
    params.append(NetworkUtils.getUrlParams(paramslist));
    params.append("&").append(info);
    String urlSuffix = NetworkUtils.getUrlSuffix(this.mContext);
    params.append("&").append(urlSuffix);
    String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();
    LOG.logI(TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi"));
    LOG.logI(url);
    String str;
    TradeInfo tradeInfo = null;
    try {
         str = this.mHttpClient.commonGet(this.mContext, url, "utf-8", null, null, null);

         tradeInfo = JsonParser.getTradeInfo(str);
         if (tradeInfo == null) {
               JsonParser.getMessage(str);
         }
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


    LOG.logI("tradeInfo:" + tradeInfo);
    return tradeInfo;
  }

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
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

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

    public ResultStatus validateOrder(String access_token, String trade_seq, String paymode_code, String callback_content)
            throws LePaySDKException {
        LOG.logI("VALIDATE_ORDER_API=lepay.app.api.validate.order,access_token=" + access_token + ",paymode_code=" + paymode_code + ",trade_seq=" + trade_seq + ",callback_content=" + callback_content);
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("d_service", VALIDATE_ORDER_API));
        paramslist.add(new BasicNameValuePair("access_token", access_token));
        paramslist.add(new BasicNameValuePair("trade_seq", trade_seq));
        paramslist.add(new BasicNameValuePair("callback_content", URLEncoder.encode(callback_content)));
        params.append(NetworkUtils.getUrlParams(paramslist));
        LOG.logI("callback_content:" + URLEncoder.encode(callback_content));

        String url = TestGetLocalAddress.getLocalAddress(this.mContext, "https://gateway.payment.example/gateway-app/api/androidapi") + params.toString();

        LOG.logI("订单验证的url:" + url);

        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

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

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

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

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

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

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }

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

        LOG.logI(url);
        ResultStatus resultStatus = getDataAndJson(url);

        return resultStatus;
    }
  public Bitmap getBitmap(String url, int width, int height) {
    if ((url == null) || ("".equals(url))) {
      return null;
    }
    Bitmap bmp = null;
    LOG.logI("Getting Bitmap " + url + " From Memory....");
    bmp = this.mImageCache.getBitmapFromMemCache(url, width, height);
    if (bmp == null) {
      LOG.logI("Getting Bitmap " + url + " From Disk....");
      bmp = this.mImageCache.getBitmapFromDiskCache(url, width, height);
    }

    if (bmp != null) {
      this.mImageCache.addBitmapToMemCache(url, bmp);
    } else {
      LOG.logI("Getting Bitmap " + url + " From Network....");
      bmp = this.mImageCache.getBitmapFromNetwork(url, width, height);
      this.mImageCache.flush();
    }

    return bmp;
  }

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

        String url = "https://coupon-api.example/order/couponService/couponQuery" + params.toString();

        LOG.logI(url);

        return getCouponData(url);
    }


    // 查询优惠券数目
    public CouponResult queryCouponCountByStatus(String appid, String letv_user_id, String outTradeNo, int checkDate, int coupon_status) throws LePaySDKException {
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
        StringBuffer params = new StringBuffer();
        params.append("?");

        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("letvUserId", String.valueOf(letvUserId)));
        paramslist.add(new BasicNameValuePair("outTradeNo", outTradeNo));

        params.append(NetworkUtils.getUrlParams(paramslist));

        String url = "https://coupon-api.example/order/couponService/backCoupon" + params.toString();

        LOG.logI(url);

        return getCouponOther(url);
    }
}
