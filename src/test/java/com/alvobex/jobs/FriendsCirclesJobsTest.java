/*
 * Drives the friends, circles and invite-code screens end to end under Robolectric. Each test
 * first puts friend and circle state straight into the route objects of app.rest(), then logs in
 * as ann and navigates by drawer, toolbar menu and list-row taps. It then waits until both the
 * screen and those route objects show the result. Replies arrive asynchronously, so every helper
 * either calls AppDriver.idle after acting or polls with AppDriver.waitFor. The field home is set
 * only by logInTo, and openCircle reads it, so a test must log in before it opens a circle.
 */
package com.alvobex.jobs;

import static com.alvobex.jobs.AppDriver.answerPick;
import static com.alvobex.jobs.AppDriver.drawer;
import static com.alvobex.jobs.AppDriver.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvobex.Activity.AddCircleActivity;
import com.alvobex.Activity.AddFriendActivity;
import com.alvobex.Activity.CircleActivity;
import com.alvobex.Activity.EditCircleActivity;
import com.alvobex.Activity.GroupMemberActivity.ManageGroupMemberActivity;
import com.alvobex.Activity.GroupMemberActivity.ManageInviteActivity;
import com.alvobex.Activity.GroupMemberActivity.ManageRejectOrBlockActivity;
import com.alvobex.Activity.GroupMemberActivity.ViewMemberActivity;
import com.alvobex.Activity.InviteFriendActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.ManageInviteCodeActivity;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.Fragments.ManageGroupBlockUserFragment;
import com.alvobex.Fragments.ManageGroupMemberFragment;
import com.alvobex.Fragments.ManageGroupRejectFragment;
import com.alvobex.Fragments.ManageInviteFragment;
import com.alvobex.adapter.FriendsAdapter;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.model.Coupon;
import com.alvobex.model.UserInfo;
import com.alvobex.stubs.CircleRoutes;
import com.alvobex.stubs.CircleRoutes.Circle;
import com.alvobex.stubs.CouponRoutes;
import com.alvobex.stubs.FriendRoutes;
import com.alvobex.stubs.RestServerStub.User;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Friends, circles and invite codes, from the launcher against the REST stand-in, other users acting on it. */
@RunWith(AppTestRunner.class)
public class FriendsCirclesJobsTest {
    /**
     * Driver shared by every helper; setUp builds a fresh one per test and tearDown stops it.
     */
    private AppDriver app;
    /**
     * Only ann logs in (via logInTo). The other three act only through state the tests write into
     * the routes, such as invitations, memberships and posts.
     */
    private User ann, bob, cat, dan;
    /**
     * Main screen returned by the login; it stays null until logInTo runs, and openCircle and the
     * list lookups on fragment_container depend on it.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Accounts must exist before logInTo, because the login uses ann's credentials created
        // here.
        app = new AppDriver();
        ann = app.account("ann@example.com", "secret1");
        bob = app.account("bob@example.com", "secret2");
        cat = app.account("cat@example.com", "secret3");
        dan = app.account("dan@example.com", "secret4");
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the driver does not carry over into the
        // next test.
        app.stop();
    }

    /**
     * Read through app.rest() on each call, so the tests always see the current route state rather
     * than a copy taken earlier.
     */
    private FriendRoutes friends() {
        return app.rest().friends;
    }

    /**
     * Same pattern as friends(): the returned circles route is where created circles, members and
     * posts land.
     */
    private CircleRoutes circles() {
        return app.rest().circles;
    }

    /**
     * Returns the user's set inside the map, creating and storing an empty one when absent. Tests
     * can therefore add an invitation or rejection for a user who has none yet, and the change is
     * written into the route state.
     */
    private static Set<String> set(Map<String, Set<String>> map, String id) {
        return map.computeIfAbsent(id, k -> new HashSet<>());
    }

    /**
     * Logs in as ann, keeps the main screen in home, and opens the drawer item given, for example
     * the contacts or circles page.
     */
    private void logInTo(int drawerItem) throws Exception {
        home = app.logIn("ann@example.com", "secret1");
        drawer(home, drawerItem);
    }

    /**
     * Only works on screens extending ToolbarActivity; any other screen fails the cast. The action
     * runs as if the item were tapped, and idle lets the work it posts run before the test
     * continues.
     */
    private static void menu(Activity screen, int item) {
        ((ToolbarActivity) screen).getToolbar().getMenu().performIdentifierAction(item, 0);
        AppDriver.idle();
    }

    /**
     * The query is set with submit false, so these screens must react to text changes alone. An
     * empty string clears the filter again, as myCirclesSearchAndCreate relies on.
     */
    private static void search(Activity screen, String text) {
        ((SearchView) ((ToolbarActivity) screen).getToolbar().getMenu().findItem(R.id.action_search).getActionView())
                .setQuery(text, false);
        AppDriver.idle();
    }

    /**
     * Returns the first attached fragment of the type. If none is attached, the AssertionError
     * carries the class name, so a page that never loaded fails right here.
     */
    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * The one-element array lets the lambda store the view it found. The view is looked up again
     * on every poll, and the wait ends only on an exact row count. Passing 0 therefore waits for a
     * list to empty, which several tests use after a row is removed.
     */
    private static ListView list(View root, int id, int rows) throws Exception {
        ListView[] list = {null};
        AppDriver.waitFor(() -> (list[0] = (ListView) root.findViewById(id)).getAdapter() != null
                && list[0].getAdapter().getCount() == rows);
        return list[0];
    }

    /** Taps a view of the list's row once the row shows it. */
    private static void tap(ListView list, int position, int id) throws Exception {
        // The row is built fresh from the adapter with no view to reuse. The wait needs both
        // enough rows and the button VISIBLE, since row buttons depend on data that may still be
        // loading. The click then runs whatever listener the adapter bound to that row.
        View[] button = {null};
        AppDriver.waitFor(() -> list.getAdapter().getCount() > position && (button[0] = list.getAdapter()
                .getView(position, null, list).findViewById(id)).getVisibility() == View.VISIBLE);
        button[0].performClick();
        AppDriver.idle();
    }

    /**
     * Turns the tabs' pages. A page loads its list when shown: the first page's first load can go
     * out before its receiver is registered (onAttach), so the tests turn away and back, as a user does.
     */
    private static void swipe(Activity screen, int... pages) {
        // Pages are turned in the order given; for example, swipe(screen, 1, 0) shows page 1 and
        // then returns to page 0, so page 0 loads again once its receiver exists.
        for (int page : pages) {
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(page);
            AppDriver.idle();
        }
    }

    /**
     * Row order is not fixed by the tests, so rows are located by user id. Every item must be a
     * UserInfo, and a missing user fails with their email.
     */
    private static int rowOf(ListView list, User user) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (user.id.equals(((UserInfo) list.getAdapter().getItem(i)).getUserId())) {
                return i;
            }
        }
        throw new AssertionError(user.email);
    }

    /**
     * Only the most recent toast is compared. If a later toast replaces the expected one before a
     * poll sees it, the wait keeps going.
     */
    private static void waitToast(String text) throws Exception {
        AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Setting the text fires the field's text watchers, so screens see it as typed input.
     */
    private static void type(Object view, String text) {
        ((EditText) view).setText(text);
    }

    /** Opens a circle of the circle list (the row at the position) and waits for its details and posts. */
    private CircleActivity openCircle(int position, int rows) throws Exception {
        // The circle list must hold exactly position + 1 rows, so openCircle(0, ...) expects a
        // single circle. After the click, the started CircleActivity is waited on until its list
        // shows the given row count. For example, two seeded posts give 3 rows, while a circle
        // with no posts gives 1.
        ListView circleList = list(home.findViewById(R.id.fragment_container), R.id.listView, position + 1);
        circleList.performItemClick(null, position, 0);
        CircleActivity page = app.next(CircleActivity.class);
        list(page.getWindow().getDecorView(), R.id.listView, rows);
        return page;
    }

    /**
     * Both seeded invitations show as rows and count as invites. Accepting bob makes the two
     * friends, and blocking cat's row records cat under ann's rejected set, not under blocks. That
     * leaves bob, now a friend, as the only row.
     */
    @Test
    public void contactsAcceptAndRejectInvitations() throws Exception {
        set(friends().invitedBy, ann.id).add(bob.id);
        set(friends().invitedBy, ann.id).add(cat.id);
        logInTo(R.id.action_navi_social_contact);
        ListView contacts = list(home.findViewById(R.id.fragment_container), R.id.listView, 2);
        FriendsAdapter adapter = (FriendsAdapter) contacts.getAdapter();
        AppDriver.waitFor(() -> adapter.getInviteCount() == 2);
        tap(contacts, rowOf(contacts, bob), R.id.iv_accept);
        AppDriver.waitFor(() -> friends().areFriends(ann.id, bob.id) && adapter.getInviteCount() == 1);
        tap(contacts, rowOf(contacts, cat), R.id.iv_block);
        AppDriver.waitFor(() -> adapter.getInviteCount() == 0 && adapter.getCount() == 1);
        assertTrue(friends().rejected.get(ann.id).contains(cat.id));
        assertEquals(bob.id, adapter.getUser(0).getUserId());
    }

    /**
     * dan is already a friend. The uppercase query "CAT" still finds cat, so the search ignores
     * case. Sending the invite stores ann under cat's invitedBy set.
     */
    @Test
    public void findAndInviteFriends() throws Exception {
        friends().befriend(ann.id, dan.id);
        logInTo(R.id.action_navi_social_contact);
        menu(home, R.id.action_add_friend);
        AddFriendActivity add = app.next(AddFriendActivity.class);
        ListView found = list(add.findViewById(android.R.id.content), R.id.lv_friend_search, 2);
        search(add, "CAT");
        AppDriver.waitFor(() -> found.getAdapter().getCount() == 1 && cat.id.equals(((UserInfo) found.getAdapter().getItem(0)).getUserId()));
        tap(found, 0, R.id.iv_send_invite);
        waitToast(add.getString(R.string.status_friend_invite_waite_response));
        assertTrue(friends().invitedBy.get(cat.id).contains(ann.id));
    }

    /**
     * The same screen class serves both the rejected list and the block list, chosen by the menu
     * item. Removing bob's rejection puts his invitation back into ann's invitedBy set. The
     * rejected screen is finished before the block list is opened from home.
     */
    @Test
    public void undoRejectionsAndBlocks() throws Exception {
        set(friends().rejected, ann.id).add(bob.id);
        set(friends().blocks, ann.id).add(cat.id);
        logInTo(R.id.action_navi_social_contact);
        menu(home, R.id.action_reject_list);
        ManageRejectOrBlockActivity rejected = app.next(ManageRejectOrBlockActivity.class);
        ListView users = list(rejected.findViewById(android.R.id.content), R.id.lv_rejected, 1);
        tap(users, 0, R.id.tv_remove_reject);
        list(rejected.findViewById(android.R.id.content), R.id.lv_rejected, 0);
        assertTrue(friends().invitedBy.get(ann.id).contains(bob.id));
        rejected.finish();
        menu(home, R.id.action_block_list);
        ManageRejectOrBlockActivity blocked = app.next(ManageRejectOrBlockActivity.class);
        tap(list(blocked.findViewById(android.R.id.content), R.id.lv_rejected, 1), 0, R.id.tv_remove_reject);
        list(blocked.findViewById(android.R.id.content), R.id.lv_rejected, 0);
        // Removing a block empties ann's set but leaves the entry in the map, hence isEmpty rather
        // than absence.
        assertTrue(friends().blocks.get(ann.id).isEmpty());
    }

    /**
     * Alpha is ann's own circle and Beta only invites her, yet both are listed (2 rows). The
     * lowercase query "alp" then filters the list to Alpha alone.
     */
    @Test
    public void myCirclesSearchAndCreate() throws Exception {
        circles().create(ann, "Alpha", "1");
        circles().create(bob, "Beta", "2").invited.add(ann.id);
        logInTo(R.id.action_navi_social_circle);
        ListView list = list(home.findViewById(R.id.fragment_container), R.id.listView, 2);
        search(home, "alp");
        // search already idles, so the filtered count can be read at once without polling.
        assertEquals(1, list.getAdapter().getCount());
        search(home, "");
        menu(home, R.id.action_create_circle);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.et_circle_name), "Gamma");
        ((Spinner) dialog.findViewById(R.id.sp_circle_privacy)).setSelection(1);
        dialog.findViewById(R.id.btn_done).performClick();
        list(home.findViewById(R.id.fragment_container), R.id.listView, 3);
        Circle gamma = circles().circles.values().stream().filter(c -> c.name.equals("Gamma")).findFirst().get();
        assertEquals("2", gamma.type);
        assertTrue(gamma.admins.contains(ann.id));
        assertFalse(dialog.isShowing());
    }

    /**
     * Circles are seeded so that the join outcome depends on type. Gamma ("1") joins at once with
     * the join-success toast and adds ann to its members, while Delta ("2") only records an
     * application. Before the search, the home list shows just Beta's invitation (1 row).
     */
    @Test
    public void findApplyAndAccept() throws Exception {
        Circle gamma = circles().create(bob, "Gamma", "1");
        Circle delta = circles().create(bob, "Delta", "2");
        circles().create(bob, "Hidden", "3");
        Circle beta = circles().create(cat, "Beta", "2");
        beta.invited.add(ann.id);
        logInTo(R.id.action_navi_social_circle);
        list(home.findViewById(R.id.fragment_container), R.id.listView, 1);
        menu(home, R.id.action_find_circle);
        AddCircleActivity add = app.next(AddCircleActivity.class);
        ListView found = list(add.findViewById(android.R.id.content), R.id.lv_friend_search, 2);
        search(add, "gam");
        list(add.findViewById(android.R.id.content), R.id.lv_friend_search, 1);
        tap(found, 0, R.id.iv_accept);
        waitToast(add.getString(R.string.status_circle_join_success));
        search(add, "del");
        // Both the "gam" and "del" results have one row. Waiting for the status text together with
        // the name in cursor column 2 being "Delta" makes sure the tap below hits the new result
        // rather than the old one.
        AppDriver.waitFor(() -> add.getString(R.string.search_result).equals(((TextView) add.findViewById(R.id.tv_status)).getText().toString())
                && found.getAdapter().getCount() == 1 && ((Cursor) found.getAdapter().getItem(0)).getString(2).equals("Delta"));
        tap(found, 0, R.id.iv_accept);
        waitToast(add.getString(R.string.status_circle_applied_join));
        assertTrue(gamma.members.contains(ann.id));
        assertTrue(delta.applied.contains(ann.id));
        add.finish();
        // Reopening the circle page reloads the list, which now has 2 rows. Accepting row 0 makes
        // ann a member of Beta, and the row count stays at 2 afterwards.
        drawer(home, R.id.action_navi_social_circle);
        ListView mine = list(home.findViewById(R.id.fragment_container), R.id.listView, 2);
        tap(mine, 0, R.id.iv_accept);
        AppDriver.waitFor(() -> beta.members.contains(ann.id) && mine.getAdapter().getCount() == 2
                && ((Cursor) mine.getAdapter().getItem(0)).getInt(8) == 1);
    }

    /**
     * Gives the circle one text post and one post with a photo stored on the image routes.
     */
    @Test
    public void circlePostsPhotosAndPublish() throws Exception {
        Circle alpha = circles().create(ann, "Alpha", "1");
        alpha.members.add(bob.id);
        circles().post(alpha, bob, "hello", new JSONArray());
        String path = app.rest().storeImage(png(0xff3366cc, 8, 8));
        // The thumbnail path keeps the text before the first dot and adds "-small.png". For
        // example, "abc.png" becomes "abc-small.png".
        JSONObject photo = new JSONObject().put("id", 900).put("photo", path).put("tmb", path.split("\\.")[0] + "-small.png");
        circles().post(alpha, bob, "look", new JSONArray().put(photo));
        logInTo(R.id.action_navi_social_circle);
        CircleActivity page = openCircle(0, 3);
        // The first press changes the list to 2 rows. The second press must restore the full 3
        // rows, since sending then yields 4: the 3 from before plus ann's post.
        menu(page, R.id.action_circle_photos);
        ListView posts = list(page.getWindow().getDecorView(), R.id.listView, 2);
        menu(page, R.id.action_circle_photos);
        type(page.findViewById(R.id.et_content), "my first post");
        page.findViewById(R.id.btn_send).performClick();
        AppDriver.waitFor(() -> posts.getAdapter().getCount() == 4);
        assertTrue(app.rest().buzz.posts.values().stream().anyMatch(p -> p.circleId == alpha.id
                && p.author == ann && p.content.equals("my first post")));
    }

    /**
     * Opens the edit screen of ann's only circle through the admin menu.
     */
    private EditCircleActivity editAlpha() throws Exception {
        return fromAdminMenu(R.id.action_edit_circle, EditCircleActivity.class);
    }

    /** Logs in, opens the first circle and, once its admin menu shows, the screen of the menu item. */
    private <T extends Activity> T fromAdminMenu(int item, Class<T> screen) throws Exception {
        logInTo(R.id.action_navi_social_circle);
        CircleActivity page = openCircle(0, 1);
        AppDriver.waitFor(() -> page.getToolbar().getMenu().findItem(R.id.action_edit_circle).isVisible());
        menu(page, item);
        return app.next(screen);
    }

    /**
     * Bob's circle is named "Beta", so renaming Alpha to "Beta" and saving must give the
     * duplicate-name toast.
     */
    @Test
    public void editCircle() throws Exception {
        Circle alpha = circles().create(ann, "Alpha", "1");
        circles().create(bob, "Beta", "1");
        EditCircleActivity edit = editAlpha();
        type(edit.findViewById(R.id.et_circle_name), "Beta");
        menu(edit, R.id.action_settings);
        waitToast(edit.getString(R.string.circle_name_duplicated));
        type(edit.findViewById(R.id.et_circle_name), "Alpha Club");
        type(edit.findViewById(R.id.et_desc), "About stocks");
        edit.findViewById(R.id.tv_change_icon).performClick();
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png(0xff3366cc, 8, 8));
        }
        // Answers the image pick with a real PNG. The screen then starts a crop activity, whose
        // "output" Uri names the file the result must be written to.
        answerPick(edit, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra("output");
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png(0xff3366cc, 8, 8));
        }
        // Returning RESULT_OK with the same output Uri lets the screen read the cropped file. The
        // following save uploads it, which is why the icon key appears in the image routes.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", output));
        menu(edit, R.id.action_settings);
        AppDriver.waitFor(() -> alpha.name.equals("Alpha Club") && !alpha.icon.isEmpty());
        assertEquals("About stocks", alpha.desc);
        assertTrue(app.rest().images.containsKey(alpha.icon));
        ((Spinner) edit.findViewById(R.id.sp_circle_privacy)).setSelection(2);
        AppDriver.waitFor(() -> alpha.type.equals("3"));
        edit.findViewById(R.id.btn_disband).performClick();
        // Disbanding needs the confirmation's positive button. Afterwards the circle is gone from
        // the routes and the edit screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> !circles().circles.containsKey(alpha.id) && edit.isFinishing());
    }

    /**
     * Row 0 is ann, row 1 bob and row 2 cat. Kicking cat leaves 2 rows, where bob is first made
     * admin, then demoted, then blocked. Unblocking him from the block page empties blocked.
     */
    @Test
    public void manageMembersBlocksAndApplications() throws Exception {
        Circle alpha = circles().create(ann, "Alpha", "2");
        alpha.members.add(bob.id);
        alpha.members.add(cat.id);
        ManageGroupMemberActivity manage = fromAdminMenu(R.id.action_circle_members, ManageGroupMemberActivity.class);
        swipe(manage, 1, 0);
        View members = fragment(manage, ManageGroupMemberFragment.class).getView();
        tap(list(members, R.id.lv_user, 3), 1, R.id.iv_assign_admin);
        AppDriver.waitFor(() -> alpha.admins.contains(bob.id));
        tap(list(members, R.id.lv_user, 3), 2, R.id.iv_kick);
        AppDriver.waitFor(() -> !alpha.members.contains(cat.id));
        tap(list(members, R.id.lv_user, 2), 1, R.id.iv_cancel_admin);
        AppDriver.waitFor(() -> !alpha.admins.contains(bob.id));
        tap(list(members, R.id.lv_user, 2), 1, R.id.iv_block);
        AppDriver.waitFor(() -> alpha.blocked.contains(bob.id));
        swipe(manage, 1);
        View blocks = fragment(manage, ManageGroupBlockUserFragment.class).getView();
        tap(list(blocks, R.id.lv_user, 1), 0, R.id.iv_accept);
        AppDriver.waitFor(() -> alpha.blocked.isEmpty());

        alpha.applied.add(cat.id);
        alpha.applied.add(dan.id);
        // setPackage limits the broadcast to the app's own receivers. The message names dan and
        // the circle, and the app turns it into a notification.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                        "{Event:30001,MsgData:{msgId:0,identity:'" + dan.id + "',userName:dan,circleID:" + alpha.id + "}}"));
        AppDriver.idle();
        ShadowNotificationManager notes = shadowOf((android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // The screen is started with the first notification's saved content intent, the same
        // intent a tap on it would send.
        ManageInviteActivity invites = app.start(ManageInviteActivity.class,
                shadowOf(notes.getAllNotifications().get(0).contentIntent).getSavedIntent());
        swipe(invites, 1, 0);
        View applications = fragment(invites, ManageInviteFragment.class).getView();
        // Row 0 is cat, as the accept below shows. Once cat is accepted, dan is the only row left,
        // so ignoring it moves dan to the ignored page, where accepting makes him a member and the
        // page empties.
        tap(list(applications, R.id.lv_user, 2), 0, R.id.iv_accept);
        AppDriver.waitFor(() -> alpha.members.contains(cat.id));
        tap(list(applications, R.id.lv_user, 1), 0, R.id.iv_ignore);
        AppDriver.waitFor(() -> alpha.ignored.contains(dan.id));
        swipe(invites, 1);
        View ignored = fragment(invites, ManageGroupRejectFragment.class).getView();
        tap(list(ignored, R.id.lv_user, 1), 0, R.id.iv_accept);
        AppDriver.waitFor(() -> alpha.members.contains(dan.id));
        list(ignored, R.id.lv_user, 0);
    }

    /**
     * Both friends are listed on the contacts page before the circle page is opened. The invite
     * screen then offers those 2 friends.
     */
    @Test
    public void inviteFriendsToCircle() throws Exception {
        Circle alpha = circles().create(ann, "Alpha", "2");
        for (User friend : new User[] {bob, cat}) {
            friends().befriend(ann.id, friend.id);
        }
        logInTo(R.id.action_navi_social_contact);
        list(home.findViewById(R.id.fragment_container), R.id.listView, 2);
        drawer(home, R.id.action_navi_social_circle);
        CircleActivity page = openCircle(0, 1);
        menu(page, R.id.action_invite_friend);
        InviteFriendActivity invite = app.next(InviteFriendActivity.class);
        ListView choose = list(invite.findViewById(android.R.id.content), R.id.listView, 2);
        tap(choose, rowOf(choose, bob), R.id.cb_choosefreind);
        menu(invite, R.id.action_done);
        AppDriver.waitFor(invite::isFinishing);
        // Only the checked friend is invited: the invited set is exactly bob's id, not cat's.
        assertEquals(java.util.Collections.singleton(bob.id), alpha.invited);
    }

    /**
     * Each tap on done with count 2 creates two codes for the screen's circle. Editing the max
     * usage to 3 updates both the route coupon and the list row, and the switch disables the code.
     */
    @Test
    public void circleInviteCodes() throws Exception {
        Circle alpha = circles().create(ann, "Alpha", "2");
        Circle beta = circles().create(bob, "Beta", "2");
        EditCircleActivity edit = editAlpha();
        edit.findViewById(R.id.tv_invite_code).performClick();
        ManageInviteCodeActivity codes = app.next(ManageInviteCodeActivity.class);
        list(codes.findViewById(android.R.id.content), R.id.listview, 0);
        menu(codes, R.id.create_invite_code);
        Dialog create = ShadowDialog.getLatestDialog();
        // an empty count sends nothing and keeps the dialog open
        create.findViewById(R.id.btn_done).performClick();
        assertTrue(create.isShowing() && app.rest().coupons.coupons.isEmpty());
        type(create.findViewById(R.id.ed_count), "2");
        create.findViewById(R.id.btn_done).performClick();
        ListView list = list(codes.findViewById(android.R.id.content), R.id.listview, 2);
        assertEquals(2, app.rest().coupons.coupons.size());
        // The list row's code is the key into the coupon routes, tying the screen row to the
        // stored coupon.
        CouponRoutes.Coupon first = app.rest().coupons.coupons.get(((Coupon) list.getAdapter().getItem(0)).code);
        assertEquals(alpha.id, first.circleId);
        list.performItemClick(null, 0, 0);
        Dialog edit2 = ShadowDialog.getLatestDialog();
        type(edit2.findViewById(R.id.et_max_usage), "3");
        edit2.findViewById(R.id.btn_done).performClick();
        AppDriver.waitFor(() -> first.count == 3 && ((Coupon) list.getAdapter().getItem(0)).count == 3);
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sw_invitecode_status).performClick();
        waitToast(codes.getString(R.string.invitecode_has_disable));
        assertTrue(first.disabled);
        AppDriver.waitFor(() -> ((Coupon) list.getAdapter().getItem(0)).disabled);

        // Bob's code for Beta is added directly to the routes. Redeeming it joins ann to Beta and
        // raises used from 0 to 1.
        CouponRoutes.Coupon betaCode = new CouponRoutes.Coupon("BETA1", bob.id, beta.id, 9);
        app.rest().coupons.coupons.put(betaCode.code, betaCode);
        menu(codes, R.id.enter_invite_code);
        Dialog redeem = ShadowDialog.getLatestDialog();
        type(redeem.findViewById(R.id.et_string), "BETA1");
        redeem.findViewById(R.id.btn_done).performClick();
        waitToast(codes.getString(R.string.status_circle_join_success));
        assertTrue(beta.members.contains(ann.id));
        assertEquals(1, betaCode.used);
    }

    /**
     * Blocking an invitation row adds ann to the circle's refused set and empties the home list.
     * Accepting from the refused-circle list then makes her a member.
     */
    @Test
    public void refusedCircleInvitationIsAcceptedFromTheRejectedList() throws Exception {
        Circle beta = circles().create(bob, "Beta", "2");
        beta.invited.add(ann.id);
        logInTo(R.id.action_navi_social_circle);
        tap(list(home.findViewById(R.id.fragment_container), R.id.listView, 1), 0, R.id.iv_block);
        list(home.findViewById(R.id.fragment_container), R.id.listView, 0);
        assertTrue(beta.refused.contains(ann.id));
        menu(home, R.id.action_reject_circle_list);
        ManageRejectOrBlockActivity refused = app.next(ManageRejectOrBlockActivity.class);
        tap(list(refused.findViewById(android.R.id.content), R.id.lv_rejected, 1), 0, R.id.iv_accept);
        list(refused.findViewById(android.R.id.content), R.id.lv_rejected, 0);
        assertTrue(beta.members.contains(ann.id));
    }

    /**
     * Ann is a member of Bob's circle but not an admin, so the edit item stays hidden and the
     * members item opens the read-only member screen.
     */
    @Test
    public void membersOfOthersCirclesAreOnlyViewed() throws Exception {
        circles().create(bob, "Beta", "1").members.add(ann.id);
        logInTo(R.id.action_navi_social_circle);
        CircleActivity page = openCircle(0, 1);
        assertFalse(page.getToolbar().getMenu().findItem(R.id.action_edit_circle).isVisible());
        menu(page, R.id.action_circle_members);
        ViewMemberActivity view = app.next(ViewMemberActivity.class);
        // Two rows, bob and ann. Clicking row 0 starts a screen whose "Intent with friend" extra
        // holds bob, so bob is listed first.
        list(view.findViewById(android.R.id.content), R.id.lv_member, 2).performItemClick(null, 0, 0);
        Intent friend = shadowOf(view).getNextStartedActivity();
        assertEquals(bob.id, ((UserInfo) friend.getSerializableExtra("Intent with friend")).getUserId());
    }

    /**
     * Ann is the only admin, and row 0 is her own row. Cancelling her admin role gives the
     * last-admin toast, and the admin set stays just her id.
     */
    @Test
    public void theLastAdminStays() throws Exception {
        Circle alpha = circles().create(ann, "Alpha", "1");
        alpha.members.add(bob.id);
        ManageGroupMemberActivity manage = fromAdminMenu(R.id.action_circle_members, ManageGroupMemberActivity.class);
        swipe(manage, 1, 0);
        tap(list(fragment(manage, ManageGroupMemberFragment.class).getView(), R.id.lv_user, 2),
                0, R.id.iv_cancel_admin);
        waitToast(manage.getString(R.string.circle_removing_last_admin));
        assertEquals(java.util.Collections.singleton(ann.id), alpha.admins);
    }

    /**
     * Bob has already invited ann. A query with no match puts the "cannot find" text followed by
     * the query into the status line. Inviting bob back makes the two friends at once, and a
     * second tap on the same row gives the old-friend toast.
     */
    @Test
    public void searchesAndInvitationsAnswerEachCase() throws Exception {
        set(friends().invitedBy, ann.id).add(bob.id);
        logInTo(R.id.action_navi_social_contact);
        menu(home, R.id.action_add_friend);
        AddFriendActivity add = app.next(AddFriendActivity.class);
        ListView found = list(add.findViewById(android.R.id.content), R.id.lv_friend_search, 3);
        search(add, "zed");
        AppDriver.waitFor(() -> (add.getString(R.string.cannot_find_user) + " zed")
                .equals(((TextView) add.findViewById(R.id.tv_status)).getText().toString()));
        search(add, "bob");
        list(add.findViewById(android.R.id.content), R.id.lv_friend_search, 1);
        tap(found, 0, R.id.iv_send_invite);
        waitToast(add.getString(R.string.status_friend_invite_become_friend));
        assertTrue(friends().areFriends(ann.id, bob.id));
        tap(found, 0, R.id.iv_send_invite);
        waitToast(add.getString(R.string.friend_invite_old_friend));
    }

    /**
     * Two failing codes are redeemed: one that does not exist and Bob's coupon with expire set to
     * 1. Each gives its own toast and closes the dialog, and ann never joins Beta.
     */
    @Test
    public void unusableInviteCodesAreRefused() throws Exception {
        circles().create(ann, "Alpha", "1");
        Circle beta = circles().create(bob, "Beta", "2");
        CouponRoutes.Coupon old = new CouponRoutes.Coupon("OLD1", bob.id, beta.id, 1);
        old.expire = 1;
        app.rest().coupons.coupons.put(old.code, old);
        editAlpha().findViewById(R.id.tv_invite_code).performClick();
        ManageInviteCodeActivity codes = app.next(ManageInviteCodeActivity.class);
        for (String[] code : new String[][] {{"NOPE", codes.getString(R.string.invitecode_not_exist)},
                {"OLD1", codes.getString(R.string.invitecode_invaild)}}) {
            menu(codes, R.id.enter_invite_code);
            Dialog redeem = ShadowDialog.getLatestDialog();
            type(redeem.findViewById(R.id.et_string), code[0]);
            redeem.findViewById(R.id.btn_done).performClick();
            waitToast(code[1]);
            assertFalse(redeem.isShowing());
        }
        assertFalse(beta.members.contains(ann.id));
    }
}
