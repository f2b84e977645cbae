/*
 * Turns each row of a _watchlist cursor into a WatchListPageFragment, keyed by the row's _id and
 * titled by its _name. The cursor field comes from CursorBackedAdapter, and each lookup moves it
 * to the position asked for. getItemPosition finds a page's new index by _id. After a cursor
 * change, a page whose group is gone gets POSITION_NONE, and a surviving page moves with its
 * group.
 */
package com.alvobex.watchlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import com.alvobex.adapter.CursorBackedAdapter;

public final class WatchListPagerAdapter extends CursorBackedAdapter {

    public WatchListPagerAdapter(WatchListFragment fragment, FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // If the returned fragment's stored "_id" differs from the row now at this position, it is
        // overwritten so the page and the row agree; for example, stored 4 with row id 7 becomes
        // 7.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        Bundle fragmentArgs = fragment.getArguments();
        if (fragmentArgs != null) {
            if (fragmentArgs.containsKey("_id")) {
                int preId = fragmentArgs.getInt("_id");
                int currId = getPageId(position);
                if (preId != currId) {
                    // Only "_id" is updated; the "_name" argument keeps its old value.
                    fragmentArgs.putInt("_id",  currId);
                    Log.d("WatchListActivity", "UPDATE PAGE ID " + preId + " --> " + currId);
                }
            }
        }
        return fragment;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;
        // Returns null when there is no cursor or no row at this position.
        if ((cursor != null) && (cursor.moveToPosition(position))) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("_name"));
            fragment = new WatchListPageFragment();
            Bundle args = new Bundle();
            args.putInt("_id", id);
            args.putString("_name", title);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public final int getPageId(int position) {
        // -1 stands for no cursor or no row at this position.
        int result = -1;
        if ((cursor != null) && (cursor.moveToPosition(position))) {
            result = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        return result;
    }
        
    @Override
    public final CharSequence getPageTitle(int position) {
        String result = null;
        if ((cursor != null) && (cursor.moveToPosition(position))) {
            result = cursor.getString(cursor.getColumnIndex("_name"));
        }
        return result;
    }
    
    @Override
    public final int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        Bundle args = fragment.getArguments();
        int id = args.getInt("_id");
        // A linear scan: the first row with a matching _id decides the position. For example, id 7
        // in the third row gives 2.
        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                int checkId = cursor.getInt(cursor.getColumnIndex("_id"));
                if (checkId == id)
                    return cursor.getPosition();
            } while (cursor.moveToNext());
        }
        // PagerAdapter.POSITION_NONE
        return -2;
    }
}
