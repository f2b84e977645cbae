/*
 * Shows the watchlist groups as tabbed, swipeable pages, one page per _watchlist row. onCreateView
 * builds the pager and its adapter. A loader on the _watchlist URI feeds the rows to the adapter,
 * and the sliding tabs are attached again after each finished load. On start the fragment asks
 * WatchListSyncService to sync the group list, and the menu sends create, rename and delete
 * requests to that same service. Each lifecycle override calls super first, which keeps the base
 * class's quote binding and receiver in place.
 */
package com.alvobex.watchlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.market.listener.PushListener;
import com.stock.marketdata.MarketDataManager;
import com.alvobex.Activity.SearchStockActivity;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.Fragments.AlertNameDialog;
import com.alvobex.Fragments.TextConfirmListener;
import com.alvobex.View.SlidingTabs.SlidingTabLayout;
import com.alvobex.alvobex.R;

public final class WatchListFragment extends BaseWatchListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
   
    private View rootView;
    private ListView listView;
    WatchListPagerAdapter pagerAdapter;
    private SlidingTabLayout slidingTabs;
    ViewPager pager;
    /**
     * Set in onCreateView, before onResume starts the loader; onCreateLoader reads it.
     */
    private Uri watchListUri;
    

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the URI is set, with no selection or sort order, so the provider's defaults apply.
        CursorLoader cl = new CursorLoader(getActivity());
        cl.setUri(watchListUri);
        return cl;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        // Guarded because onCreateView is the only place these fields are set.
        if (pagerAdapter != null) {
            pagerAdapter.changeCursor(cursor);
        }
        if (slidingTabs != null) {
            // Repeated after each load so the tab strip is attached again once the adapter holds
            // the new cursor.
            slidingTabs.setViewPager(pager);
        }
    }

    /**
     * Relies on pagerAdapter having been set in onCreateView. The activity's loaders are reset
     * after its fragments are gone, when the pages can no longer change.
     */
    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        if (isAdded())
            pagerAdapter.changeCursor((Cursor) null);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_watch_list, container, false);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        watchListUri = WatchListProvider.buildUri("_watchlist");
        listView = (ListView) rootView.findViewById(R.id.listView);
        
        // The adapter is created before any load; onLoadFinished gives it its cursor.
        pagerAdapter = new WatchListPagerAdapter(this, getChildFragmentManager());
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        slidingTabs.setViewPager(pager);

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        ((ToolbarActivity)getActivity()).setToolbarTitle(R.string.action_navi_my_watch);
        Intent intent = new Intent(getActivity(), WatchListSyncService.class);
        // The base class's receiver checks for this same key in a broadcast before it subscribes
        // quotes again.
        intent.putExtra("_sync_list", true);
        getActivity().startService(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Uses the activity's loader manager with id 0, so a later resume reattaches to the
        // existing loader and onCreateLoader runs only the first time.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
        
    }

    @Override
    public final void onPause() {
        super.onPause();
        MarketDataManager.getInstance(getActivity()).setDataListener((PushListener) null);
    }


    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, so only menu_watch_list's items and any that
        // super adds remain.
        menu.clear();
        inflater.inflate(R.menu.menu_watch_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled; only the search case and the default case take the value
        // that super returns.
        boolean result = true;
        AlertNameDialog fragment;
        AlertDialog.Builder builder;
        Intent intent;
        
        switch(item.getItemId()) {
        case R.id.action_search:
            intent = new Intent(getContext(), SearchStockActivity.class);
            startActivity(intent);              
            // the search item is also passed on to the default handling
            result = super.onOptionsItemSelected(item);
            break;
            
        case R.id.remove_group_list:
            // getPageTitle returns null when there is no cursor or no row at the current position,
            // so with no groups this item does nothing.
            if (pagerAdapter.getPageTitle(pager.getCurrentItem()) == null) {
                break;
            }
            builder = new AlertDialog.Builder(getActivity());    
            builder.setTitle(R.string.confirm);
            // replace substitutes every "%s" with the group name; for example, a message "Remove
            // %s?" with the name "Tech" becomes "Remove Tech?".
            builder.setMessage(getString(R.string.message_remove_group_list_dialog).replace("%s", pagerAdapter.getPageTitle(pager.getCurrentItem())));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), WatchListSyncService.class);
                    // The id is read when OK is tapped, not when the dialog opens, so it follows
                    // the page current at that moment; getPageId gives -1 if no row is there.
                    intent.putExtra("_delete_group", pagerAdapter.getPageId(pager.getCurrentItem()));
                    getActivity().startService(intent);
                }                 
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            
            builder.create().show();
            break;
            
        case R.id.edit_group_list:
            if (pagerAdapter.getPageTitle(pager.getCurrentItem()) == null) {
                break;
            }
            fragment = new AlertNameDialog();
            fragment.setTitle(getString(R.string.title_group_name));
            // Prefills the dialog with the current group name.
            fragment.setText(pagerAdapter.getPageTitle(pager.getCurrentItem()).toString());
            fragment.setListener(new TextConfirmListener() {

                @Override
                public void onTextConfirmed(String text) {
                    Intent intent = new Intent(getActivity(), WatchListSyncService.class);
                    // As with delete, the id is read at confirm time from the page current then.
                    intent.putExtra("_edit_group", pagerAdapter.getPageId(pager.getCurrentItem()));
                    intent.putExtra("_edit_name", text);
                    getActivity().startService(intent);
                }                 
            });
            fragment.show(getFragmentManager(), "edit_fragment");
            break;            
            
        case R.id.create_group_list:
            fragment = new AlertNameDialog();
            fragment.setTitle(getString(R.string.title_group_name));
            fragment.setListener(new TextConfirmListener() {

                @Override
                public void onTextConfirmed(String text) {
                    Intent intent = new Intent(getActivity(), WatchListSyncService.class);
                    // Carries only the entered name; unlike rename and delete, no page id is read.
                    intent.putExtra("_add_group", text);
                    getActivity().startService(intent);
                }                 
            });
            fragment.show(getFragmentManager(), "create_fragment");
            break;
            
        default:
                result = super.onOptionsItemSelected(item);
           
        }
        return result;
    }

}
