/*
 * Hosts member management for a circle or a group room in a view pager with equal-width sliding
 * tabs. The intent's "member_type" picks the subject: 0 takes the serialized "Circle" extra, and 1
 * gets a GroupRoom from ChatRoomDao using the "group_room" id. Both set the title from the
 * subject's name, and any other value finishes the activity. onResume sends the user to
 * LoginActivity when no one is signed in. The ActionBar tab callbacks only forward a selected tab
 * to its pager page.
 */
package com.alvobex.Activity.GroupMemberActivity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.alvobex.Activity.LoginActivity;
import com.alvobex.Activity.TBBaseActivity;
import com.alvobex.Fragments.ManageGroupBlockUserFragment;
import com.alvobex.Fragments.ManageGroupMemberFragment;
import com.alvobex.View.SlidingTabs.SlidingTabLayout;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.Circle;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

public class ManageGroupMemberActivity extends TBBaseActivity implements ActionBar.TabListener {

	private GroupMemberPagerAdapter pagerAdapter;

	/** The {@link android.support.v4.view.ViewPager} that will host the section contents. */
	private ViewPager viewPager;
	private SlidingTabLayout slidingTabs;

	ManageGroupBlockUserFragment blockUserFragment;
	ManageGroupMemberFragment memberFragment;
	Circle circle;
	GroupRoom group;

	int memberType = -1; // 0: Circle; 1: Group

	/**
	 * Both overrides are empty, so this screen does nothing with API results and sets up no action
	 * receiver here.
	 */
	@Override
	protected final void handleResult(int i, ApiResponse response) {

	}

	@Override
	protected final void registerActionReceiver() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		ActionBar actionBar = getActionBar();
		setupToolbar(R.drawable.btn_back);

		pagerAdapter = new GroupMemberPagerAdapter(this);

		memberType = getIntent().getIntExtra("member_type", -1);

		if(memberType == 0){
			// Without the extra, circle stays null and the title is left as it was.
			if(getIntent().hasExtra("Circle")){
				circle = (Circle)getIntent().getSerializableExtra("Circle");

				getSupportActionBar().setTitle(String.format(getString(R.string.title_member_in_circle), circle.name));
			}

		} else if (memberType == 1){
			String senderId = getIntent().getStringExtra("group_room");
			group = ChatRoomDao.getInstance(this).findOrCreateGroupRoom(senderId, "");

			getSupportActionBar().setTitle(String.format(getString(R.string.title_member_in_circle), group.title));
		} else {
			// finish() does not return, so the pager and tabs below are still set up before the
			// activity closes.
			finish();
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabs.setEqualWidthTabs(true);
		slidingTabs.setViewPager(viewPager);
	}

	@Override
	public void onResume(){
		super.onResume();

		// Checked on every resume, not only at creation, so a sign-out while the screen was away
		// also redirects to login.
		if(TBApplication.getCurrentUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.manage_member, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home finishes and still lets the superclass handle the item, passing on its
				// return value; settings is consumed with true.
				finish();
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
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in the ViewPager.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}
}
