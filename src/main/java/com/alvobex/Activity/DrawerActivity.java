/*
 * Hosts a left navigation drawer and a row of menu buttons fed from the drawer's menu, and swaps
 * the main fragment when an entry is chosen in either. Both sources route through
 * onOptionsItemSelected, which builds the fragment for the chosen id, marks that item in both
 * views and replaces the fragment_container content. Subclasses must call initViews after setting
 * a layout with these ids and before onResume runs, since onResume uses the title and avatar views
 * it finds. A current user must be set, because both methods read its fullName.
 */
package com.alvobex.Activity;

import android.content.Intent;
import android.support.design.internal.NavigationMenuPresenter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvobex.Fragments.CircleListFragment;
import com.alvobex.Fragments.MessageTabsFragment;
import com.alvobex.Fragments.StrategySuggestionFragment;
import com.alvobex.Fragments.AccountPositionFragment;
import com.alvobex.Fragments.list.ChatListFragment;
import com.alvobex.Fragments.list.ContactListFragment;
import com.alvobex.Fragments.list.StrategyMarketFragment;
import com.alvobex.View.ActionMenuView;
import com.alvobex.View.CircleImageView;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ImageUtils;
import com.alvobex.watchlist.WatchListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DrawerActivity extends ToolbarActivity {
	protected DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private CircleImageView avatarView;
	private TextView navTitle;
	protected ActionMenuView menuButtons;

	/**
	 * These are the menu items that open a fragment; their checks are cleared before one is
	 * checked, so at most one shows as selected, and the settings item is left out because it
	 * opens an activity.
	 */
	private ArrayList<Integer> menuItemIds = new ArrayList<>();
	protected final void initViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
		// The toolbar's navigation icon only opens the drawer; closing is left to the drawer and
		// to onBackPressed.
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		navigationView = (NavigationView) findViewById(R.id.navigation);
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				return onOptionsItemSelected(menuItem);
			}
		});

		avatarView = (CircleImageView) findViewById(R.id.iv_icon);
		ImageUtils.loadAvatar(TBApplication.getCurrentUser(), avatarView);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DrawerActivity.this, ProfileActivity.class);
				startActivity(i);
			}
		});

		navTitle = (TextView) findViewById(R.id.nav_title);
		navTitle.setText(TBApplication.getCurrentUser().fullName);

		menuItemIds.add(R.id.action_navi_my_position);
		menuItemIds.add(R.id.action_navi_strategy_market);
		menuItemIds.add(R.id.action_navi_my_watch);
		menuItemIds.add(R.id.action_navi_strategy_suggestion);
		menuItemIds.add(R.id.action_navi_social_buzz);
		menuItemIds.add(R.id.action_navi_social_circle);
		menuItemIds.add(R.id.action_navi_social_chat);
		menuItemIds.add(R.id.action_navi_social_contact);
		menuButtons = (ActionMenuView) findViewById(R.id.menu_buttons);
		menuButtons.setMenu(navigationView.getMenu());
		menuButtons.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onOptionsItemSelected(item);
				return true;
			}
		});
		// Only the selection mark is set here; initViews makes no fragment transaction.
		menuButtons.setSelectedItemId(R.id.action_navi_my_position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		navTitle.setText(TBApplication.getCurrentUser().fullName);
		// MemoryPolicy.NO_STORE keeps this load out of Picasso's memory cache, and the avatar is
		// reloaded on each resume so a changed picture shows after returning from the profile
		// screen.
		String avatarUrl = ImageUtils.getSmallImageUrl(TBApplication.getCurrentUser().personalUrl);
		Picasso.with(this).load(avatarUrl).memoryPolicy(MemoryPolicy.NO_STORE)
				.placeholder(R.drawable.ic_friend_default).into(avatarView);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and leaves the activity only when the drawer is already
		// closed.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		android.support.v4.app.Fragment fragment = null;
		switch (item.getItemId()) {
			case R.id.action_navi_my_position:
				fragment = new AccountPositionFragment();
				break;
			case R.id.action_navi_my_watch:
				fragment = new WatchListFragment();
				break;
			// Settings opens MoreActivity, brought to the front if it is already running, with
			// request code 0; no fragment is made, so control falls through to the superclass call
			// below.
			case R.id.action_navi_my_setting:
				Intent intent = new Intent(this, MoreActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 0);
				break;
			case R.id.action_navi_strategy_market:
				fragment = new StrategyMarketFragment();
				break;
			case R.id.action_navi_strategy_suggestion:
				fragment = new StrategySuggestionFragment();
				break;
			case R.id.action_navi_social_buzz:
				fragment = new MessageTabsFragment();
				break;
			case R.id.action_navi_social_circle:
				fragment = new CircleListFragment();
				break;
			case R.id.action_navi_social_chat:
				fragment = new ChatListFragment();
				break;
			case R.id.action_navi_social_contact:
				fragment = new ContactListFragment();
				break;
			default:
				break;
		}
		
		// For a fragment item, every listed check is cleared, the chosen item is checked and the
		// button row synced, then the fragment is swapped and the drawer closed; choosing chat
		// after position unchecks position and checks chat in both views.
		if (fragment != null) {
			for (int itemId : menuItemIds) {
				navigationView.getMenu().findItem(itemId).setChecked(false);
			}
			item.setChecked(true);
			menuButtons.setSelectedItemId(item.getItemId());

			NavigationMenuPresenter presenter = getNavigationPresenter(navigationView);
			if (presenter != null) {
				// Redraws the drawer list so the new check mark shows; this is skipped when the
				// presenter could not be read.
				presenter.updateMenuView(false);
			}

			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
			drawerLayout.closeDrawer(Gravity.LEFT);
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	// Reads the NavigationView's private presenter so its menu view can be refreshed.
	private static NavigationMenuPresenter getNavigationPresenter(NavigationView navigation) {
		NavigationMenuPresenter presenter = null;
		try {
			Class<?> temp = NavigationView.class;
			Field field;
			// The field is found by its private name mPresenter; if NavigationView has no such
			// field, the exception is printed and null is returned.
			field = temp.getDeclaredField("mPresenter");
			field.setAccessible(true);
			presenter = (NavigationMenuPresenter) field.get(navigation);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return presenter;
	}

}
