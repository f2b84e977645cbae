/*
 * Hosts the strategy suggestion tabs: a ViewPager fed by StrategyPagerAdapter, with a sliding tab
 * strip bound to it. The market-data connection is opened in onResume and closed in onPause, so it
 * is held open only while this fragment is resumed.
 */
package com.alvobex.Fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stock.marketdata.MarketDataManager;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.View.SlidingTabs.SlidingTabLayout;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

public final class StrategySuggestionFragment extends TBBaseFragment {
	private StrategyPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private View rootView;
	
	@Override
	public void onStart() {
		// The cast requires the host activity to be a ToolbarActivity; any other host throws
		// ClassCastException.
		super.onStart();
		((ToolbarActivity) getActivity()).setToolbarTitle(R.string.action_navi_strategy_suggestion);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
		// The child fragment manager ties the page fragments to this fragment rather than to the
		// activity.
		pagerAdapter = new StrategyPagerAdapter(this, getChildFragmentManager(), activity);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
		tabLayout.setEqualWidthTabs(true);
        tabLayout.setViewPager(viewPager);
		setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MarketDataManager.getInstance(getActivity()).connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		MarketDataManager.getInstance(getActivity());
		MarketDataManager.disconnect();
	}
	
	@Override
	protected void onNetworkResult(int requestCode, ApiResponse response) {}

	@Override
	protected void initViews() {}
	
}
