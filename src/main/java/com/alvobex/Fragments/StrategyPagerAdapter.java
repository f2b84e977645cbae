/*
 * Supplies three suggestion-list pages, each a SuggestionListFragment whose sort type equals its
 * position. Tab titles for rising, falling and volume come from string resources, read through the
 * owning fragment's context.
 */
package com.alvobex.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvobex.Fragments.list.SuggestionListFragment;
import com.alvobex.alvobex.R;

public final class StrategyPagerAdapter extends FragmentPagerAdapter {
	private StrategySuggestionFragment owner;
	
	public StrategyPagerAdapter(StrategySuggestionFragment o, FragmentManager fm, Context context) {
		super(fm);
		owner = o;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = new SuggestionListFragment();
		Bundle bundle = new Bundle();
		// Positions 0, 1 and 2 get sort types 0, 1 and 2, and getCount keeps positions within that
		// range.
		switch (position) {
		case 0:
			frag = new SuggestionListFragment();
			bundle.putInt(SuggestionListFragment.SORT_TYPE_KEY, 0);
			frag.setArguments(bundle);
			break;
		case 1:
			bundle.putInt(SuggestionListFragment.SORT_TYPE_KEY, 1);
			frag.setArguments(bundle);
			break;
		case 2:
			bundle.putInt(SuggestionListFragment.SORT_TYPE_KEY, 2);
			frag.setArguments(bundle);
			break;
		}
		return frag;
	}

	@Override
	public int getCount() {
		return 3;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String ret = "";
		switch (position) {
		case 0:
			// A title can be read only while owner is attached, because getContext returns null
			// otherwise.
			ret = owner.getContext().getString(R.string.suggest_day_rising);
			break;
		case 1:
			ret = owner.getContext().getString(R.string.suggest_day_falling);
			break;
		case 2:
			ret = owner.getContext().getString(R.string.suggest_day_volume);
			break;
		}
		// Any position outside 0 to 2 gets an empty title.
		return ret;
	}
}
