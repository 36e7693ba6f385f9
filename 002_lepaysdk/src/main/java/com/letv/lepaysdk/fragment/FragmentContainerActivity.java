/*
 * Hosts payment fragments in android.R.id.content and can be started in two ways. startFragment
 * and startFragmentForResult pass a fragment class name plus its arguments, and onCreate rebuilds
 * that fragment by name. Without a class name, onCreate reads the pay mode, trade info and context
 * key from the intent, and initFragment hands them to a CNhbzfFragment. A child activity returning
 * RESULT_OK closes this one too.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.letv.lepaysdk.activity.BaseActivity;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;

public class FragmentContainerActivity extends BaseActivity {

    /**
     * Private intent keys for the fragment-name launch path. The public TAG keys are shared with
     * callers and with the fragment arguments.
     */
    private static final String EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT";
    private static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";
    public static final String PaymodesTAG = "PaymodesTAG";
    public static final String TradeinfoTAG = "TradeinfoTAG";
    public static final String PayTypeTAG = "PayTypeTAG";

    /**
     * Only the fragment's class name and arguments travel in the intent. The instance itself is
     * discarded and recreated through Fragment.instantiate.
     */
    public static void startFragment(Activity context, Fragment fragment) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        Bundle bundle = fragment.getArguments();
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragment.getClass().getName());
        if (bundle != null) {
            intent.putExtra(EXTRA_BUNDLE, bundle);
        }
        context.startActivity(intent);
    }

    public static void startFragmentForResult(Activity context, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        Bundle bundle = fragment.getArguments();
        intent.putExtra(EXTRA_FRAGMENT_NAME, fragment.getClass().getName());
        if (bundle != null) {
            intent.putExtra(EXTRA_BUNDLE, bundle);
        }
        context.startActivityForResult(intent, requestCode);
    }

    private Paymodes paymodes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT_NAME);
        if (fragmentName != null) {// startFragment: the named fragment with its own arguments
            // The extra bundle may be absent, in which case the fragment is created with null
            // arguments.
            Fragment fragment = Fragment.instantiate(this, fragmentName, getIntent().getBundleExtra(EXTRA_BUNDLE));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            return;
        }
        // Reached only when no fragment name was given, so callers must supply the Paymodes,
        // TradeInfo and pay-type extras.
        checkData();
        String payType = getIntent().getStringExtra(PayTypeTAG);
        initFragment(payType);
    }


    void checkData() {
        paymodes = ((Paymodes) getIntent().getSerializableExtra(PaymodesTAG));
        mTradeInfo = (TradeInfo) getIntent().getSerializableExtra(TradeinfoTAG);
        contextKey = getIntent().getStringExtra("lepay_context");

        // finish() is called when either serializable extra is missing.
        if (paymodes == null || mTradeInfo == null) {
            this.finish();
        }
    }

    public void initFragment(String payType) {
        BaseFragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putSerializable(TradeinfoTAG, mTradeInfo);
        bundle.putSerializable(PaymodesTAG, paymodes);
        bundle.putString("lepay_context", contextKey);
        // Both branches create CNhbzfFragment, so every pay type currently gets the same fragment.
        if ("4".equalsIgnoreCase(payType)) {
            fragment = new CNhbzfFragment();
        }else {
            fragment = new CNhbzfFragment();
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful child result also closes this container. Any other result code keeps it
        // open.
        if (resultCode == Activity.RESULT_OK) {
            this.finish();
        }
    }

}
