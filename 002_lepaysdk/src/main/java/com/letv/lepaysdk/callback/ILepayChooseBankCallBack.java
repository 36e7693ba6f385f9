/*
 * Callback that reports which bank list row was clicked, along with its bean.
 */
package com.letv.lepaysdk.callback;

import com.letv.lepaysdk.model.LepayIndiaBankInfo;

/**
 * 选择银行的回调接口
 */
public interface ILepayChooseBankCallBack {
	public void onItemClick(int position, LepayIndiaBankInfo bean);
}
