/*
 * Callback that receives the request and its result string on success or on failure.
 */
package com.letv.letvsdk.network;

public interface OnNetworkCompleteListener<T> {
    public void onNetworkCompleteSuccess(IRequest<T> request, String result);
    public void onNetworkCompleteFailed(IRequest<T> request, String result);
}
