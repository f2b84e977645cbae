/*
 * Turns a tap on a tab view into a page change: it scans the layout's strip for the tapped view
 * and sets the pager to that index, doing nothing if the view is not found.
 */
package com.alvobex.View.SlidingTabs;

import android.view.View;

final class TabClickListener
        implements View.OnClickListener {

    private SlidingTabLayout tabLayout;

    TabClickListener(SlidingTabLayout slidingTabLayout) {
        tabLayout = slidingTabLayout;
    }

    @Override
    public final void onClick(View v) {
        for (int i = 0; ; i++) {
            if (i >= tabLayout.tabStrip.getChildCount()) {
                return;
            }
            if (v == tabLayout.tabStrip.getChildAt(i)) {
                tabLayout.viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}
