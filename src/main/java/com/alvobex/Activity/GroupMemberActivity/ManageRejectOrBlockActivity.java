/*
 * Lists what the signed-in user manages in one of three modes chosen by the intent's
 * "reject_type": 0 rejected users, 1 circle applications, 2 blocked users. onCreate sends the
 * mode's load request tagged with an action string, and handleResult receives replies under the
 * same numbers. User lists go into a RejectUserAdapter, and circle applications are read from
 * CircleDao into a CircleListAdapter. Follow-up results (156, 154, 43) show the server's message
 * and reload the current mode's list. The empty-state image is shown whenever the adapter has no
 * rows.
 */
package com.alvobex.Activity.GroupMemberActivity;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvobex.Activity.LoginActivity;
import com.alvobex.Activity.TBBaseActivity;
import com.alvobex.adapter.CircleListAdapter;
import com.alvobex.people.RejectUserAdapter;
import com.alvobex.database.CircleDao;
import com.alvobex.model.UserList;
import com.alvobex.network.AsyncApi;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ContentApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.net.HttpURLConnection;

public class ManageRejectOrBlockActivity extends TBBaseActivity{
	private ListView listView;
	private ImageView emptyView;
	private RejectUserAdapter adapter;
	private int rejectType = 0; //0: reject list; 1: Circle application list; 2:Block list
	private CircleListAdapter cursorAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_manage_reject_user);
		rejectType = getIntent().getIntExtra("reject_type", 0);
		setupToolbar(R.drawable.btn_back);
		// Only mode 2 gets the block-list title; modes 0 and 1 share the reject title.
		if(rejectType>1){
			getSupportActionBar().setTitle(getString(R.string.block_list));
		}else{
			getSupportActionBar().setTitle(getString(R.string.title_activity_manage_reject_user));
		}
		
		listView = (ListView)findViewById(R.id.lv_rejected);
		emptyView = (ImageView)findViewById(R.id.iv_no_user);
		
		// Each string argument equals the case handleResult uses for the reply and an action in
		// the receiver filter. Any other mode sends nothing but still shows loading.
		if(rejectType == 0){
			ContentApi.loadAllFeed("152");
		} else if(rejectType ==1){
			AsyncApi.loadFeedTwo("93");
		} else if(rejectType == 2){
			ContentApi.loadAllRoot("41");
		}
		
		showLoading();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if(TBApplication.getCurrentUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.manage_reject_user, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				result = super.onOptionsItemSelected(item);
				break;
			case R.id.action_settings:
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected final void handleResult(int i, ApiResponse response) {
		// Loading is dismissed before any check, so network and server errors clear it too.
		dismissLoadingToast();
		if(response.networkStatus != HttpURLConnection.HTTP_OK){
			showToast("Network Error", Toast.LENGTH_LONG);
			return;
		}
		
		switch (i) {
		
			case 93:
				/** 
				 * get circle application list
				 * */
				if(response.statusCode == -1){
					showToast(response.errorMessage, Toast.LENGTH_LONG);
					return;
				}
				
				CircleDao.getInstance(getApplication());
				// Rows come from the local database, filtered to circles with status 2, not from
				// the response body.
				Cursor cursor = CircleDao.getCirclesByStatus(2);
				
				cursorAdapter = new CircleListAdapter(this, cursor);
				listView.setAdapter(cursorAdapter);
				
				if(cursorAdapter.getCount()>0){
					emptyView.setVisibility(View.INVISIBLE);
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
				
				break;
			case 152:
			case 41:
				if(response.statusCode == -1){
					showToast(response.errorMessage, Toast.LENGTH_LONG);
					return;
				}
				
				// The cast assumes both replies are a UserList. The adapter's last argument is 0
				// for the reject list and 1 for the block list.
				UserList users = (UserList)response;
				
				if(rejectType == 0){
					adapter = new RejectUserAdapter(users, this, 0);
				}else if(rejectType == 2){
					adapter = new RejectUserAdapter(users, this, 1);
				}else{
					Logger2.log(className, "Invaild type : "+rejectType);
				}
				
				listView.setAdapter(adapter);
				if(adapter.getCount()>0){
					emptyView.setVisibility(View.INVISIBLE);
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
				
			case 156://unreject
				showToast(response.errorMessage, Toast.LENGTH_LONG);
				ContentApi.loadAllFeed("152");
				break;
				
			// With no break, execution continues into case 43. In mode 1 that case's check is
			// false, so only the 93 reload runs. In mode 2 an accept result runs the block-list
			// toast and reload instead.
			case 154://accept application
				if(rejectType == 1){
					showToast(response.errorMessage, Toast.LENGTH_LONG);
					AsyncApi.loadFeedTwo("93");
				}
				
			case 43:
				if(rejectType == 2){
					showToast(response.errorMessage, Toast.LENGTH_LONG);
					ContentApi.loadAllRoot("41");
				}
				break;
		}
		
	}

	@Override
	protected final void registerActionReceiver() {
		// Listens for exactly the six action strings that handleResult's switch names.
		receiver = new TBReceiver(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("152");
		filter.addAction("156");
		filter.addAction("93");
		filter.addAction("41");
		filter.addAction("154");
		filter.addAction("43");
		registerReceiver(receiver, filter);
	}
}
