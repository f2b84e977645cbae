/*
 * Finds circles. On creation it requests an initial circle list tagged "94". Each non-empty search
 * text from the action bar SearchView sends a request tagged "181". Replies are handled in
 * handleResponse, which hides the progress bar, updates the status and suggestion texts, and
 * rebuilds the list from the local circle store through showCircles. The field query holds the
 * latest search text, so a search reply that arrives after the box was cleared only hides the
 * status text. Tag "83" is also listened for, and its only effect is a toast when its errCode is
 * not 200.
 */
package com.alvobex.Activity;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.adapter.CircleListAdapter;
import com.alvobex.database.CircleDao;
import com.alvobex.model.CircleList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.alvobex.R;

import java.util.Map;

public class AddCircleActivity extends TBBaseActivity implements SearchView.OnQueryTextListener {
    private ListView listView;
    private CircleListAdapter adapter;
    /**
     * Cursor that currently backs the list. It is kept so that showCircles can close it once a
     * newer cursor replaces it.
     */
    private Cursor circleCursor;
    private ProgressBar progressBar;
    private SearchView searchView;
    /**
     * Latest search text. It starts empty, so handleResponse can call query.length() before
     * anything has been typed.
     */
    private String query = "";
    private TextView statusText;
    private TextView suggestText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_circle);
        setBackIcon(R.drawable.btn_back);
        getSupportActionBar().setTitle(getString(R.string.action_find_circle));
        listView = (ListView) findViewById(R.id.lv_friend_search);
        progressBar = (ProgressBar) findViewById(R.id.pg_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusText.setVisibility(View.GONE);
        suggestText = (TextView) findViewById(R.id.tv_suggest_circle);
        // The reply to this request is handled in the case 94 branch of handleResponse, which
        // first fills the list.
        AsyncApi.loadFeedFour("94");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_friend, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(this);
            // Expands the search view at once, so the field is open when the screen appears.
            searchView.onActionViewExpanded();
            searchView.setQueryHint(getString(R.string.enter_circle_name));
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
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView, because searching already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Stored before any check, so a search reply can later be compared with the text that is
        // current when it arrives.
        query = s;
        if (s != null && s.length() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            suggestText.setVisibility(View.INVISIBLE);
            Map<String, Object> trackMap = android.support.v4.app.c.a();
            trackMap.put("content", s);
            android.support.v4.app.c.a("添加圈子頁面", "搜尋相關圈子", trackMap);
            // Every change to non-empty text sends another request, so several may be in flight,
            // and each reply is checked against query when it arrives.
            AsyncApi.loadTopic(s, "181");
        }
        // Empty text brings back the suggestion hint and hides the status line. No request is
        // sent, so the list keeps its last contents.
        if (s.length() == 0) {
            statusText.setVisibility(View.GONE);
            suggestText.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    protected final void registerReceivers() {
        receiver = new TBReceiver(this);
        IntentFilter iF = new IntentFilter();
        // These action strings match the request tags sent by this activity and the case labels in
        // handleResponse.
        iF.addAction("181");
        iF.addAction("83");
        iF.addAction("94");
        registerReceiver(receiver, iF);
    }

    @Override
    protected final void handleResponse(int networkCode, ApiResponse response) {
        // A transport failure is reported before any handling specific to a code.
        if (response.networkStatus != 200) {
            showNetworkError(response.networkStatus);
        } else {
            // Runs before the switch, so an itemId from a reply with any code marks the selected
            // circle in the current adapter.
            if (response.itemId != null) {
                adapter.setSelectedCircleId(response.itemId);
            }
            switch (networkCode) {
                case 94:
                    progressBar.setVisibility(View.GONE);
                    if (response.statusCode == 200) {
                        showCircles();
                    } else {
                        showNetworkError(response.networkStatus);
                    }
                    break;
                case 181:
                    if (progressBar.getVisibility() == View.VISIBLE) {progressBar.setVisibility(View.GONE);}
                    if (response.statusCode == -1) {
                        showToast(response.errorMessage, Toast.LENGTH_LONG);
                    } else {
                        // The box was cleared while this search was in flight, so the result is
                        // not shown.
                        if (query.length() == 0) {
                            statusText.setVisibility(View.GONE);
                        } else {
                            statusText.setVisibility(View.VISIBLE);
                            // Relies on a code-181 reply being a CircleList. For example, query
                            // "run" with zero circles sets the status to the not-found string
                            // followed by " run".
                            CircleList circles = (CircleList) response;
                            showCircles();
                            if (circles.circles.size() == 0) {
                                statusText.setText(getResources().getString(R.string.cannot_find_circle) + " " + query);
                            } else {
                                statusText.setText(getString(R.string.search_result));
                            }
                        }
                    }
                    break;
                case 83:
                    if (response.errCode != 200) {
                        showToast(response.errorMessage, Toast.LENGTH_LONG);
                    }
                    break;
            }
        }
    }

    private void showCircles() {
        CircleDao.getInstance(getApplication());
        // The list shows rows read from CircleDao with status 4, not the circles held in the reply
        // object.
        Cursor mCursor = CircleDao.getCirclesByStatus(4);
        adapter = new CircleListAdapter(this, mCursor);
        listView.setAdapter(adapter);
        // The old cursor is closed only after the new adapter is attached, so the list never
        // points at a closed cursor.
        if (circleCursor != null) {
            circleCursor.close();
        }
        circleCursor = mCursor;
    }
}
