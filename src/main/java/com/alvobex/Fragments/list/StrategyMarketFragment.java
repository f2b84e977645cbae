/*
 * Shows the portfolio list and keeps a local copy in PortfolioDao. Each resume creates the
 * PortfolioAdapter once and calls saveStrategyState, which asks PortfolioApi for the portfolio
 * list and for the current user's follow status. A pull gesture leads to the same call through
 * loadData. Replies arrive in onResult: id 30 fills the adapter and ends refresh and loading, id
 * 31 replaces the stored portfolios, and ids 34 and 35 fetch again. Tapping a row opens
 * PortfolioActivity with the tapped PortfolioSummary.
 */
package com.alvobex.Fragments.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.network.PortfolioApi;
import com.app.db.PortfolioDao;
import com.alvobex.trade.listener.ResultListener;
import com.market.portfolio.PortfolioSummary;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.Activity.FollowMeSeries.PortfolioActivity;
import com.alvobex.adapter.PortfolioAdapter;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class StrategyMarketFragment extends BaseListFragment implements ResultListener {

    PortfolioAdapter strategyAdapter;

    @Override
    public void onStart() {
        // After the base start, the host is cast to ToolbarActivity to set the title, so any other
        // host type throws ClassCastException.
        super.onStart();
        ((ToolbarActivity)getActivity()).setToolbarTitle(R.string.action_navi_strategy_market);
    }

    @Override
    protected void onNetworkResult(int responseId, ApiResponse response) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // This listener is set after super.onCreateView because listView exists only once
        // initListViews has run there.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // strategyAdapter is created in onResume, which runs before any row can be tapped.
                PortfolioSummary summary = (PortfolioSummary) strategyAdapter.getItem(position);

                Intent intent = new Intent(activity, PortfolioActivity.class);
                intent.putExtra("Portfolio", summary);
                startActivity(intent);
            }

        });

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger2.log(logTag, "fragment hidden: " + hidden);
    }

    @Override
    protected void loadData() {
        saveStrategyState();
    }

    @Override
    protected void setupContent() {

    }

    @Override
    protected void onScrollEnd() {

    }

    @Override
    public void onResume() {
        super.onResume();

        android.support.v4.app.c.a(this);

        // The adapter is created only on the first resume; later resumes keep the same adapter and
        // its data.
        if (strategyAdapter == null) {
            strategyAdapter = new PortfolioAdapter(activity);
            listView.setAdapter(strategyAdapter);

        }

        // The data is requested on every resume, so returning to the screen always fetches again.
        this.saveStrategyState();
    }

    @Override
    public void onPause() {
        super.onPause();

        android.support.v4.app.c.b(this);
    }

    @Override
    public void onResult(int responseId,
                         com.app.trading.api.ApiResponse response) {
        switch (responseId) {
            case 30:
                refreshView.onRefreshComplete();
                // Id 30 reads the key "datas", while id 31 reads "data".
                JSONArray array = response.getJsonArray("datas");
                ArrayList<PortfolioSummary> summaries = parsePortfolios(array);

                // An empty result leaves the adapter's current portfolios in place rather than
                // clearing them.
                if (summaries.size() > 0) {
                    strategyAdapter.setPortfolios(summaries);
                }

                progressBar.setVisibility(View.GONE);

                break;
            case 31:

                // The store is cleared before parsing, so a reply with no entries leaves no
                // portfolios stored.
                PortfolioDao.getInstance(getActivity()).clearPortfolios();
                JSONArray array2 = response.getJsonArray("data");
                ArrayList<PortfolioSummary> summaries1 = parsePortfolios(array2);
                for (PortfolioSummary portfolioSummary : summaries1) {
                    PortfolioDao.getInstance(getActivity()).addPortfolio(portfolioSummary);
                }
                break;
            case 34:
            case 35:
                // Ids 34 and 35 trigger a full fetch again through saveStrategyState.
                this.saveStrategyState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry(int responseId) {
        // A retry only ends the refresh indicator; nothing is requested again here.
        refreshView.onRefreshComplete();
    }

    /**
     * Both requests pass the fixed string "ib". The locale tag is derived by OAuthClient from the
     * current user's langId.
     */
    private void saveStrategyState() {
        String localeTag = OAuthClient.getLocaleTag(TBApplication.getCurrentUser().langId);
        PortfolioApi.getInstance(activity).fetchPortfolios("ib", localeTag);
        PortfolioApi.getInstance(activity).fetchFollowStatus(TBApplication.getCurrentUser().email, "ib");
    }

    private static ArrayList<PortfolioSummary> parsePortfolios(JSONArray array) {
        ArrayList<PortfolioSummary> summaries = new ArrayList<>();

        // Entries that fail to parse are printed and skipped, so the result can be shorter than
        // the array. For example, 5 entries with one bad entry give a list of 4.
        for (int i = 0; i < array.length(); i++) {
            try {
                summaries.add(new PortfolioSummary(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return summaries;
    }
}
