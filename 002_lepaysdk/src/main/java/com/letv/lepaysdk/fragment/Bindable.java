/*
 * Generic contract for binding any number of data items to a view.
 */
package com.letv.lepaysdk.fragment;

public interface Bindable <T>{
	public void bindView(T... datas);
}
