package com.letv.lepaysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the host app's &lt;application&gt; meta-data.
 */
public class MetaDataUtil {
    /**
     * 读取宿主应用的meta-data，整数值（如lepay_appid）转为文字；没有该项时返回null
     */
    public static String getLePayMetaData(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns an integer value such as 123 into "123"; a string value
                // comes back unchanged.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package could not be found; falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
