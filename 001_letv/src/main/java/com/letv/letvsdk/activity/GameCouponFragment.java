/*
 * Shows two coupon list pages, one for status 1 and one for status 2, as swipeable pages under a
 * tab strip. onCreate builds the page adapter on the child fragment manager. The view hook then
 * binds the pager to that adapter, styles the strip and links the two. Because this fragment is
 * the pager's page listener, it passes every page event on to the strip. onDestroy empties and
 * drops the adapter.
 */
package com.letv.letvsdk.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.widget.AbsBaseFragment;
import com.letv.letvsdk.widget.FragAdapter;
import com.letv.letvsdk.widget.PagerSlidingTabStrip;

public class GameCouponFragment extends AbsBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager mViewPager;
	private FragAdapter mFragAdapter;
	private PagerSlidingTabStrip mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child fragment manager nests the two list pages inside this fragment, so their
		// lifecycle follows this one.
		mFragAdapter = new FragAdapter(getChildFragmentManager());
        mFragAdapter.addFrag(new GameCouponListFragment(1));//可使用
        mFragAdapter.addFrag(new GameCouponListFragment(2));// 不可用
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated only on the first call, and later calls keep the existing view
		// group. The pager and strip lookups in onViewCreated need this view group to be set.
		if (mViewGroup == null) {
			mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_frag_layout"), container, false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewPager = (ViewPager) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_pager"));
		mViewPager.setAdapter(mFragAdapter);
		mIndicator = (PagerSlidingTabStrip) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_indicator"));
		// dip2px(24) gives 24 × density rounded, for example 36 px at density 1.5.
		mIndicator.setOffsetpx(dip2px(24));
		mIndicator.setShouldExpand(true);
		mIndicator.setIndicatorColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
		mIndicator.setUnderlineColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
		mIndicator.setCheckedTextColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
		mIndicator.setUnCheckedTextColor(getActivity().getResources().getColor(ResourceUtil.getColorResource(getActivity(), "sdk_gray_47")));
		mIndicator.setViewPager(mViewPager);
		// A limit of 3 is more than the two pages, so swiping never destroys either page's view.
		mViewPager.setOffscreenPageLimit(3);
		// The listener is set after setViewPager, and the strip gets its events through the three
		// forwarding methods below.
		mViewPager.setOnPageChangeListener(this);
	}
	private int dip2px(float dp) {
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 is
		// 17.5, plus 0.5 is 18.0, giving 18.
		return (int) (dp * scale + 0.5f);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// After this, mFragAdapter is null, so switchToFrag must be called only before onDestroy.
		if (mFragAdapter != null) {
		    mFragAdapter.clear();
			mFragAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
	}

    public void switchToFrag(int index, Object arg) {
        int len = mFragAdapter.getCount();
        // An index outside [0, page count) is ignored without any change, so with two pages only 0
        // and 1 turn the pager.
        if (index < 0 || index >= len) {
            return;
        }
        mFragAdapter.getItem(index);
        // The pager turns to the page; its page listener (this) updates the tab strip.
        mViewPager.setCurrentItem(index);
    }
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mIndicator.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mIndicator.onPageScrollStateChanged(state);
	}

}
