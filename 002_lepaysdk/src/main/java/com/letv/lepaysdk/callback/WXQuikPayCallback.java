/*
 * Callback that reports through a boolean whether a quick payment succeeded.
 */
package com.letv.lepaysdk.callback;

public interface WXQuikPayCallback {
    void onPayed(boolean success);
}
