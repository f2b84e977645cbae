/*
 * Lets the user pick friends from the local store and invite them to a circle (invite_type 0, the
 * default) or a group chat room (invite_type 1). loadContacts reads a friends cursor into a list
 * for FriendSelectAdapter and runs again on each search text change. The done action sends the
 * selected friends through AsyncApi.sendBatch under "67" or ChatApi.inviteUsers under "234".
 * handleResult shows a toast and closes on either result.
 */
package com.alvobex.Activity;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alvobex.adapter.FriendSelectAdapter;
import com.alvobex.database.DataStore;
import com.alvobex.model.Circle;
import com.alvobex.model.UserInfo;
import com.alvobex.model.UserList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.network.ChatApi;
import com.alvobex.alvobex.R;

import java.util.ArrayList;

public class InviteFriendActivity extends TBBaseActivity implements SearchView.OnQueryTextListener {

	private ListView listView;
	private FriendSelectAdapter adapter;
	private SearchView searchView;
	private Circle circle;
	private String groupRoom;
	/**
	 * 1 uses groupRoom; other values read circle from the Intent, so only one of the two is set.
	 */
	private int inviteType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		setupToolbar(R.drawable.btn_back);
		listView = (ListView) findViewById(R.id.listView);
		
		loadContacts("");
		
		inviteType = getIntent().getIntExtra("invite_type", 0);
		if (inviteType == 1) {
			getSupportActionBar().setTitle(getResources().getString(R.string.invite_friend));
			groupRoom = getIntent().getStringExtra("group_room");
		} else { //	circle invite
			getSupportActionBar().setTitle(getResources().getString(R.string.invite_to_circle));
			circle = (Circle)getIntent().getSerializableExtra("Circle");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.close();
		getMenuInflater().inflate(R.menu.menu_create_gropu_chat, menu);
		
		MenuItem item = menu.findItem(R.id.action_search);
		if (item != null) {
			searchView = (SearchView) item.getActionView();
			// The appcompat search text field is looked up directly to set its hint colour.
			EditText searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
			searchEditText.setHintTextColor(getResources().getColor(R.color.tb_input_hint));
			searchView.setQueryHint(getString(R.string.friend_local_search));
			searchView.setOnQueryTextListener(this);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		case R.id.action_done:
			ArrayList<UserInfo> friends = adapter.getSelectedFriends();
			// 0 sends a circle batch invite; any other value goes to the chat room invite.
			if (inviteType == 0)
				AsyncApi.sendBatch(circle.id + "", friends, "67");
			else
				ChatApi.inviteUsers(friends, groupRoom, "234");
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected final void registerActionReceiver() {
		receiver = new TBReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("67");
		filter.addAction("234");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected final void handleResult(int requestCode, ApiResponse response) {

		if (response.networkStatus != 200) {
			showErrorToast(response.networkStatus);
			return;
		}
		
		// A network status of 200 is enough: both codes show the same toast and close without
		// checking statusCode.
		switch (requestCode) {
		case 67:
			showToast(R.string.has_sent_circle_invitation, Toast.LENGTH_SHORT);
			finish(); //	exit after invite sent
			break;
			
		case 234:
			showToast(R.string.has_sent_circle_invitation, Toast.LENGTH_SHORT);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {	
		// Queries the store again on every keystroke; clearing the text restores the full list.
		loadContacts(newText);
		return false;
	}
	
	private void loadContacts(String keyword) {
		
		UserList userList = new UserList();
		Cursor cursor;
		
		// A null or empty keyword lists all friends.
		if (keyword != null && keyword.length() != 0) {
			cursor = DataStore.getInstance(this).searchFriends(keyword);
		} else {
			cursor = DataStore.getInstance(this).getAllFriends();
		}
		
		// On an empty cursor moveToFirst leaves it after the last row, so the loop does not run
		// and the list stays empty.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			UserInfo userInfo = new UserInfo(cursor);
			userList.users.add(userInfo);
			cursor.moveToNext();
		}
		cursor.close();
		
		// The adapter is created once; later calls replace its data, so the ListView keeps the
		// same adapter.
		if (adapter == null) {
			adapter = new FriendSelectAdapter(userList.users, this);
			listView.setAdapter(adapter);
		} else
			adapter.setFriends(userList.users);
	}
}
