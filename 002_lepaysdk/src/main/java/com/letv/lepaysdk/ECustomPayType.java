/*
 * Lists the two custom pay types, WX and Alipay.
 */
package com.letv.lepaysdk;

public enum ECustomPayType {
    WX,
    Alipay
}
