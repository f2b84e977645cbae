/*
 * Shows the user's active circles from CircleDao in a searchable list, and drives their loading
 * and creation through AsyncApi requests whose results arrive in `onNetworkResult`, keyed by
 * number. A refresh sends "69"; its result always sends "64", and an OK "64" result swaps a fresh
 * active-circles cursor into the adapter and closes the old one. Creating a circle goes through a
 * dialog that submits "66"; that result dismisses the dialog and sends "64" again. Typing in the
 * search view swaps either a search cursor or the active list into the same adapter.
 */
package com.alvobex.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.c;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alvobex.Activity.AddCircleActivity;
import com.alvobex.Activity.CircleActivity;
import com.alvobex.Activity.GroupMemberActivity.ManageRejectOrBlockActivity;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.Fragments.list.BaseListFragment;
import com.alvobex.adapter.CircleListAdapter;
import com.alvobex.database.CircleDao;
import com.alvobex.model.Circle;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.Logger2;

import java.net.HttpURLConnection;
import java.util.Map;

public final class CircleListFragment extends BaseListFragment implements android.support
        .v7.widget.SearchView.OnQueryTextListener {
    private Circle selectedCircle = null;
    private SearchView searchView;
    /**
     * Defaults to true, so a fragment that no pager ever calls `setUserVisibleHint` on still
     * reloads in `onResume`.
     */
    private boolean userVisible = true;
    /**
     * Holds the list's current cursor. Every swap in this class closes the cursor it replaces, so
     * only one stays open at a time.
     */
    CircleListAdapter circleAdapter = null;
    /**
     * Kept in a field so the "66" result in `onNetworkResult` can dismiss the dialog that sent the
     * request.
     */
    private Dialog createCircleDialog;

    @Override
    public final void onStart() {
        super.onStart();

        ((ToolbarActivity) getActivity()).setToolbarTitle(R.string.action_navi_social_circle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initListViews();
        setHasOptionsMenu(true);

        Context context = getContext();
        // In this class, `CircleDao.getInstance(activity)` comes before each static CircleDao
        // query, and its return value is not kept.
        CircleDao.getInstance(activity);
        Cursor cursor = CircleDao.getActiveCircles();
        circleAdapter = new CircleListAdapter(context, cursor);
        listView.setAdapter(circleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent circlePostsIntent = new Intent(activity, CircleActivity.class);
                CircleDao.getInstance(activity);
                // Taps on the first rows, as many as `countCirclesByStatus(0)` returns, do
                // nothing. With 3 circles at status 0, positions 0 to 2 are ignored and position 3
                // opens CircleActivity with the Circle built from that row.
                if (position >= CircleDao.countCirclesByStatus(0)) {

                    Circle selectedCircle = new Circle((Cursor) circleAdapter
                            .getItem(position));
                    circlePostsIntent.putExtra("circle", selectedCircle);

                    Map<String, Object> params = c.a();
                    params.put("name", selectedCircle.name);
                    c.a("圈子列表", "打开圈子详情", params);

                    startActivity(circlePostsIntent);
                }
            }
        });
        // With no local rows, the progress bar stays up until a network result hides it. With
        // rows, they show at once while nothing new is requested here.
        if (circleAdapter.getCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            AsyncApi.loadFeedZero("69");
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Read by `onResume`, which refetches only while this fragment is visible.
        userVisible = isVisibleToUser;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Stays null until the options menu has been built with a search item. Collapsing on
        // resume drops any query left in the view from before.
        if (searchView != null) {
            searchView.onActionViewCollapsed();
        }
        if (userVisible) {
            // Refetches on each return to this fragment while visible, starting the "69" then "64"
            // chain.
            AsyncApi.loadFeedZero("69");
        }
    }

    @Override
    protected final void setupContent() {

    }

    @Override
    protected final void loadData() {
        // Uses the same request as `onCreateView` and `onResume`, so every load path enters the
        // chain at "69".
        AsyncApi.loadFeedZero("69");
    }

    @Override
    protected final void onScrollEnd() {
        // do nothing
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so the menu holds only this fragment's actions and none are added twice.
        menu.clear();
        inflater.inflate(R.menu.circle_list_actions, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Without a search item, `searchView` stays null; `onResume` checks for that.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();

            EditText searchEditText = (EditText) searchView
                    .findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(
                    R.color.tb_input_hint));

            searchView.setQueryHint(getString(R.string.action_find_circle));
            searchView.setOnQueryTextListener(this);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create_circle:
                c.a(activity, "圈子列表点击", "创建圈子");

                // A new Dialog is built on each tap and replaces the field, so a later "66" result
                // dismisses the most recent one.
                createCircleDialog = new Dialog(activity);
                createCircleDialog.setContentView(R.layout.dialog_create_circle);
                createCircleDialog.setTitle(getString(R.string.action_create_circle));

                final Button btnCreate = (Button) createCircleDialog
                        .findViewById(R.id.btn_done);
                Button btnCancel = (Button) createCircleDialog
                        .findViewById(R.id.btn_cancel);
                final EditText nameInput = (EditText) createCircleDialog
                        .findViewById(R.id.et_circle_name);

                final Spinner categorySpinner = (Spinner) createCircleDialog
                        .findViewById(R.id.sp_circle_privacy);

                nameInput.setHint(getString(R.string.enter_circle_name));
                btnCreate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner position starts at 0 but the sent type starts at 1: the
                        // first privacy entry sends "1", the second sends "2".
                        int categoryId = categorySpinner
                                .getSelectedItemPosition() + 1;
                        String categoryType = categoryId + "";
                        String circleName = nameInput.getText().toString();
                        // An empty name sends nothing and leaves the dialog open. A non-empty name
                        // leaves it open until the "66" result arrives.
                        if (circleName.length() > 0) {
                            AsyncApi.submitNameType(circleName, categoryType, "66");
                        }
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createCircleDialog.dismiss();
                    }
                });

                // The spinner entries come from `array_circle_privacy`, so the type number sent
                // follows that array's order.
                String[] categoryArray = activity.getResources().getStringArray(
                        R.array.array_circle_privacy);
                ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(activity,
                        android.R.layout.simple_spinner_item, categoryArray);
                categorySpinner.setAdapter(categoryAdapter);
                categorySpinner
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> spinner, View v,
                                                       int position, long id) {

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> spinner) {

                            }
                        });

                createCircleDialog.show();
                break;
            case R.id.action_find_circle:
                Intent findCircleIntent = new Intent(activity,
                        AddCircleActivity.class);
                activity.startActivity(findCircleIntent);
                c.a(activity, "圈子列表点击", "搜索圈子");

                break;
            case R.id.action_reject_circle_list:
                c.a(activity, "圈子列表点击", "已谢绝");

                Intent rejectCircleIntent = new Intent(activity,
                        ManageRejectOrBlockActivity.class);
                rejectCircleIntent.putExtra("reject_type", 1);
                activity.startActivity(rejectCircleIntent);
                break;
            default:
                break;
        }
        // Returns true for every item, including ids not listed above, which marks each selection
        // as handled here.
        return true;
    }

    @Override
    protected final void onNetworkResult(int key, ApiResponse response) {
        // Applied before the status check, so even a failed response updates the adapter's
        // selected circle id.
        if (response.itemId != null) {
            circleAdapter.setSelectedCircleId(response.itemId);
        }
        // A transport failure ends both the progress bar and the pull-to-refresh, and skips all
        // key-specific handling below.
        if (response.networkStatus != HttpURLConnection.HTTP_OK) {
            showErrorToast(response.networkStatus);
            progressBar.setVisibility(View.GONE);

            refreshView.onRefreshComplete();

            return;
        }
        switch (key) {
            case 64: // load circle list
                progressBar.setVisibility(View.GONE);
                refreshView.onRefreshComplete();

                // Only an OK API status re-reads active circles and swaps them in. The displaced
                // cursor is closed right after the swap.
                if (response.statusCode == HttpURLConnection.HTTP_OK) {

                    CircleDao.getInstance(activity);
                    Cursor cursor = CircleDao.getActiveCircles();
                    Cursor oldCursor = circleAdapter.swapCursor(cursor);
                    if (oldCursor != null) {
                        oldCursor.close();
                    }
                } else {
                    showErrorToast(response.networkStatus);
                }
                break;
            case 66: // submit circle name type
                showToastRes(R.string.create_circle_success, Toast.LENGTH_LONG);
                createCircleDialog.dismiss();
                AsyncApi.loadFeedOne("64");
                break;
            // Shows the server's message as it stands and still reloads the list with "64".
            case 85:
                showToast(response.errorMessage, Toast.LENGTH_LONG);
                AsyncApi.loadFeedOne("64");
                break;
            // Both keys restart the full reload at "69" rather than going straight to "64".
            case 154:
            case 92:
                AsyncApi.loadFeedZero("69");
                break;
            case 69:
                // Continues to "64" whether or not the status was OK, so the list is re-read from
                // the database either way.
                if (response.statusCode != HttpURLConnection.HTTP_OK) {
                    showErrorToast(response.networkStatus);
                }
                AsyncApi.loadFeedOne("64");
                break;
            case 78:
                AsyncApi.loadFeedOne("64");
                break;
            default:
                // Any key not listed lands here and is only logged.
                Logger2.log(logTag, "fatal error: unknown network callback function id: "
                        + key);
                break;
        }
    }

    @Override
    protected final void initViews() {
        IntentFilter filter = null;

        // The actions registered here are the same key strings that `onNetworkResult` handles. The
        // receiver is registered on the activity.
        receiver = new TBReceiver(this);

        filter = new IntentFilter();
        filter.addAction("64");
        filter.addAction("66");
        filter.addAction("69");
        filter.addAction("78");
        filter.addAction("85");
        filter.addAction("154");
        filter.addAction("92");
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to SearchView's default handling; filtering happens in
        // `onQueryTextChange` as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // `listView` is null until `onCreateView` has run, so query changes before that are
        // ignored.
        if (listView != null) {
            // Clearing the query, for example after deleting the last character, restores the
            // active-circle list. Any other text replaces it with `searchCircles(s)`. Both
            // branches close the cursor they displace.
            if (s.length() == 0) {
                // refresh
                CircleDao.getInstance(activity);
                Cursor cursor = CircleDao.getActiveCircles();
                Cursor oldCursor = circleAdapter.swapCursor(cursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }
            } else {
                CircleDao.getInstance(activity);
                Cursor cursor = CircleDao.searchCircles(s);
                Cursor oldCursor = circleAdapter.swapCursor(cursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }
            }
        }

        return false;
    }
}
