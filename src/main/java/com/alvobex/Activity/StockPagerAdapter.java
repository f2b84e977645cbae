/*
 * Supplies the two tabs of the stock screen: position 0 is a StockRiverInfoFragment and position 1
 * a StockAlertFragment. Each fragment gets StockRiverActivity.currentSymbol under the "stock"
 * argument key, and each tab's title comes from a string resource.
 */
package com.alvobex.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvobex.Fragments.StockAlertFragment;
import com.alvobex.Fragments.StockRiverInfoFragment;
import com.alvobex.Fragments.TBBaseFragment;
import com.alvobex.alvobex.R;

public final class StockPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public StockPagerAdapter(FragmentManager fm, Context context) {

        super(fm);
        this.context = context;
    }

    @Override
    public final Fragment getItem(int index) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position. The
        // symbol is therefore read when the fragment is created, and a later change to
        // currentSymbol does not reach fragments already made.
        TBBaseFragment fragment = null;
        Bundle bundle;
        switch (index) {

            case 0: {

                StockRiverInfoFragment stockRiverInfoFragment = new StockRiverInfoFragment();
                fragment = stockRiverInfoFragment;
                bundle = new Bundle();
                bundle.putSerializable("stock", StockRiverActivity.currentSymbol);
                stockRiverInfoFragment.setArguments(bundle);
                break;
            }

            case 1: {

                StockAlertFragment stockAlertFragment = new StockAlertFragment();
                fragment = stockAlertFragment;
                bundle = new Bundle();
                bundle.putSerializable("stock", StockRiverActivity.currentSymbol);
                stockAlertFragment.setArguments(bundle);
                break;
            }
        }
        // Any index other than 0 or 1 returns null; getCount of 2 keeps the pager to those two.
        return fragment;
    }

    @Override
    public final int getCount() {

        return 2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {

        // Positions outside 0 and 1 get an empty title.
        String title = "";

        switch (position){
            case 0:
                title = context.getString(R.string.stockInfo_title);
                break;
            case 1:
                title = context.getString(R.string.priceAlert_title);
                break;
        }
         return title;
    }
}
