/*
 * Finds people. On creation it shows a progress bar and requests a default user list tagged "44",
 * and each non-empty search text requests results tagged "182". handleResponse gets the replies
 * for these tags and also for "25" and "153", and it replaces the list adapter through
 * showResults. The default list is kept in userResults, so clearing the search box shows it again
 * without a new request. The field query holds the current text, so a search reply that arrives
 * after the box was cleared is not shown. Leaving through the home button returns result code 0
 * with the launching intent.
 */
package com.alvobex.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.people.SearchResultAdapter;
import com.alvobex.model.UserList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatConnectionPool;
import com.alvobex.network.ContentApi;
import com.alvobex.alvobex.R;

public class AddFriendActivity extends TBBaseActivity implements SearchView.OnQueryTextListener{
    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * Default list from the code-44 reply. While it is still null, clearing the search leaves the
     * list as it is.
     */
    private UserList userResults;
    private ProgressBar progressBar;
    private String query= "";
    private SearchView searchView;
    private TextView statusText;
    private TextView suggestText;
    /**
     * Intent that started this screen. It is handed back with setResult when the user leaves
     * through the home button.
     */
    private Intent launchIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        setBackIcon(R.drawable.btn_back);
        launchIntent = getIntent();
        listView = (ListView) findViewById(R.id.lv_friend_search);
        progressBar = (ProgressBar) findViewById(R.id.pg_loading);
        // Made visible from the start because the code-44 request below goes out at once, and case
        // 44 hides it again.
        progressBar.setVisibility(View.VISIBLE);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusText.setVisibility(View.GONE);
        suggestText = (TextView) findViewById(R.id.tv_suggest_user);
        ContentApi.loadTop("44");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_friend, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(this);
            searchView.onActionViewExpanded();
            searchView.setQueryHint(getString(R.string.start_search_friend));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if(id == android.R.id.home) {
            // The result is set before finish so that the caller receives it.
            setResult(0, launchIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        this.query = s;
        if(s != null && s.length() > 0){
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            suggestText.setVisibility(View.INVISIBLE);
            // Each change to non-empty text sends a request tagged "182", so several replies may
            // arrive out of order. Each one is checked against query when it arrives.
            ContentApi.loadChildren(s, "182");
        }
        if (s.length() == 0) {
            statusText.setVisibility(View.GONE);
            suggestText.setVisibility(View.VISIBLE);
            // Restores the saved default list without a network call.
            if (userResults != null) {
                showResults(userResults);
            }
        }
        return false;
    }

    @Override
    protected final void registerReceivers() {
        receiver = new TBReceiver(this);
        IntentFilter iF = new IntentFilter();
        iF.addAction("182");
        iF.addAction("25");
        iF.addAction("153");
        iF.addAction("44");
        registerReceiver(receiver, iF);
    }

    @Override
    protected final void handleResponse(int networkCode, ApiResponse response) {
        // Runs before the network status check, so adapter.setKeyword receives the itemId even
        // from failed replies.
        if (response.itemId != null) {
            adapter.setKeyword(response.itemId);
        }
        if (response.networkStatus != 200) {
            showNetworkError(response.networkStatus);
        } else {
            switch (networkCode) {
                case 182:
                    if (progressBar.getVisibility() == View.VISIBLE) {progressBar.setVisibility(View.GONE);}
                    if (response.statusCode == -1) {
                        showToast(response.errorMessage, Toast.LENGTH_LONG);
                    } else {
                        // The box was cleared while this search was in flight, so the default list
                        // restored in onQueryTextChange stays on screen.
                        if (query.length() == 0) {
                            statusText.setVisibility(View.GONE);
                        } else {
                            statusText.setVisibility(View.VISIBLE);
                            // Relies on a code-182 reply being a UserList. For example, query
                            // "ann" with no users sets the status to the not-found string followed
                            // by " ann".
                            UserList users = (UserList) response;
                            showResults(users);
                            if (users.users.size() == 0) {
                                statusText.setText(getResources().getString(R.string.cannot_find_user) + " " + query);
                            } else {
                                statusText.setText(getString(R.string.search_result));
                            }
                        }
                    }
                    break;
                case 44:
                    progressBar.setVisibility(View.GONE);
                    if (response.statusCode == 200) {
                        // Kept so that emptying the search box can show this list again.
                        userResults = (UserList) response;
                        showResults(userResults);
                    } else {
                        showNetworkError(response.networkStatus);
                    }
                    break;
                case 153:
                    // Code 153 always shows its message. A statusCode of 2000 also calls into
                    // ChatConnectionPool.
                    showToast(response.errorMessage, Toast.LENGTH_LONG);
                    if (response.statusCode == 2000) {
                        ChatConnectionPool.getInstance();
                        ChatConnectionPool.getDataArray();
                    }
                    break;
                case 25:
                    // Code 25 only refreshes the current adapter, and only once one has been
                    // created.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (listView.getVisibility() == View.VISIBLE && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    private void showResults(UserList userResults){
        // A new adapter is built for each result set instead of updating the existing one.
        adapter = new SearchResultAdapter(userResults, this);
        listView.setAdapter(adapter);
    }
}
