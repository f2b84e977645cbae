package com.alvobex.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvobex.Fragments.list.OrderListFragment;
import com.alvobex.Fragments.list.PositionListFragment;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

/**
 * Two fixed pages: positions at 0, orders at 1.
 */
public final class PositionPagerAdapter extends FragmentPagerAdapter {

    public PositionPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * @return the fragment to be displayed at {@code position}.
     */
    @Override
    public final Fragment getItem(int position) {
        // Callers must pass 0 or 1. Any other position leaves f null, and setArguments then
        // throws.
        Fragment f = null;
        switch (position) {
            case 0:
                f = new PositionListFragment();
                break;
            case 1:
                f = new OrderListFragment();
                break;
        }
        Bundle data = new Bundle();

        // Each page gets the static account as it is at creation time. Later changes reach a page
        // only when it is recreated.
        data.putSerializable("Trade_Account", AccountPositionFragment.tradeAccount);

        f.setArguments(data);

        return f;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public final int getCount() {
        // Must match the cases in both switches.
        return 2;
    }

    /**
     * Returns a title string describing the specified page.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    @Override
    public final CharSequence getPageTitle(int position) {

        // Out-of-range positions get an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = TBApplication.appContext.getString(R.string.position);
                break;
            case 1:
                title = TBApplication.appContext.getString(R.string.action_navi_my_order);
                break;
        }
        return title;
    }
}
