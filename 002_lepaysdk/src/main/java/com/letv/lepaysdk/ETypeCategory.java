package com.letv.lepaysdk;

/**
 * Payment category; each comment names the channel.
 */
public enum ETypeCategory {
    HBFQ, //花呗分期
    CREDIT, //信用卡
    DEBIT, //储蓄卡
    ZHIFUBAO, //支付宝
    WX //微信支付
}
