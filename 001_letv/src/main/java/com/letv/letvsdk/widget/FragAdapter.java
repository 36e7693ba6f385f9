package com.letv.letvsdk.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager, in the order they were added; a page's tab shows its
 * getFragmentTitle().
 */
public class FragAdapter extends FragmentPagerAdapter {

	private List<AbsBaseFragment> mFrags = new ArrayList<AbsBaseFragment>();

	public FragAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Pages take positions in the order they are added.
	 */
	public void addFrag(AbsBaseFragment frag) {
		mFrags.add(frag);
	}

	public void clear() {
		mFrags.clear();
	}

	@Override
	public int getCount() {
		return mFrags.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for positions it has not created a fragment for
		// yet.
		return mFrags.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Null unless the fragment overrides getFragmentTitle.
		return mFrags.get(position).getFragmentTitle();
	}
}
