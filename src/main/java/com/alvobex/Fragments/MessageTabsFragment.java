/*
 * Hosts a two-tab pager of buzz lists with a menu action for posting. `onCreateView` clears the
 * static page fields and attaches a new BuzzPagerAdapter on the child fragment manager, which then
 * fills those fields as it creates each page. `onResume` refreshes whichever pages exist while
 * this fragment is visible. The post action starts AddMessageActivity for a result.
 */
package com.alvobex.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.c;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tendcloud.tenddata.TCAgent;
import com.alvobex.Activity.AddMessageActivity;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.Fragments.list.BuzzListFragment;
import com.alvobex.View.SlidingTabs.SlidingTabLayout;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.util.Map;

public final class MessageTabsFragment extends TBBaseFragment {

    private View rootView;
    private BuzzPagerAdapter pagerAdapter;
    private SlidingTabLayout slidingTabs;
    private ViewPager viewPager;
    // A transaction adds this fragment, so no pager calls setUserVisibleHint: shown by default
    private boolean userVisible = true;

    @Override
    public final void onStart() {
        super.onStart();

        ((ToolbarActivity) getActivity()).setToolbarTitle(R.string.action_navi_social_buzz);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
        // The pages are nested fragments, so they belong to the child fragment manager rather than
        // the activity's. Pages of an earlier instance may still be added to its manager.
        friendBuzzList = myBuzzList = null;
        pagerAdapter = new BuzzPagerAdapter(getChildFragmentManager(), activity);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        slidingTabs.setEqualWidthTabs(true);
        // Bound after `setAdapter`, so the pager already has its adapter and two pages when the
        // tabs attach to it.
        slidingTabs.setViewPager(viewPager);
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    protected final void initViews() {
        // empty implementation
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read by `onResume`, which refreshes the pages only while visible.
        userVisible = isVisibleToUser;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (userVisible) {
            // A page field stays null until the adapter's `getItem` has created it, so only pages
            // built so far are refreshed.
            if (friendBuzzList != null) {
                friendBuzzList.refresh();
            }
            if (myBuzzList != null) {
                myBuzzList.refresh();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so the menu holds only this fragment's actions.
        menu.clear();
        inflater.inflate(R.menu.buzz_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_post_msg: {
                Map<String, Object> params = c.a();
                // TCAgent records the tap as an event before the post screen opens.
                TCAgent.onEvent(TBApplication.appContext, "消息列表界面点击", "启动新建动态界面", params);

                Intent postIntent = new Intent(activity, AddMessageActivity.class);
                // Request code 10. `onActivityResult` here only calls super, so this class does
                // nothing further with the result.
                startActivityForResult(postIntent, 10);
                break;
            }
        }
        // Returns true for every item, including ids other than `action_post_msg`, which marks
        // each one as handled.
        return true;
    }

    @Override
    protected final void onNetworkResult(int key, ApiResponse response) {
        // empty implementation
    }


    /**
     * BuzzPagerAdapter stores position 0 here and position 1 below, creating each once per
     * MessageTabsFragment and reusing it afterwards.
     */
    static BuzzListFragment friendBuzzList;
    static BuzzListFragment myBuzzList;
}
