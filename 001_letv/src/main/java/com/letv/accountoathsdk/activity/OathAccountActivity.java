/*
 * Runs an account-picking and login screen. It merges saved accounts from two ConfigureManager
 * stores into a dropdown list, then does one of three things: logs in with the newest saved
 * account, sends a first-time user straight to an external login activity, or waits for the user
 * to pick an entry. A login fetches the user's basic info with the stored access token. On either
 * of two error codes it refreshes the token and retries; on success it hands the user info to
 * LetvAccountOathSDK.mCallback, saves the account and finishes. Handler-posted runnables drive the
 * timeout, no-network and login-failure panels, each capped by its own counter, and onPause
 * removes all three.
 */
package com.letv.accountoathsdk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.letv.accountoathsdk.ConfigureManager;
import com.letv.accountoathsdk.LetvAccountOathSDK;
import com.letv.accountoathsdk.MResource;
import com.letv.accountoathsdk.OathSdkUtil;
import com.letv.accountoathsdk.R;
import com.letv.accountoathsdk.Record;
import com.letv.accountoathsdk.request.HttpsRequest;
import com.letv.accountoathsdk.request.HttpsRequest.RequestCallbackForHttps;
import com.letv.accountoathsdk.request.RequestUtil;
import com.letv.accountoathsdk.widget.LeLoadingDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OathAccountActivity extends OathBaseActivity {
  private String TAG = "LetvAccountOathSDK";
  /**
   * Two account stores: phonecm, built with true, receives records from phone-account logins, and
   * othercm receives the rest. Adds and removes pick the store by Record.isPhoneCount or the
   * phoneAccount flag.
   */
  private ConfigureManager phonecm = new ConfigureManager(true);
  private ConfigureManager othercm = new ConfigureManager(false);
  public static final String OPEN_ID = "openid";
  public static final String SECRET_KEY = "secret_key";
  /**
   * onActivityResult treats any request code other than PHONE_ACCOUNT_REQUEST_CODE as a reply from
   * the in-app login activity.
   */
  private static final int PHONE_ACCOUNT_REQUEST_CODE = 2;
  private static final int OTHER_ACCOUNT_REQUEST_CODE = 1;
  /**
   * Result code the phone-account activity returns when it carries an authorization code under
   * AUTH_CODE.
   */
  public static final int ACCOUNT_AUTH = 10001;
  public static final String AUTH_CODE = "code";

  /**
   * Each panel is shown by one state method or runnable. resetDialogLayout hides every visible
   * child of mDialogLayout except the close view.
   */
  private View mDialogLayout;
  private View mNoNetworkLayout;
  private View mNetWorkNotGoodLayout;
  private View mLoginErrorQuitLayout;
  private View mFullLayout;
  private View mAccountListLayout;
  private View mTokenExpireLayout;
  private View mLoginFailureLayout;
  private View mUpateAcessTokenErrorLayout;
  private View mLoginTipLayout;
  private View mReLoginLayout;

  private ListView mAccountListView;
  private TextView mSpinnerText; // 登录框正中间的View
  private Context mContext;
  private PopupWindow mPopupWindow; // 整个下拉框的Window
  private LeLoadingDialog mLoadingDialog;

  /**
   * Counts consecutive no-network retries made by mReTryRunnable. It is set back to 0 once the
   * network is found connected.
   */
  private int mNoNetworkRetryNum = 0;
  /**
   * Counts login timeouts. Any reply to a user-info or token request resets it to 0.
   */
  private int mReLoginNum = 0;
  /**
   * Newest timed account, chosen by getAccountData for automatic login. Every error-layout method
   * clears it, and getAccountData no longer sets it once mLoginErrorNum is above 0.
   */
  private Record mLastLoginAccount = null;

  private List<Record> mAccountList = null; // 用于封装登录框显示的信息
  private HashMap<String, Record> mNickNameMap = new HashMap<String, Record>();
  private Record mSelectRecord = null; // 被选中的帐户
  private SpinnerAccountAdapter mAccountAdapter; // 下拉框的Adapter
  private Handler mHandler = new Handler();
  private HttpsRequest mUserInfoRequest = null;

  /**
   * Keyed by loginTime, so two records with the same time keep only the later one. Both this map
   * and uidHashMap are cleared and refilled by getAccountData().
   */
  private TreeMap<Long, Record> loginTimeTreeMap = new TreeMap<Long, Record>(); // 按loginTime排序，取前10
  private HashMap<String, Record> uidHashMap = new HashMap<String, Record>();
  private boolean mIsChangeAccount = false;

  /**
   * Cache for isLETVPhone(): -1 means not yet known, 1 means the brand matched, 0 means the lookup
   * threw. A lookup that succeeds without a match leaves it at -1, so the property is read again
   * on the next call.
   */
  private int mLetvPhoneFlag = -1; // 是否是乐视手机的标识；
  /**
   * Passed with each R constant to MResource.getResoure. Nothing in this class changes it from
   * false.
   */
  private boolean mIsUseLocal = false;

  /**
   * Only binds the views here. Account loading and any automatic login start from onStart.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(MResource.getResoure(this,
        "layout", "oath_accout_login_activity",
        mIsUseLocal, R.layout.oath_accout_login_activity));

    mContext = this;
    setupView();

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      // Bundle.getInt gives 0 for a missing key, so only an explicit 1 turns on change-account
      // mode. That mode blocks both the automatic login with the last account and the first-entry
      // redirect.
      int changeAccount = bundle.getInt("changeAccount");
      // changeAccount为1则重新选择账户，不默认显示上一次登录的帐户
      Log.i(TAG, "changeAccount:" + changeAccount);

      mIsChangeAccount = changeAccount == 1 ? true : false;
    }

    // Stored so onConfigurationChanged can tell whether a rotation happened while the dropdown was
    // open.
    Configuration con = getResources().getConfiguration();
    mOrientation = con.orientation;
  }

  /**
   * Looks up every panel and button through MResource.getResoure and wires the click handlers.
   * Most handlers read mSelectRecord at click time, so they act on whatever entry is selected
   * then.
   */
  private void setupView() {

    mLoadingDialog = new LeLoadingDialog(this, 0,
        Gravity.CENTER_VERTICAL | Gravity.TOP);

    View close_view = findViewById(MResource.getResoure(this,
        "id", "close", mIsUseLocal, R.id.close));
    // Notifies the SDK callback, if one is set, before closing the screen.
    close_view.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        if (LetvAccountOathSDK.mCallback != null) {
          LetvAccountOathSDK.mCallback.onOathCloseClick();
        }
        finish();
      }
    });

    mDialogLayout = findViewById(MResource.getResoure(this,
        "id", "dialog_layout", mIsUseLocal,
        R.id.dialog_layout));
    mNoNetworkLayout = findViewById(MResource.getResoure(this,
        "id", "no_network_layout", mIsUseLocal,
        R.id.no_network_layout));
    mNetWorkNotGoodLayout = findViewById(MResource.getResoure(this,
        "id", "network_not_good_layout", mIsUseLocal,
        R.id.network_not_good_layout));
    mAccountListLayout = findViewById(MResource.getResoure(this,
        "id", "account_list_layout", mIsUseLocal,
        R.id.account_list_layout));
    mLoginTipLayout = findViewById(MResource.getResoure(this,
        "id", "login_tip_layout", mIsUseLocal,
        R.id.login_tip_layout));
    mReLoginLayout = findViewById(MResource.getResoure(this,
        "id", "reLogin_layout", mIsUseLocal,
        R.id.reLogin_layout));
    mTokenExpireLayout = findViewById(MResource.getResoure(this,
        "id", "accessToken_expire_layout",
        mIsUseLocal, R.id.accessToken_expire_layout));
    mLoginFailureLayout = findViewById(MResource.getResoure(this,
        "id", "login_failure_layout", mIsUseLocal,
        R.id.login_failure_layout));
    mUpateAcessTokenErrorLayout = findViewById(MResource.getResoure(this,
        "id", "update_access_error_layout",
        mIsUseLocal, R.id.update_access_error_layout));
    mLoginErrorQuitLayout = findViewById(MResource.getResoure(this,
        "id", "login_error_quit_layout", mIsUseLocal,
        R.id.login_error_quit_layout));

    mSpinnerText = (TextView) findViewById(MResource.getResoure(this,
        "id", "spinner_text", mIsUseLocal,
        R.id.spinner_text));

    mSpinnerText.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
          mPopupWindow.dismiss();
        } else {
          showPopupWindow(mSpinnerText);
        }
      }
    });

    Button noNetworkRetryBtn = (Button) mNoNetworkLayout
        .findViewById(MResource.getResoure(this,
            "id", "btn_no_network_retry", mIsUseLocal,
            R.id.btn_no_network_retry));
    noNetworkRetryBtn.setOnClickListener(new OnClickListener() {

      // Shows the "logging in" tip, then checks the network again 500 ms later through
      // mReTryRunnable. That runnable adds to the retry counter.
      @Override
      public void onClick(View view) {
        if (!mPaused) {
          mLoadingDialog.show();
        }

        resetDialogLayout();
        setStartLoginLayout();
        mHandler.postDelayed(mReTryRunnable, 500L);
      }
    });

    Button tokenExpireBtn = (Button) mTokenExpireLayout
        .findViewById(MResource.getResoure(this,
            "id", "btn_accessToken_expire",
            mIsUseLocal, R.id.btn_accessToken_expire));
    tokenExpireBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {

        if (!mSelectRecord.isPhoneCount) {
          othercm.removeAccoutRecord(mContext, mSelectRecord.uid);
          loginOtherAccount(null, false);

        } else {
          phonecm.removeAccoutRecord(mContext, mSelectRecord.uid);
          startPhoneAccountActivity();
        }
      }
    });

    Button updateAceessTokenBtn = (Button) mUpateAcessTokenErrorLayout
        .findViewById(MResource.getResoure(this,
            "id", "btn_update_access_error",
            mIsUseLocal, R.id.btn_update_access_error));
    updateAceessTokenBtn.setOnClickListener(new OnClickListener() {

      // Retries the refresh with the selected record's stored refresh token. updateAccessToken's
      // reply handler dismisses the loading dialog.
      @Override
      public void onClick(View view) {
        if (!mPaused) {
          mLoadingDialog.show();
        }

        updateAccessToken(mSelectRecord.refreshToken, mSelectRecord.uid);

      }
    });

    Button loginBtn = (Button) mAccountListLayout.findViewById(MResource
        .getResoure(this, "id", "btn_login",
            mIsUseLocal, R.id.btn_login));
    loginBtn.setOnClickListener(new OnClickListener() {

      // Both this button and the try-again button run loginAccount with the current mSelectRecord.
      @Override
      public void onClick(View view) {
        loginAccount();
      }
    });

    Button enrollBtn = (Button) mAccountListLayout.findViewById(MResource
        .getResoure(this, "id", "btn_enroll",
            mIsUseLocal, R.id.btn_enroll));
    enrollBtn.setOnClickListener(new OnClickListener() {

      // Passes the string "enroll" as both the extra's key and its value.
      @Override
      public void onClick(View view) {
        loginOtherAccount("enroll", false);
      }
    });

    Button reLoginBtn = (Button) mReLoginLayout.findViewById(MResource
        .getResoure(this, "id", "try_again_btn",
            mIsUseLocal, R.id.try_again_btn));
    reLoginBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        loginAccount();
      }
    });
  }

  /**
   * Requests the user's profile with the given tokens. On success it reports the profile and saves
   * the account under the uid from the reply. When access_token is rejected with either of the two
   * error codes, it hands off to updateAccessToken. Any other reply, or a JSONException, goes to
   * setLoginErrorLayout.
   */
  private void getUserBasicInfo(final String uid, final String accessToken,
      final String refreshToken, final boolean phoneAccount) {
    final HashMap<String, Object> userInfo = new HashMap<String, Object>();
    RequestCallbackForHttps callback = new RequestCallbackForHttps() {

      @Override
      public void onFinishRequest(int respondCode, JSONObject mResponse) {

        // Any reply ends the timeout streak, so the next timeout shows the relogin panel again.
        mReLoginNum = 0;
        try {
          if (mResponse != null
              && RequestUtil.safeInteger(mResponse.getString("status")) == 1) {
            // Removes the pending 10 s timeout so it cannot replace the success state with the
            // relogin panel.
            mHandler.removeCallbacks(mReLoginRunnable);
            if (mLoadingDialog.isShowing()) {
              mLoadingDialog.dismiss();
            }
            TextView loginTxt = (TextView) mLoginTipLayout.findViewById(MResource.getResoure(
                mContext, "id", "login_txt", mIsUseLocal,
                R.id.login_txt));
            loginTxt.setText(getString(MResource.getResoure(mContext,
          "string", "login_success_txt", mIsUseLocal,
          R.string.login_success_txt)));

            // This local uid, taken from the reply, hides the parameter. The reply's letv_uid is
            // what gets reported and saved.
            String uid = mResponse.getJSONObject("result").getString(
                "letv_uid");
            String nikeName = mResponse.getJSONObject("result").getString(
                "nickname");
            userInfo.put("letv_uid", uid);
            userInfo.put("nickname", nikeName);
            userInfo.put("access_token", accessToken);
            userInfo.put("file_300*300", mResponse.getJSONObject("result")
                .getString("file_300*300"));
            userInfo.put("file_200*200", mResponse.getJSONObject("result")
                .getString("file_200*200"));
            userInfo.put("file_70*70", mResponse.getJSONObject("result")
                .getString("file_70*70"));
            userInfo.put("file_50*50", mResponse.getJSONObject("result")
                .getString("file_50*50"));

            if (LetvAccountOathSDK.mCallback != null) {
              LetvAccountOathSDK.mCallback.onOathResult(userInfo);
            }

            // Saving happens after the callback, in the store matching how the login was made. An
            // existing record for the uid is presumably overwritten with fresh tokens and time.
            if (phoneAccount) {
              phonecm.addAccountRecord(mContext, uid, accessToken,
                  refreshToken, nikeName);
            } else {
              othercm.addAccountRecord(mContext, uid, accessToken, refreshToken,
                  nikeName);
            }

            finish();

          } else if (mResponse != null
              && (mResponse.getString("error_code").equals("1006") || mResponse
                  .getString("error_code").equals("1009"))) {

            // The loading dialog and the pending timeout stay in place here. updateAccessToken's
            // reply removes both.
            updateAccessToken(refreshToken, uid);

          } else {
            mHandler.removeCallbacks(mReLoginRunnable);
            if (mLoadingDialog.isShowing()) {
              mLoadingDialog.dismiss();
            }

            setLoginErrorLayout();
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // A reply without one of the expected fields fails the login like an error reply.
          mHandler.removeCallbacks(mReLoginRunnable);
          if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
          }
          setLoginErrorLayout();
        }

      }

    };
    // The loading dialog and the "logging in" tip are shown before the network check. On the
    // offline path they stay up until mReTryRunnable hides them 500 ms later.
    if (!mPaused) {
      mLoadingDialog.show();
    }
    resetDialogLayout();
    setStartLoginLayout();
    if (!RequestUtil.checkNetwork(mContext)) {
      mHandler.postDelayed(mReTryRunnable, 500L);
    } else {
      mUserInfoRequest = RequestUtil.getUserBasicInfoRequestFromServer(
          callback, mContext, LetvAccountOathSDK.appid, uid, accessToken);
      // The 10 s timeout is armed only when a request object came back.
      if (mUserInfoRequest != null) {
        // 请求超时后显示重新登录
        mHandler.postDelayed(mReLoginRunnable, 10000L);
      }
    }

  }

  /**
   * Asks the server for new tokens from refreshToken. On success it repeats getUserBasicInfo for
   * mSelectRecord with the new pair, not for the uid argument, so the selection must still be set
   * when the reply arrives. Either error code shows the token-expired panel; other failures show
   * the refresh-error panel with its retry button.
   */
  private void updateAccessToken(final String refreshToken, final String uid) {
    RequestCallbackForHttps callback = new RequestCallbackForHttps() {

      @Override
      public void onFinishRequest(int respondCode, JSONObject mResponse) {
        try {
          mReLoginNum = 0;
          mHandler.removeCallbacks(mReLoginRunnable);
          if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
          }
          if (mResponse != null
              && RequestUtil.safeInteger(mResponse.getString("status")) == 1) {
            getUserBasicInfo(
                mSelectRecord.uid,
                mResponse.getJSONObject("result").getString("access_token"),
                mResponse.getJSONObject("result").getString("refresh_token"),
                mSelectRecord.isPhoneCount);
          } else if (mResponse != null
              && (mResponse.getString("error_code").equals("1006") || mResponse
                  .getString("error_code").equals("1009"))) {

            setTokenExpireLayout();

          } else {
            setUpdateAccessTokenErrorLayout();

          }
        } catch (JSONException e) {
          setUpdateAccessTokenErrorLayout();
        }
      }

    };

    // Clears the panels without showing the "logging in" tip, unlike getUserBasicInfo.
    resetDialogLayout();

    if (!RequestUtil.checkNetwork(mContext)) {
      mHandler.postDelayed(mReTryRunnable, 500L);
    } else {
      RequestUtil.updateAceessToken(callback, mContext,
          LetvAccountOathSDK.appid, uid, refreshToken);

    }
  }

  /**
   * Fills the tip panel with the selected account's nickname and the "logging in" text. The
   * success path later swaps that text.
   */
  private void setStartLoginLayout() {
    mLoginTipLayout.setVisibility(View.VISIBLE);

    TextView nikeTxt = (TextView) mLoginTipLayout.findViewById(MResource.getResoure(
        mContext, "id", "account_name", mIsUseLocal,
        R.id.account_name));
    if (mSelectRecord != null) {
      nikeTxt.setText(mSelectRecord.nikeName);
    }

    TextView loginTxt = (TextView) mLoginTipLayout.findViewById(MResource.getResoure(mContext,
        "id", "login_txt", mIsUseLocal, R.id.login_txt));
    loginTxt.setText(getString(MResource.getResoure(mContext,
      "string", "login_ing_txt", mIsUseLocal,
        R.string.login_ing_txt)));
  }

  /**
   * Opens an external activity by explicit component. It passes the SDK app id and secret under
   * OPEN_ID and SECRET_KEY, and its result arrives under PHONE_ACCOUNT_REQUEST_CODE. An exception,
   * such as a missing component, is only logged and the screen stays as it was.
   */
  private void startPhoneAccountActivity() {
    String pakn = "com.letv.android.agent";
    String cn = "com.letv.android.agent.GuideActivity";
    ComponentName componetName = new ComponentName(pakn, cn);
    Log.i(TAG, "startPhoneAccountActivity," + "packageName:" + pakn
        + ",cn:" + cn);
    try {
      Intent in = new Intent();
      in.putExtra(OPEN_ID, LetvAccountOathSDK.appid);
      in.putExtra(SECRET_KEY, LetvAccountOathSDK.appsecret);
      in.setComponent(componetName);
      startActivityForResult(in, PHONE_ACCOUNT_REQUEST_CODE);
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  /**
   * Returns true until showAccountListOrBeginLogin writes false under KEY_IS_FIRST_IN.
   */
  private boolean isFirstEnter() {
    boolean isFirstIn = false;
    SharedPreferences pref = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
    //取得相应的值，如果没有该值，说明还未写入，用true作为默认值
    isFirstIn = pref.getBoolean(KEY_IS_FIRST_IN, true);

    return isFirstIn;
  }

  /**
   * Routes by nickname. The two placeholder entries added by getAccountData() are recognized by
   * their label strings and open a login flow; any other entry logs in with its stored tokens.
   * Nothing happens when no entry is selected.
   */
  private void loginAccount() {
    if (mSelectRecord != null) {
      String nickName = mSelectRecord.nikeName;
      if (nickName.equals(getString(MResource.getResoure(mContext,
          "string", "login_other_txt", mIsUseLocal,
          R.string.login_other_txt)))) {
        loginOtherAccount(null, false);
      } else if (nickName.equals(getString(MResource.getResoure(mContext,
          "string", "login_phone_txt", mIsUseLocal,
          R.string.login_phone_txt)))) {
        loginSuperPhoneAccount();
      } else {
        getUserBasicInfo(mSelectRecord.uid, mSelectRecord.accessToken,
            mSelectRecord.refreshToken, mSelectRecord.isPhoneCount);
      }
    }
  }

  /**
   * Offline, it shows the same tip and retry path as getUserBasicInfo instead of opening the
   * external activity.
   */
  private void loginSuperPhoneAccount() {
    if (!RequestUtil.checkNetwork(mContext)) {
      resetDialogLayout();
      setStartLoginLayout();
      mHandler.postDelayed(mReTryRunnable, 500L);
    } else {
      startPhoneAccountActivity();
    }
  }

  /**
   * isFrist tells the login activity whether it was opened by the first-entry redirect rather than
   * from the list.
   */
  private void loginOtherAccount(String enroll, boolean isFrist) {
    Intent intent = new Intent();
    intent.setClass(mContext, OathLoginLetvAccountActivity.class);
    if (enroll != null) {
      intent.putExtra(enroll, enroll);
    }
    intent.putExtra("isFrist", isFrist);
    startActivityForResult(intent, OTHER_ACCOUNT_REQUEST_CODE);
  }

  /**
   * The popup is built once and reused. The adapter is rebuilt on each call over mAccountList, so
   * entries deleted earlier stay gone.
   */
  private void showPopupWindow(View parent) {
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    // 一个自定义的布局，作为显示的内容
    if (mPopupWindow == null) {
      LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = layoutInflater.inflate(
          MResource.getResoure(mContext,
              "layout", "oath_spinner_drop_down",
              mIsUseLocal, R.layout.oath_spinner_drop_down), null);
      mAccountListView = (ListView) view.findViewById(MResource
          .getResoure(mContext, "id", "drop_down_list",
              mIsUseLocal, R.id.drop_down_list));

      DisplayMetrics metric = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metric);
      int width = (int) getResources()
          .getDimension(
              MResource.getResoure(mContext, "dimen",
                  "spinner_drop_down_window_width", mIsUseLocal,
                  R.dimen.spinner_drop_down_window_width));
      // Sizes the popup from a dimension resource plus one pixel, with height wrapping its
      // content.
      mPopupWindow = new PopupWindow(view, width + 1,
          LayoutParams.WRAP_CONTENT);

      // A PopupWindow needs a background set for outside touches to dismiss it, so an empty
      // drawable is given.
      mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
      mPopupWindow.setOutsideTouchable(true);
    }
    mAccountAdapter = new SpinnerAccountAdapter(this, mAccountList);

    mAccountListView.setAdapter(mAccountAdapter);

    // Drops the list just below the spinner text, pulled up 2 pixels.
    mPopupWindow.showAsDropDown(parent, 0, -2);
  }

  /**
   * Rebuilds the account list, then picks one of three paths. With a last-login account it logs in
   * at once. On first entry outside change-account mode it redirects to a login activity.
   * Otherwise it shows the list with its first entry selected.
   */
  private void showAccountListOrBeginLogin() {
    mAccountList = getAccountData();
    if (mLastLoginAccount != null) {

      mSelectRecord = mLastLoginAccount;
      loginAccount();
    } else {
      boolean isFirstIn = isFirstEnter();
      if (isFirstIn && !mIsChangeAccount) {
        // The first-entry flag is written before redirecting, so the redirect happens only once
        // for these preferences. mIsFrist then lets a cancelled login close this screen, since no
        // list was shown.
        SharedPreferences pref = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_FIRST_IN, false);
        editor.commit();
        mIsFrist = true;

        if (isLETVPhone()) {
          loginSuperPhoneAccount();
        } else {
          loginOtherAccount(null, true);
        }
      } else {
        mDialogLayout.setVisibility(View.VISIBLE);
        mAccountListLayout.setVisibility(View.VISIBLE);
        // get(0) cannot fail, because getAccountData() always appends the "other login"
        // placeholder.
        mSelectRecord = mAccountList.get(0);
        mSpinnerText.setText(mSelectRecord.nikeName);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.i(TAG, "onStart");
    // A result handled in onActivityResult sets mResultCanceled, which skips one rebuild so that
    // handling's panels stay visible. The flag is cleared afterwards, so it blocks at most one
    // rebuild.
    if (!mResultCanceled) {
      resetLayout();
      showAccountListOrBeginLogin();
    }
    mResultCanceled = false;
  }

  /**
   * Hides every visible child of mDialogLayout except the close view, then hides the dialog
   * itself. Callers show the panel they need afterwards.
   */
  private void resetDialogLayout() {
    int count = ((ViewGroup) mDialogLayout).getChildCount();
    for (int i = 0; i < count; i++) {
      View view = ((ViewGroup) mDialogLayout).getChildAt(i);
      if (view.getId() != MResource.getResoure(mContext,
          "id", "close", mIsUseLocal, R.id.close)) {
        if (view.getVisibility() == View.VISIBLE) {
          view.setVisibility(View.GONE);
        }
      }
    }
    mDialogLayout.setVisibility(View.GONE);
  }

  private void resetLayout() {
    resetDialogLayout();
    mLoginTipLayout.setVisibility(View.GONE);
  }

  /**
   * Reads one store into Record objects. Each value array holds the nickname at 0, access token at
   * 1, login time at 2 and refresh token at 3; a null time becomes -1. Records without a time go
   * straight into the returned list. Timed records go only into loginTimeTreeMap, and
   * getAccountData() adds them later.
   */
  private List<Record> getAccountData(boolean isPhoneAccount) {
    ConfigureManager cm = null;

    if (isPhoneAccount) {
      cm = phonecm;
    } else {
      cm = othercm;
    }

    HashMap<String, String[]> recordMap = cm.loadAccountRecords(this);
    List<Record> accountList = new ArrayList<Record>();

    for (String key : recordMap.keySet()) {
      Record record = new Record();
      record.uid = key;
      String[] values = recordMap.get(key);
      record.nikeName = values[0];
      record.accessToken = values[1];
      record.refreshToken = values[3];

      if (values.length > 2) {
        record.loginTime = values[2] == null ? -1 : Long
            .parseLong(values[2]);
      }

      if (isPhoneAccount) {
        record.isPhoneCount = true;
      } else {
        record.isPhoneCount = false;
      }

      // 同一uid只保留loginTime较新的记录
      if (!uidHashMap.containsKey(record.uid)) {
        uidHashMap.put(record.uid, record);
        if (record.loginTime != -1) {
          loginTimeTreeMap.put(record.loginTime, record);
        } else {
          accountList.add(record);
        }
      } else {
        Record curRecord = uidHashMap.get(record.uid);
        if (curRecord.loginTime != -1 && record.loginTime != -1) {
          if (curRecord.loginTime < record.loginTime) {
            removeDupUIDAccount(record, curRecord, true);
          } else {
            removeDupUIDAccount(record, curRecord, false);
          }
        } else if (curRecord.loginTime == -1 && record.loginTime != -1) {
          removeDupUIDAccount(record, curRecord, true);
        } else {
          removeDupUIDAccount(record, curRecord, false);
        }

      }

    }

    return accountList;
  }

  /**
   * isRemoveCurRecord true replaces curRecord with record in both maps; false keeps curRecord.
   * Either way the losing record is deleted from its own store, so the duplicate is gone for later
   * reads too.
   */
  private void removeDupUIDAccount(Record record, Record curRecord,
      boolean isRemoveCurRecord) {
    if (isRemoveCurRecord) {
      uidHashMap.remove(curRecord.uid);
      uidHashMap.put(record.uid, record);
      loginTimeTreeMap.remove(curRecord.loginTime);
      loginTimeTreeMap.put(record.loginTime, record);

      if (curRecord.isPhoneCount) {
        phonecm.removeAccoutRecord(mContext, curRecord.uid);
      } else {
        othercm.removeAccoutRecord(mContext, curRecord.uid);
      }
    } else {
      if (record.isPhoneCount) {
        phonecm.removeAccoutRecord(mContext, record.uid);
      } else {
        othercm.removeAccoutRecord(mContext, record.uid);
      }
    }
  }

  /**
   * Builds the dropdown from both stores. The phone store is read only when isLETVPhone() holds.
   * Untimed records from the other store come first, then those from the phone store. Timed
   * records are then put in front, newest first.
   */
  private List<Record> getAccountData() {
    loginTimeTreeMap.clear();
    uidHashMap.clear();
    List<Record> accountList = new ArrayList<Record>();
    accountList.addAll(getAccountData(false));

    if (isLETVPhone()) {
      accountList.addAll(getAccountData(true));
    }

    // The tree map is keyed by login time and iterated in ascending order, and each record is
    // inserted at index 0, so the newest login ends up first. For example, times 100, 300, 200
    // give the order 300, 200, 100. When the account is not being changed and no login has failed
    // on this screen, the last value seen, the newest, becomes mLastLoginAccount.
    Iterator titer = loginTimeTreeMap.entrySet().iterator(); // 获得map的Iterator
    while (titer.hasNext()) {
      Map.Entry ent = (Map.Entry) titer.next();
      Record value = (Record) ent.getValue();
      accountList.add(0, value);

      if (!mIsChangeAccount && mLoginErrorNum == 0) {
        mLastLoginAccount = value;
      }
    }

    // Trimming from the end drops untimed records before timed ones, since the timed ones sit in
    // front. The placeholders are appended after the cap, so the list can reach 12 entries.
    while (accountList.size() > 10) { // 最多显示个人信息的10个帐户
      accountList.remove(accountList.size() - 1);
    }

    // Placeholder rows have a null uid and null tokens. loginAccount and the adapter recognize
    // them only by their label text.
    if (isLETVPhone()) {
      Record record = new Record();
      record.uid = null;
      record.nikeName = getString(MResource.getResoure(mContext,
          "string", "login_phone_txt", mIsUseLocal,
          R.string.login_phone_txt));
      record.accessToken = null;
      accountList.add(record);
    }

    Record record = new Record();
    record.uid = null;
    record.nikeName = getString(MResource.getResoure(mContext,
        "string", "login_other_txt", mIsUseLocal,
        R.string.login_other_txt));
    record.accessToken = null;
    accountList.add(record);

    return accountList;
  }

  /**
   * Shows mAccountList in the dropdown. showPopupWindow passes that same list object in, so
   * mAccountData and mAccountList are one list. Removing a row through either name changes both.
   */
  class SpinnerAccountAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Record> mAccountData;
    private Context mContext;

    public SpinnerAccountAdapter(Context context, List<Record> accountInfo) {
      this.mContext = context;
      this.mInflater = LayoutInflater.from(context);
      this.mAccountData = accountInfo;
    }

    public int getCount() {
      return mAccountData.size();
    }

    public Object getItem(int position) {
      return null;
    }

    public long getItemId(int position) {
      return 0;
    }

    /**
     * Reuses row views through the ViewHolder tag. It hides the divider on the last row and the
     * delete icon on the two placeholder rows.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater
            .inflate(
                MResource.getResoure(mContext,
                    "layout",
                    "oath_spinner_list_item", mIsUseLocal,
                    R.layout.oath_spinner_list_item), null);
        holder.nikeName = (TextView) convertView.findViewById(MResource
            .getResoure(mContext, "id", "nike_name",
                mIsUseLocal, R.id.nike_name));
        holder.delImg = convertView.findViewById(MResource.getResoure(
            mContext, "id", "delete_icon",
            mIsUseLocal, R.id.delete_icon));
        holder.divider = convertView.findViewById(MResource.getResoure(
            mContext, "id", "divider", mIsUseLocal,
            R.id.divider));
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      final String nikeName = mAccountData.get(position).nikeName;
      holder.nikeName.setText(nikeName);
      if (position == mAccountData.size() - 1) {
        holder.divider.setVisibility(View.GONE);
      } else {
        holder.divider.setVisibility(View.VISIBLE);
      }

      if (nikeName
          .equals(mContext.getString(MResource.getResoure(mContext,
              "string", "login_phone_txt", mIsUseLocal,
              R.string.login_phone_txt)))
          || nikeName
              .equals(mContext.getString(MResource.getResoure(mContext,
                  "string", "login_other_txt",
                  mIsUseLocal, R.string.login_other_txt)))) {
        holder.delImg.setVisibility(View.GONE);
      } else {
        holder.delImg.setVisibility(View.VISIBLE);
        // Deletes the account from its store and from the shown list. If it was the selected
        // account, selection moves to the next row. That row always exists, because the
        // placeholder rows come last and have no delete icon.
        holder.delImg.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {

            if (mAccountData.get(position).isPhoneCount) {
              phonecm.removeAccoutRecord(mContext,
                  mAccountData.get(position).uid);
            } else {
              othercm.removeAccoutRecord(mContext,
                  mAccountData.get(position).uid);
            }

            if (mSpinnerText.getText().equals(nikeName)) {
              mSpinnerText.setText(mAccountData.get(position + 1).nikeName);
              mSelectRecord = mAccountList.get(position + 1);
            }

            mAccountList.remove(position);
            mAccountAdapter.notifyDataSetChanged();
          }
        });
      }

      // Picking a row closes the dropdown and starts logging in with that entry at once.
      convertView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {

          if (mPopupWindow != null) {
            mPopupWindow.dismiss();
          }
          mSelectRecord = mAccountList.get(position);
          String nickName = mSelectRecord.nikeName;
          mSpinnerText.setText(nickName);
          loginAccount();
        }
      });
      return convertView;
    }

    public final class ViewHolder {
      public TextView nikeName;
      public View delImg;
      public View divider;
    }
  }

  /**
   * Fires 10 s after a user-info request when no reply has arrived. It cancels the request and
   * shows the relogin panel on the first three timeouts; from the fourth on it shows the
   * network-not-good panel. Counts 0, 1 and 2 give relogin, and count 3 gives the other panel.
   */
  private final Runnable mReLoginRunnable = new Runnable() { // 重新登录的线程

    public void run() { // 显示重新登录按钮
      Log.d(TAG, "Login time out");
      if (mLoadingDialog.isShowing()) {
        mLoadingDialog.dismiss();
      }

      if (mUserInfoRequest != null) {
        // 取消用户信息请求
        mUserInfoRequest.cancel(true);
      }

      mHandler.removeCallbacks(mReLoginRunnable);
      mLoginTipLayout.setVisibility(View.GONE);

      mDialogLayout.setVisibility(View.VISIBLE);
      if (mReLoginNum < 3) {
        mReLoginLayout.setVisibility(View.VISIBLE);
      } else {
        mNetWorkNotGoodLayout.setVisibility(View.VISIBLE);
      }
      mReLoginNum++;
    }
  };

  /**
   * Runs 500 ms after an offline check. While fewer than three retries have passed, it shows the
   * no-network panel if still offline. If the network is back, it clears the counter and rebuilds
   * the screen. From the fourth offline try on, it shows the network-not-good panel instead.
   */
  private final Runnable mReTryRunnable = new Runnable() { // 显示刷新按钮
        public void run() {
          if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
          }

          mHandler.removeCallbacks(mReTryRunnable);
          mLoginTipLayout.setVisibility(View.GONE);
          mDialogLayout.setVisibility(View.VISIBLE);

          if (mNoNetworkRetryNum < 3) {

            if (!RequestUtil.isNetworkConnected(mContext)) {
              mNoNetworkLayout.setVisibility(View.VISIBLE);
            } else {
              mNoNetworkRetryNum = 0;
              showAccountListOrBeginLogin();
            }
          } else {
            mNetWorkNotGoodLayout.setVisibility(View.VISIBLE);
          }

          mNoNetworkRetryNum++;
        }
      };

  /**
   * Runs 2 s after setLoginErrorLayout. It hides the failure panel and rebuilds the list without
   * automatic login while fewer than three errors have been counted. After that it shows the quit
   * panel.
   */
  private final Runnable mLoginErrorRunnable = new Runnable() { // 登录失败线程
        public void run() {
          mHandler.removeCallbacks(mLoginErrorRunnable);
          Log.i(TAG, "mLoginErrorRunnable");
          mLoginFailureLayout.setVisibility(View.GONE);
          mLastLoginAccount = null;
          if (mLoginErrorNum < 3) {
            showAccountListOrBeginLogin();
          } else {
            mLoginErrorQuitLayout.setVisibility(View.VISIBLE);
          }

        }
      };

  /**
   * Checks whether the event's coordinates fall inside mDialogLayout's on-screen rectangle, with
   * the edges counting as inside.
   */
  private boolean isInDialogLayout(MotionEvent ev) {
    int[] location = new int[2];
    mDialogLayout.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    if (ev.getX() < x || ev.getX() > (x + mDialogLayout.getWidth())
        || ev.getY() < y || ev.getY() > (y + mDialogLayout.getHeight())) {
      return false;
    }
    return true;
  }

  /**
   * Reads the brand system property by reflection on android.os.SystemProperties and compares it
   * with a fixed value. Receiving classType as the invoke target is allowed because that get
   * method is static.
   */
  private boolean isLETVPhone() {
    boolean isLETVPhone = false;
    if (mLetvPhoneFlag == -1) {
      try {
        Class<?> classType = Class.forName("android.os.SystemProperties");
        Method method = classType.getDeclaredMethod("get", String.class);
        String value = (String) method.invoke(classType, "ro.product.brand");
        if (value != null && value.equals("Letv")) {
          isLETVPhone = true;
          mLetvPhoneFlag = 1;
        }
      } catch (Exception e) {
        isLETVPhone = false;
        mLetvPhoneFlag = 0;
      }
    } else {
      isLETVPhone = (mLetvPhoneFlag == 1) ? true : false;
    }

    return isLETVPhone;
  }

  /**
   * Notifies the SDK callback before the default back handling closes the screen.
   */
  @Override
  public void onBackPressed() {
    if (LetvAccountOathSDK.mCallback != null) {
      LetvAccountOathSDK.mCallback.onOathBackClick();
    }
    super.onBackPressed();
  }

  /**
   * Set by results from the login activities and by setOtherLoginErrorLayout. onStart then keeps
   * the current panels once instead of rebuilding.
   */
  private boolean mResultCanceled = false;

  /**
   * True once the first-entry redirect has fired. A cancelled or backed-out login then closes this
   * screen, since no list exists to return to.
   */
  private boolean mIsFrist = false;

  private static final String SHAREDPREFERENCES_NAME = "first_pref";

  private static final String KEY_IS_FIRST_IN = "isFirstIn";

  /**
   * A phone-account authorization code is exchanged for tokens through OathSdkUtil.getAccessToken.
   * A cancel closes the screen only after the first-entry redirect, and any other phone result
   * shows the failure panel. From the in-app login, RESULT_OK closes this screen, a failure shows
   * the failure panel, and back or cancel closes only on first entry. Each non-authorization
   * result sets mResultCanceled.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "===onActivityResult requestCode:====" + requestCode
        + "==resultCode====" + resultCode + "mIsFrist:" + mIsFrist);

    if (requestCode == PHONE_ACCOUNT_REQUEST_CODE) {
      if (ACCOUNT_AUTH == resultCode) {
        Log.d(TAG,
            "=======code: " + data.getStringExtra(AUTH_CODE));
        OathSdkUtil.getAccessToken(data.getStringExtra(AUTH_CODE),
            mLoadingDialog, this, true);
      } else {
        mResultCanceled = true;
        if (resultCode == RESULT_CANCELED) {
          if (mIsFrist) {
            if (LetvAccountOathSDK.mCallback != null) {
              LetvAccountOathSDK.mCallback.onOathBackClick();
            }
            finish();
          }
        } else {
          mResultCanceled = true;
          setLoginErrorLayout();
        }
      }
    } else {
      mResultCanceled = true;
      if (resultCode == RESULT_OK) {
        finish();
      } else if (resultCode == LetvAccountOathSDK.oathFailureBack) {

        setLoginErrorLayout();

      } else if (resultCode == LetvAccountOathSDK.oathUserClickBack
          || resultCode == RESULT_CANCELED) {
        if (mIsFrist) {
          finish();
        }
      }
    }
  }

  /**
   * Incremented by all three error-layout methods and never reset here. Once it is non-zero,
   * automatic login stays off; from three on, mLoginErrorRunnable shows the quit panel.
   */
  private int mLoginErrorNum = 0;

  /**
   * Shows the failure panel and schedules mLoginErrorRunnable 2 s later to recover or quit.
   */
  public void setLoginErrorLayout() {
    mLastLoginAccount = null;
    mLoginTipLayout.setVisibility(View.GONE);
    mDialogLayout.setVisibility(View.VISIBLE);
    mLoginErrorNum++;
    mAccountListLayout.setVisibility(View.GONE);
    mLoginFailureLayout.setVisibility(View.VISIBLE);
    mHandler.postDelayed(mLoginErrorRunnable, 2000L);
  }

  /**
   * Shows the refresh-error panel and waits for its retry button, with no automatic follow-up.
   */
  public void setUpdateAccessTokenErrorLayout() {
    mLastLoginAccount = null;
    mLoginTipLayout.setVisibility(View.GONE);
    mDialogLayout.setVisibility(View.VISIBLE);
    mLoginErrorNum++;
    mAccountListLayout.setVisibility(View.GONE);
    mUpateAcessTokenErrorLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the token-expired panel. Its button deletes the stored account and reopens the matching
   * login flow.
   */
  public void setTokenExpireLayout() {
    mLastLoginAccount = null;
    mLoginTipLayout.setVisibility(View.GONE);
    mDialogLayout.setVisibility(View.VISIBLE);
    mLoginErrorNum++;
    mAccountListLayout.setVisibility(View.GONE);
    mTokenExpireLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Sets mResultCanceled first, so the next onStart does not wipe the failure panel.
   */
  public void setOtherLoginErrorLayout() {
    mResultCanceled = true;
    setLoginErrorLayout();
  }

  /**
   * Reports whether the activity is paused, using the mPaused flag that also decides whether the
   * loading dialog may be shown.
   */
  @Override
  public boolean getStatus() {
    return mPaused;
  }

  private int mOrientation = -1;

  /**
   * mOrientation changes only inside this branch. After a rotation with the dropdown open, the
   * popup is closed and reopened 150 ms later.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation != mOrientation && mPopupWindow != null
        && mPopupWindow.isShowing()) {
      mPopupWindow.dismiss();
      mOrientation = newConfig.orientation;

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          showPopupWindow(mSpinnerText);
        }
      }, 150);

    }
  }

  /**
   * Removing all three runnables keeps a timeout, retry or error follow-up from firing while
   * paused. Their counters stay as they are.
   */
  protected void onPause() {
    super.onPause();

    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }

    if (mPopupWindow != null && mPopupWindow.isShowing()) {
      mPopupWindow.dismiss();
    }

    mHandler.removeCallbacks(mLoginErrorRunnable);
    mHandler.removeCallbacks(mReTryRunnable);
    mHandler.removeCallbacks(mReLoginRunnable);
  }
}
