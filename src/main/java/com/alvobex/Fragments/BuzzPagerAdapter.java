/*
 * Supplies the two pages and tab titles of a swipeable pager of buzz lists. Each page is a
 * BuzzListFragment held in a static field of MessageTabsFragment, which `getItem` creates on the
 * first request and returns again on later calls. Each new page gets its position as an int
 * argument, and the tab titles come from string resources through the stored context.
 */
package com.alvobex.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvobex.Fragments.list.BuzzListFragment;
import com.alvobex.alvobex.R;

public final class BuzzPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    public BuzzPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        context = ctx;
    }

    @Override
    public Fragment getItem(int i) {
        // Stays null for any position other than 0 or 1, but `getCount` returns 2, so the pager
        // only asks for those two.
        Fragment fragment = null;
        switch (i) {
            case 0:
                if (MessageTabsFragment.friendBuzzList == null) {
                    MessageTabsFragment.friendBuzzList = new BuzzListFragment();

                    Bundle bundle = new Bundle();
                    // The int stored under this key is the page index: 0 here and 1 for the second
                    // page. The arguments are set only when the fragment is first created.
                    bundle.putInt("BuzzListFragment Bundle", 0);

                    MessageTabsFragment.friendBuzzList.setArguments(bundle);

                }
                fragment = MessageTabsFragment.friendBuzzList;
                break;
            case 1:
                if (MessageTabsFragment.myBuzzList == null) {
                    MessageTabsFragment.myBuzzList = new BuzzListFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("BuzzListFragment Bundle", 1);

                    MessageTabsFragment.myBuzzList.setArguments(bundle);
                }

                fragment = MessageTabsFragment.myBuzzList;
                break;
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // Any position other than 0 or 1 gets an empty title rather than null.
        String title = "";
        switch (pos) {
            case 0:
                title = context.getString(R.string.friendbuzz_title);
                break;
            case 1:
                title = context.getString(R.string.mybuzz_title);
                break;
            default:
                break;
        }
        return title;
    }
}
