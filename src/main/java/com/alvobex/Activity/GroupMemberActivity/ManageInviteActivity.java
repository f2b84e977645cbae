/*
 * Shows a circle's invitations in a view pager with equal-width sliding tabs fed by
 * InvitePagerAdapter. onCreate takes the circle from the intent before building the pager,
 * preferring the "Circle" extra over the push-notification extra. The API and receiver hooks are
 * empty, so no results are handled here.
 */
package com.alvobex.Activity.GroupMemberActivity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.alvobex.Activity.TBBaseActivity;
import com.alvobex.View.SlidingTabs.SlidingTabLayout;
import com.alvobex.model.Circle;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

public class ManageInviteActivity extends TBBaseActivity implements ActionBar.TabListener {

	private InvitePagerAdapter pagerAdapter;

	/** The {@link android.support.v4.view.ViewPager} that will host the section contents. */
	private ViewPager viewPager;

	private SlidingTabLayout slidingTabs;

	/**
	 * Static, so the value outlives this activity and is shared by every instance. When neither
	 * extra is present, onCreate keeps the previous circle, which is null before any has been set.
	 */
	static Circle circle;
	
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
		setupToolbar(R.drawable.btn_back);
		if(getIntent().hasExtra("Circle")){
			circle = (Circle)getIntent().getSerializableExtra("Circle");
		}else if(getIntent().hasExtra("TBPush_circle_application")){
			circle = (Circle)getIntent().getSerializableExtra("TBPush_circle_application");
		}

		pagerAdapter = new InvitePagerAdapter(getSupportFragmentManager(), getApplicationContext());

		// Set up the ViewPager with the sections pagerAdapter.
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabs.setEqualWidthTabs(true);
		slidingTabs.setViewPager(viewPager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_manage_invite, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// Home finishes and still passes the item to the superclass for the returned value;
			// settings is consumed with true.
			case android.R.id.home:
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

	/**
	 * Tab position maps directly to the pager page index.
	 */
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
