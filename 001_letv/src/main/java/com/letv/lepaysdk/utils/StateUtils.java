package com.letv.lepaysdk.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads the "state" extra from the Intent that started the Activity.
 */
public class StateUtils {
    /**
     * 通过Activity获取State参数
     * @param activity {@link Activity}
     * @return 外联参数
     */
    public static String getState(Activity activity) {
        Intent intent = activity.getIntent();
        // Returns null if the Intent carries no extras or no "state".
        String state = intent.getStringExtra("state");
        return state;
    }
}
