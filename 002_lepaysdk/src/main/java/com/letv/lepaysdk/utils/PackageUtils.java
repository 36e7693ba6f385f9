/*
 * Asks the PackageManager for a package's info; NameNotFoundException means the package is absent,
 * giving false.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包工具
 */
public class PackageUtils {

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isPkgInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
