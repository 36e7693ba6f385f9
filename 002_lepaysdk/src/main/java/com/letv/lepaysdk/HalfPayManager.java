/*
 * Runs the half-screen payment flow. The constructor stores its inputs, sets the shared host to
 * CN, and shows a dialog fragment tagged "lepay_half" with the lepayinfo string as its argument. A
 * listener on that fragment routes each outcome: success goes to the callback directly or through
 * a result screen, depending on config.hasShowPaySuccess; failure always opens a result screen,
 * and choosing failure there calls showHalfPay again; cancel and data failure go straight to the
 * callback. Nothing is shown while the activity is null or finishing.
 */
package com.letv.lepaysdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.letv.lepaysdk.fragment.HalfPayFragment;
import com.letv.lepaysdk.fragment.HalfPayResultFragment;
import com.letv.lepaysdk.utils.LOG;

/**
 * Description: 半屏支付入口管理<br>
 * Function: 负责显示半屏支付界面，根据支付结果显示支付结果界面<br>
 */
public class HalfPayManager {

    /**
     * Read only when a payment succeeds, so it must be non-null by then.
     */
    private LePayConfig config;
    private LePay.ILePayCallback callback;
    /**
     * Replaced on every showHalfPay call; the listener dismisses whichever instance the field
     * holds when the outcome arrives.
     */
    private HalfPayFragment halfPayFragment;

    private FragmentActivity mActivity;
    private String lepayinfo;

    /**
     * Constructing the object shows the dialog at once; there is no separate show call.
     */
    public HalfPayManager(FragmentActivity fragmentActivity, String lepayinfo, LePay.ILePayCallback callback, LePayConfig config) {
        this.mActivity = fragmentActivity;
        this.lepayinfo = lepayinfo;
        this.callback = callback;
        this.config = config;
        showHalfPayFragment();
    }

    private void showHalfPayFragment() {
        //默认国内地区
        Constants.NetWorkURl.chooseHost(ELePayCountry.CN);
        halfPayFragment = new HalfPayFragment();
        Bundle args = new Bundle();
        args.putString("lepayinfo", lepayinfo);
        halfPayFragment.setArguments(args);
        showHalfPay();
    }

    private void showHalfPay() {
        // In this case no dialog appears and no callback ever fires, so the caller gets no result.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing any earlier "lepay_half" in the same transaction keeps only one dialog with
        // that tag, which matters when a retry re-enters here.
        Fragment prev = fm.findFragmentByTag("lepay_half");
        if (prev != null) {
            ft.remove(prev);
        }
        // Puts the transaction on the back stack, so a back press can reverse it.
        ft.addToBackStack(null);
        halfPayFragment = new HalfPayFragment();
        Bundle args = new Bundle();
        args.putString("lepayinfo", lepayinfo);
        halfPayFragment.setArguments(args);
        halfPayFragment.show(ft, "lepay_half");
        halfPayFragment.setPayResultListener(new HalfPayFragment.PayResultListener() {
            @Override
            public void paySuccess(final String des) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                halfPayFragment.dismiss();
                LOG.logD("HalfPayManager paySuccess");
                // When true, OK reaches the callback only after the user acts on the result
                // screen; when false, OK is sent at once.
                if (config.hasShowPaySuccess) {
                    final HalfPayResultFragment halfPayResultFragment = new HalfPayResultFragment();
                    Bundle args = new Bundle();
                    args.putString("payResult", des);
                    args.putSerializable("payState", HalfPayResultFragment.PayResultState.paySuccess);
                    halfPayResultFragment.setArguments(args);
                    halfPayResultFragment.setPayResultListener(new HalfPayResultFragment.PayStateResultListener() {
                        @Override
                        public void paySuccess(String des) {
                            LOG.logD("HalfPayResultFragment paySuccess: " + des);
                            callback.payResult(ELePayState.OK, des);
                        }

                        @Override
                        public void payFailt(String des) {
                            LOG.logD("HalfPayResultFragment payFailt: " + des);
                            // Reopens the payment dialog. There is no retry limit, and each pass
                            // installs a fresh listener.
                            showHalfPay();
                        }

                        @Override
                        public void cancel() {
                            LOG.logD("HalfPayResultFragment cancel()");
                            callback.payResult(ELePayState.CANCEL, "cancel");
                        }
                    });
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.add(halfPayResultFragment, "lepay_paySuccess");
                    // commitAllowingStateLoss lets the commit proceed even after the activity has
                    // saved its state; the change is then not kept if that state is restored.
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentTransaction.show(halfPayResultFragment);
                } else {
                    callback.payResult(ELePayState.OK, des);
                }
            }

            @Override
            public void payFailt(final String des) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                halfPayFragment.dismiss();
                LOG.logD("HalfPayManager payFailt: " + des);

                // Unlike success, failure always shows the result screen, whatever
                // hasShowPaySuccess says.
                final HalfPayResultFragment halfPayResultFragment = new HalfPayResultFragment();
                Bundle args = new Bundle();
                args.putString("payResult", des);
                args.putSerializable("payState", HalfPayResultFragment.PayResultState.payFailt);
                halfPayResultFragment.setArguments(args);

                halfPayResultFragment.setPayResultListener(new HalfPayResultFragment.PayStateResultListener() {
                    @Override
                    public void paySuccess(String des) {
                        LOG.logD("HalfPayResultFragment paySuccess: " + des);
                        callback.payResult(ELePayState.OK, des);
                    }

                    @Override
                    public void payFailt(String des) {
                        LOG.logD("HalfPayResultFragment payFailt: " + des);
                        showHalfPay();
                    }

                    @Override
                    public void cancel() {
                        LOG.logD("HalfPayResultFragment===cancel()");
                        callback.payResult(ELePayState.CANCEL, "cancel");
                    }
                });

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.add(halfPayResultFragment, "lepay_payFailt");
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction.show(halfPayResultFragment);

            }

            // Cancel and data failure skip the activity check and the dismiss; they only forward
            // the outcome, and dataFailtCancel passes desc as the FAILT message.
            @Override
            public void cancel() {
                LOG.logD("HalfPayManager===cancel");
                callback.payResult(ELePayState.CANCEL, "cancel");
            }

            @Override
            public void dataFailtCancel(String desc) {
                LOG.logD("HalfPayManager dataFailtCancel===" + desc);
                callback.payResult(ELePayState.FAILT, desc);
            }
        });
    }
}
