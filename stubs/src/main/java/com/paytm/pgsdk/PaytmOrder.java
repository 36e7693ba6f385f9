/*
 * Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmOrder: the order parameters of one payment
 * (MID, ORDER_ID, TXN_AMOUNT, ...), called members only.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> inRequestParamMap) {
        requestParamMap = new HashMap<String, String>(inRequestParamMap);
    }

    Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
