/*
 * Shows the card payment screen, supplying only the lepay_abroad_card_fragment layout to
 * BaseFragment.
 */
package com.letv.lepaysdk.fragment;

import com.letv.lepaysdk.utils.ResourceUtil;

public class CardPayFragment extends BaseFragment {
	
	
	@Override
	public int getLayoutResourceId() {
		return ResourceUtil.getLayoutResource(context, "lepay_abroad_card_fragment");
	}
	
	

}
