/*
 * Shows every friend held by the local DataStore as a selectable list and returns the chosen ones
 * to the calling activity. onCreate copies each cursor row into a UserInfo and hands the list to
 * FriendSelectAdapter. Done returns the adapter's selection under the "result" extra with
 * RESULT_OK, and Cancel returns RESULT_CANCELED with no data. No network callback is expected:
 * handleResult logs any code it receives as unknown.
 */
package com.alvobex.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alvobex.adapter.FriendSelectAdapter;
import com.alvobex.database.DataStore;
import com.alvobex.model.UserInfo;
import com.alvobex.model.UserList;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.util.Logger2;

import java.util.ArrayList;

public class SelectFriendsActivity extends TBBaseActivity {
    private ListView friendsList = null;
    private Button cancelButton = null;
    private Button doneButton = null;
    FriendSelectAdapter friendsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag passed to Logger2 in handleResult.
        className = "ChatActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        setupToolbar(R.drawable.btn_back);

        getSupportActionBar().setTitle(R.string.invite);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Null data tells the caller nothing was chosen.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Collect the selected friends
                ArrayList<UserInfo> users = friendsAdapter.getSelectedFriends();
                Intent i = new Intent();
                // "result" is the key the caller must read the selected list from.
                i.putExtra("result", users);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // Friends List
        friendsList = (ListView) findViewById(android.R.id.list);
        // get data from database
        UserList userData = new UserList();
        Cursor userCursor = DataStore.getInstance(this).getAllFriends();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop never runs and
        // the adapter gets an empty list.
        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()) {
            UserInfo user = new UserInfo(userCursor);
            userData.users.add(user);
            userCursor.moveToNext();
        }
        // The cursor is closed once every row has been copied, so the adapter depends only on the
        // UserInfo objects, not on the cursor.
        userCursor.close();

        // update UI
        friendsAdapter = new FriendSelectAdapter(userData.users, this);
        friendsList.setAdapter(friendsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without setResult, so the caller receives the default RESULT_CANCELED;
                // the case then falls through to super.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void handleResult(int callBackCode, ApiResponse response) {
        switch (callBackCode) {
            default: {
                // There are no cases, so every callback code ends up in this error log.
                Logger2.error(className, "fatal error: unknown network callback function id: "+callBackCode);
            }
        }
    }

    @Override
    protected final void registerActionReceiver() {
    }
}
