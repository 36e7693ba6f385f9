package com.letv.letvsdk.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the SDK's fragments: a subclass inflates its view into mViewGroup once in
 * onCreateView and returns super.onCreateView, which hands that view out again (taken from its
 * old parent) and then calls onViewCreated(inflater, container, savedInstanceState).
 */
public abstract class AbsBaseFragment extends Fragment {

	protected ViewGroup mViewGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mViewGroup must be set before this runs. A view can have only one parent, so it leaves
		// its old container first.
		ViewGroup parent = (ViewGroup) mViewGroup.getParent();
		if (parent != null) {
			parent.removeView(mViewGroup);
		}
		onViewCreated(inflater, container, savedInstanceState);
		return mViewGroup;
	}

	/**
	 * An overload, not Fragment.onViewCreated(View, Bundle); it runs before the view is returned.
	 */
	public abstract void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/** The title of the fragment's tab. */
	public String getFragmentTitle() {
		return null;
	}
}
