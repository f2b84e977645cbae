/*
 * Lists the members of a chat room or a circle, chosen by the intent's "member_type". Type 0 loads
 * the room named by "chatroom_id", and type 1 loads the serialized circle's members. Each reply
 * arrives in handleResult under its action number and is wrapped in a FriendsAdapter. Tapping a
 * row opens that user's home page. A type of -1 finishes the activity.
 */
package com.alvobex.Activity.GroupMemberActivity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvobex.Activity.TBBaseActivity;
import com.alvobex.Activity.TBUserHomePageActivity;
import com.alvobex.people.FriendsAdapter;
import com.alvobex.model.Circle;
import com.alvobex.model.UserInfo;
import com.alvobex.model.UserList;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.AsyncApi;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatApi;
import com.alvobex.alvobex.R;

import java.net.HttpURLConnection;

public class ViewMemberActivity extends TBBaseActivity {
	FriendsAdapter memberAdapter;
	/**
	 * Static, so one value is shared by every instance and overwritten by each onCreate.
	 */
	private static int memberType;

	private ListView listView;
	private Circle circle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_member);
		setupToolbar(R.drawable.btn_back);

		listView = (ListView)findViewById(R.id.lv_member);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final UserInfo userInfo = (UserInfo)memberAdapter.getItem(position);

				Intent goToUserHome = new Intent();
				goToUserHome.setClass(ViewMemberActivity.this, TBUserHomePageActivity.class);
				goToUserHome.putExtra("Intent with friend", userInfo);
				// Brings an existing home-page activity to the front instead of stacking a new
				// one.
				goToUserHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(goToUserHome);
				
			}
		});
		memberType = getIntent().getIntExtra("member_type", -1);
		// finish() does not return early, so showLoading below still runs. A type other than -1, 0
		// or 1 matches no branch and only shows loading.
		if(memberType == -1) 
			finish();
		
		else if(memberType == 0) {
			getSupportActionBar().setTitle(getString(R.string.title_activity_view_member));
			
			String chatroomId = getIntent().getStringExtra("chatroom_id");
			ChatApi.loadRoom(chatroomId, "173");
		}else if(memberType ==1){
			circle = (Circle)getIntent().getSerializableExtra("Circle");
			
			getSupportActionBar().setTitle(getString(R.string.title_activity_view_member));

			AsyncApi.loadAllItems(circle.id, "65");
			// Replaces the plain title set two lines above with one that names the circle.
			getSupportActionBar().setTitle(String.format(getString(R.string.title_member_in_circle), circle.name));
		}
		
		this.showLoading();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_view_member, menu);
		return true;
	}

	@Override
	protected final void handleResult(int i, ApiResponse response) {
		if (response.networkStatus != HttpURLConnection.HTTP_OK) {
			this.showErrorToast(response.networkStatus);
			return;
		}
		
		switch (i) {
		
		case 65:
			UserList userList = (UserList)response;

			memberAdapter = new FriendsAdapter(this, userList);
			listView.setAdapter(memberAdapter);

			dismissLoadingToast();
			break;
		case 178:
			dismissLoadingToast();
			break;
			
		case 173:
			// Members come from the room built from the reply's data object. They are wrapped in a
			// new UserList so the same adapter type serves both modes.
			GroupRoom group = new GroupRoom(response.getDataObject());
			UserList list = new UserList();
			list.users = group.getMembers();

			memberAdapter = new FriendsAdapter(this, list);
			listView.setAdapter(memberAdapter);

			dismissLoadingToast();
			break;
			
		default:
			break;
		
		}
		
	}

	@Override
	protected final void registerActionReceiver() {
		// Registers action strings 65, 25 and 173; 65 and 173 carry the member lists built above.
		receiver = new TBReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("65");
		filter.addAction("25");
		filter.addAction("173");
		registerReceiver(receiver, filter);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		final int id = item.getItemId();
		switch (id) {
			case R.id.action_settings:
				result = true;
				break;
			default:
				// Home finishes and still passes the item to the superclass; settings returns true
				// without action.
				if (id == android.R.id.home) {
					finish();
				}
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
