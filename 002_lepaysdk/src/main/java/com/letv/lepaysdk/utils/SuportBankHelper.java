/*
 * Shows the banks supported for a card type, fetching the list through CardPayHelper and caching
 * it in a map shared by every instance. The first call for a type starts the fetch. Its callback
 * stores a non-empty result and calls showSupportBank again, which now finds the cached list and
 * displays it.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;

import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuportBankHelper {

    private Context context;
    private CardPayHelper cardPayHelper;

    public SuportBankHelper(Context context,String key) {
        this.context = context;
        this.cardPayHelper = new CardPayHelper(context,key);

    }

    private static Map<String, List<CardPayHelper.BankInfo>> bankInfosMaps = new HashMap<String, List<CardPayHelper.BankInfo>>();
    public void showSupportBank(final String cardType) {
        // Type "1" picks lepay_creditCards_layer_bank and type "2" picks
        // lepay_debitCard_layer_bank. Any other type uses label_supportbanks_type.
        if (bankInfosMaps.containsKey(cardType)) {
            int res = ResourceUtil.getStringResource(context, "label_supportbanks_type");
            if ("1".equals(cardType)) {
                res =  ResourceUtil.getStringResource(context, "lepay_creditCards_layer_bank");;
            } else if ("2".equals(cardType)) {
                res =  ResourceUtil.getStringResource(context, "lepay_debitCard_layer_bank");;
            }
            cardPayHelper.createSupportBanks(res, bankInfosMaps.get(cardType));
        } else {
            cardPayHelper.getSupportBanklist(cardType, new TaskListener<List<CardPayHelper.BankInfo>>() {
                @Override
                public void onPreExcuete() {
                }

                @Override
                public void onFinish(TaskResult<List<CardPayHelper.BankInfo>> taskResult) {
                    // A failed or empty result is neither cached nor shown, so the next call for
                    // that type fetches again.
                    if (taskResult.isOk()) {
                        List<CardPayHelper.BankInfo> result = taskResult.getResult();
                        if (result != null && result.size() > 0) {
                            bankInfosMaps.put(cardType, result);
                            showSupportBank(cardType);
                        }
                    }
                }
            });

        }
    }
}
