/*
 * Runs the Buzz screens end to end under Robolectric with native graphics. Each test seeds posts,
 * replies, votes, friendships or images into the stubbed REST routes, logs ann in through
 * AppDriver, acts on real views, and then checks both the rows the screens show and what the stub
 * recorded. setUp creates the same two accounts before every test and tearDown stops the driver,
 * so each test starts with only those users. buzzList, row and content open a buzz tab and read
 * its adapter, and repliesOfTheOnlyPost chains login, the home tab and a tap into ReplyActivity.
 */
package com.alvobex.jobs;

import static com.alvobex.jobs.AppDriver.answerPick;
import static com.alvobex.jobs.AppDriver.drawer;
import static com.alvobex.jobs.AppDriver.png;
import static com.alvobex.jobs.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvobex.Activity.AddMessageActivity;
import com.alvobex.Activity.ChatActivity.PersonalChatActivity;
import com.alvobex.Activity.ImageViewerActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.ReplyActivity;
import com.alvobex.Activity.StockRiverActivity;
import com.alvobex.Activity.TBUserHomePageActivity;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.database.DataStore;
import com.alvobex.model.ReplyMessage;
import com.alvobex.model.SNSMessage;
import com.alvobex.stubs.BuzzRoutes;
import com.alvobex.stubs.RestServerStub;
import com.alvobex.watchlist.RealtimeQuoteService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Buzz: timelines, posting, replies and votes, images, another user's page. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuzzJobsTest {
    /**
     * Built anew for each test; gives the accounts, logins, screen hand-offs and, through rest(),
     * the stub servers.
     */
    private AppDriver app;
    /**
     * The accounts every test starts with; only ann ever logs in, with the password given to
     * account here.
     */
    private RestServerStub.User ann, bob;
    /**
     * The stub's buzz routes; tests seed posts through it and read posts back, using firstEntry
     * and lastEntry to reach the oldest and newest.
     */
    private BuzzRoutes buzz;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        ann = app.account("ann@example.com", "secret1");
        bob = app.account("bob@example.com", "secret2");
        buzz = app.rest().buzz;
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, and stops what AppDriver started.
        app.stop();
    }

    /** The buzz tabs from the drawer; returns the list of the tab at index (0 home, 1 my buzz). */
    private static ListView buzzList(MainActivity home, int tab) {
        // The drawer entry puts the tab host into fragment_container, where the next line looks it
        // up.
        drawer(home, R.id.action_navi_social_buzz);
        Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(tab);
        AppDriver.idle();
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            // Child fragment slots can be null, hence the check; a page is matched by the int
            // under its "BuzzListFragment Bundle" argument, not by pager position.
            if (page != null && page.getArguments().getInt("BuzzListFragment Bundle") == tab) {
                return (ListView) page.getView().findViewById(R.id.listView);
            }
        }
        // Reached when no created page carries that index, for example tab 2.
        throw new AssertionError("no buzz tab " + tab);
    }

    /** Logs ann in and opens the replies of the one post on her home timeline. */
    private ReplyActivity repliesOfTheOnlyPost() throws Exception {
        MainActivity home = app.logIn("ann@example.com", "secret1");
        final ListView list = buzzList(home, 0);
        // Waits for exactly one row, so a test that seeds a second visible post would wait here.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
        // The tap goes to tv_content inside the row, which is what opens ReplyActivity in these
        // tests.
        row(list, 0).findViewById(R.id.tv_content).performClick();
        return app.next(ReplyActivity.class);
    }

    private static String content(ListView list, int row) {
        // Reads the model behind the row rather than its view, so rows that were never laid out
        // can be checked; the cast assumes SNSMessage items.
        return ((SNSMessage) list.getAdapter().getItem(row)).content;
    }

    private static View row(ListView list, int row) {
        // Binds a fresh view with no recycled view; clicks on it reach the adapter's listeners,
        // though the view is never attached to the list.
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void timelinesHomeAndMine() throws Exception {
        app.rest().friends.befriend(ann.id, bob.id);
        for (int i = 1; i <= 22; i++) {
            // Even i goes to ann and odd i to bob, so ann owns posts 2, 4 … 22 (eleven) and bob
            // owns 1, 3 … 21.
            buzz.post(i % 2 == 0 ? ann : bob, "post " + i);
        }
        MainActivity home = app.logIn("ann@example.com", "secret1");
        final ListView list = buzzList(home, 0);
        // The first page holds ten rows, newest first: post 22 down to post 13.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("post 22", content(list, 0));
        buzz.post(bob, "post 23");
        // Pulling the list's parent refreshes, and only the new post 23 is added on top, giving 11
        // rows.
        AppDriver.pullDown((View) list.getParent());
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("post 23", content(list, 0));
        AppDriver.scrollToEnd(list);
        // Reaching the end loads ten older posts, 12 down to 3, so there are 21 rows and the last
        // one, index 20, is post 3.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 21);
        assertEquals("post 3", content(list, 20));

        final ListView mine = buzzList(home, 1);
        // Tab 1 starts with a header row whose tv_post_num counts ann's posts (11), followed by
        // her ten newest, post 22 down to post 4.
        AppDriver.waitFor(() -> mine.getAdapter().getCount() == 11);
        assertEquals("11", text(row(mine, 0), R.id.tv_post_num));
        AppDriver.scrollToEnd(mine);
        // The older page brings her one remaining post, post 2, at index 11.
        AppDriver.waitFor(() -> mine.getAdapter().getCount() == 12);
        assertEquals("post 2", content(mine, 11));
        // Row 1 is post 22, the first row after the header; deleting it moves post 20 into that
        // slot.
        row(mine, 1).findViewById(R.id.tv_delete).performClick();
        AppDriver.waitFor(() -> mine.getAdapter().getCount() == 11);
        assertEquals("post 20", content(mine, 1));
        // 23 posts were created and one was deleted.
        assertEquals(22, buzz.posts.size());
    }

    @Test
    public void postWithPhoto() throws Exception {
        MainActivity home = app.logIn("ann@example.com", "secret1");
        final ListView list = buzzList(home, 0);
        shadowOf(home).clickMenuItem(R.id.action_post_msg);
        final AddMessageActivity add = app.next(AddMessageActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText("Look at this");
        // A real 40×30 red PNG on disk, handed back from the picker as a file Uri.
        File picture = File.createTempFile("pick", ".png");
        Files.write(picture.toPath(), png(Color.RED, 40, 30));
        add.findViewById(R.id.iv_add_photo).performClick();
        answerPick(add, new Intent().setData(Uri.fromFile(picture)));
        // The first child of the image container is the new thumbnail; the test sends only once
        // that thumbnail's second child is GONE.
        final ViewGroup thumbnail = (ViewGroup) ((ViewGroup) add.findViewById(R.id.ll_image_container)).getChildAt(0);
        AppDriver.waitFor(() -> thumbnail.getChildAt(1).getVisibility() == View.GONE);
        shadowOf(add).clickMenuItem(R.id.action_send);
        AppDriver.waitFor(add::isFinishing);
        // Nothing was seeded, so the home list was empty; bringing home back lets it show the new
        // post.
        app.reshow(home);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Look at this", content(list, 0));
        // The single stored post carries one photo entry for the picked image.
        assertEquals(1, buzz.posts.firstEntry().getValue().photos.length());
    }
    @Test
    public void postAndReplies() throws Exception {
        app.rest().friends.befriend(ann.id, bob.id);
        BuzzRoutes.Post thread = buzz.post(bob, "Up or down?");
        thread.contentType = 5;
        thread.title = "Chips";
        thread.mediaName = "Daily news";
        for (int i = 1; i <= 6; i++) {
            buzz.reply(thread, bob, "r" + i);
        }
        ReplyActivity reply = repliesOfTheOnlyPost();
        final ListView replies = (ListView) reply.findViewById(android.R.id.list);
        // Seven rows: the post, an earlier-replies row, and the five newest replies r2 to r6; r1
        // is hidden, hence the count of 1.
        AppDriver.waitFor(() -> replies.getAdapter().getCount() == 7);
        assertEquals("1 earlier replies", text(row(replies, 1), R.id.tv_more_reply));
        // the rows below the earlier-replies row have ids too, each its post's
        assertEquals(thread.id, replies.getItemIdAtPosition(6));
        // Tapping the earlier-replies row puts r1 at position 1.
        row(replies, 1).performClick();
        AppDriver.waitFor(() -> ((ReplyMessage) replies.getAdapter().getItem(1)).content.equals("r1"));
        assertEquals("r1", text(row(replies, 1), R.id.tv_content));

        ((EditText) reply.findViewById(R.id.et_content)).setText("Up!");
        reply.findViewById(R.id.btn_send).performClick();
        // After sending, the list again has seven rows: the post, the earlier-replies row, r3 to
        // r6 and "Up!". That leaves r1 and r2 hidden, so the count becomes 2.
        AppDriver.waitFor(() -> replies.getAdapter().getCount() == 7 && text(row(replies, 6), R.id.tv_content).equals("Up!"));
        assertEquals("2 earlier replies", text(row(replies, 1), R.id.tv_more_reply));
        row(replies, 0).findViewById(R.id.iv_buzz).performClick();
        row(replies, 0).findViewById(R.id.iv_bull).performClick();
        // Row 2 is now r3, which is index 2 of thread.replies in the stub, as the check below
        // relies on.
        row(replies, 2).findViewById(R.id.iv_buzz).performClick();
        AppDriver.waitFor(() -> text(row(replies, 0), R.id.tv_bull_num).equals("1")
                && text(row(replies, 0), R.id.tv_buzz_num).equals("1") && text(row(replies, 2), R.id.tv_buzz_num).equals("1"));
        assertTrue(thread.buzz.contains(ann.id) && thread.bull.contains(ann.id));
        assertTrue(thread.replies.get(2).buzz.contains(ann.id));
        // Row 6 is ann's "Up!"; deleting it leaves six rows and six stored replies, the last being
        // r6.
        row(replies, 6).findViewById(R.id.tv_delete).performClick();
        AppDriver.waitFor(() -> replies.getAdapter().getCount() == 6);
        assertEquals(6, thread.replies.size());
        assertEquals("r6", thread.replies.get(5).content);
    }
    @Test
    public void photoFullScreen() throws Exception {
        app.rest().friends.befriend(ann.id, bob.id);
        // storeImage returns the server path of a 64×48 blue PNG; the thumbnail name takes the
        // part before the first dot and adds "-small.png".
        String path = app.rest().storeImage(png(Color.BLUE, 64, 48));
        buzz.post(bob, "Sky").photos.put(new JSONObject().put("id", 1).put("photo", path)
                .put("tmb", path.split("\\.")[0] + "-small.png"));
        MainActivity home = app.logIn("ann@example.com", "secret1");
        final ListView list = buzzList(home, 0);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
        final ViewGroup photos = (ViewGroup) row(list, 0).findViewById(R.id.ll_photo_list);
        AppDriver.waitFor(() -> photos.getChildCount() == 1 && photos.getChildAt(0) instanceof ImageView);
        // The child is clicked only once the strip holds exactly one ImageView.
        photos.getChildAt(0).performClick();
        final ImageViewerActivity viewer = app.next(ImageViewerActivity.class);
        // pb_loading going GONE marks the full image as loaded; a width of 64 shows that the
        // stored size is displayed, and pixel (10,10) checks the colour.
        AppDriver.waitFor(() -> viewer.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(10, 10));
    }

    @Test
    public void anotherUsersPage() throws Exception {
        // auto_accept_friend_invitation lets the add-friend action end in a friendship without bob
        // acting; first_name is what the chat title is later checked against.
        bob.profile.put("first_name", "Bob").put("introduce", "Chip trader").put("auto_accept_friend_invitation", true);
        buzz.post(bob, "Bob's first");
        for (int i = 1; i <= 11; i++) {
            buzz.post(bob, "note " + i);
        }
        // ann and bob are not friends, so her home timeline holds only "Hello all", which
        // repliesOfTheOnlyPost needs.
        buzz.reply(buzz.post(ann, "Hello all"), bob, "Hi Ann");
        ReplyActivity reply = repliesOfTheOnlyPost();
        final ListView replies = (ListView) reply.findViewById(android.R.id.list);
        AppDriver.waitFor(() -> replies.getAdapter().getCount() == 2);
        row(replies, 1).findViewById(R.id.tv_username).performClick();
        TBUserHomePageActivity page = app.next(TBUserHomePageActivity.class);
        final ListView posts = (ListView) page.findViewById(R.id.listView);
        // Row 0 is a profile header carrying bob's introduce text, and the other ten rows are his
        // newest posts, note 11 down to note 2.
        AppDriver.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 11);
        assertEquals("Chip trader", text(row(posts, 0), R.id.tv_description));
        // an older page keeps the newest rows
        AppDriver.scrollToEnd(posts);
        AppDriver.waitFor(() -> posts.getAdapter().getCount() == 13);
        assertEquals("note 11", content(posts, 1));
        // Thirteen rows: the header, notes 11 down to 1, and "Bob's first" last.
        assertEquals("Bob's first", content(posts, 12));
        // Opening bob's page leaves ann as the current user.
        assertEquals(ann.id, TBApplication.getCurrentUser().getUserId());

        shadowOf(page).clickMenuItem(R.id.action_add_friend);
        // DataStore gaining bob is the app-side sign; areFriends confirms it in the stub.
        AppDriver.waitFor(() -> DataStore.getFriend(bob.id) != null);
        assertTrue(app.rest().friends.areFriends(ann.id, bob.id));
        shadowOf(page).clickMenuItem(R.id.action_chat);
        assertTrue(app.next(PersonalChatActivity.class).getSupportActionBar().getTitle().toString().startsWith("Bob"));
        shadowOf(page).clickMenuItem(R.id.action_delete_friend);
        AppDriver.waitFor(page::isFinishing);
        assertTrue(!app.rest().friends.areFriends(ann.id, bob.id));
        // The replies screen is still held, so its row can reopen bob's page, this time through
        // the avatar.
        row(replies, 1).findViewById(R.id.img_avatar).performClick();
        page = app.next(TBUserHomePageActivity.class);
        shadowOf(page).clickMenuItem(R.id.action_block_friend);
        AppDriver.waitFor(page::isFinishing);
        assertTrue(app.rest().friends.blocks.get(ann.id).contains(bob.id));
    }
    @Test
    public void chartSnapshotShared() throws Exception {
        MainActivity home = app.logIn("ann@example.com", "secret1");
        // The quote service is made bindable before the watch list opens from the drawer, and the
        // started services are run before a stock is picked.
        app.bindable(RealtimeQuoteService.class);
        drawer(home, R.id.action_navi_my_watch);
        app.runServices();
        StockRiverActivity stock = app.pick(home, "app", 0);
        shadowOf(stock).clickMenuItem(R.id.action_share_to_buzz);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final AddMessageActivity add = app.next(AddMessageActivity.class);
        // No photo is picked here; the thumbnail comes from the shared chart.
        final ViewGroup thumbnail = (ViewGroup) ((ViewGroup) add.findViewById(R.id.ll_image_container)).getChildAt(0);
        AppDriver.waitFor(() -> thumbnail.getChildAt(1).getVisibility() == View.GONE);
        ((EditText) add.findViewById(R.id.et_content)).setText("AAPL today");
        shadowOf(add).clickMenuItem(R.id.action_send);
        AppDriver.waitFor(add::isFinishing);
        // Nothing was seeded, so the newest post is the only one.
        BuzzRoutes.Post post = buzz.posts.lastEntry().getValue();
        assertEquals("AAPL today", post.content);
        assertEquals(1, post.photos.length());
    }
    @Test
    public void emptyTimelinesShowNoRows() throws Exception {
        MainActivity home = app.logIn("ann@example.com", "secret1");
        final ListView list = buzzList(home, 0);
        // The progress bar is reached through the list's grandparent. Its going GONE marks the
        // load as finished, since a count of 0 would also hold before loading.
        final View progress = ((View) list.getParent().getParent()).findViewById(R.id.pb_loading);
        AppDriver.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());
        final ListView mine = buzzList(home, 1);
        final View mineProgress = ((View) mine.getParent().getParent()).findViewById(R.id.pb_loading);
        AppDriver.waitFor(() -> mineProgress.getVisibility() == View.GONE);
        // With no posts, the my-buzz tab still has its header row, whose count reads 0.
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("0", text(row(mine, 0), R.id.tv_post_num));
    }

    @Test
    public void failedPostCanBeSentAgain() throws Exception {
        MainActivity home = app.logIn("ann@example.com", "secret1");
        // Called only to open the buzz screen, whose menu holds action_post_msg.
        buzzList(home, 0);
        shadowOf(home).clickMenuItem(R.id.action_post_msg);
        final AddMessageActivity add = app.next(AddMessageActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText("   ");
        shadowOf(add).clickMenuItem(R.id.action_send);
        // Whitespace-only text is refused with this toast.
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_content)).setText("Second try");
        int port = Integer.parseInt(app.rest().root().replaceAll(".*:(\\d+)/.*", "$1"));
        app.rest().stop();
        shadowOf(add).clickMenuItem(R.id.action_send);
        // A fixed wait is used because the expected outcome is that nothing changes, which waitFor
        // cannot detect.
        Thread.sleep(1500);
        AppDriver.idle();
        assertTrue(!add.isFinishing() && buzz.posts.isEmpty());
        // Listening on the saved port makes the app's root reachable again; the text is still in
        // place, so the third send posts it.
        app.rest().listen(port);
        shadowOf(add).clickMenuItem(R.id.action_send);
        AppDriver.waitFor(add::isFinishing);
        assertEquals("Second try", buzz.posts.firstEntry().getValue().content);
    }

    @Test
    public void oneVoteEachRepeatsRefused() throws Exception {
        app.rest().friends.befriend(ann.id, bob.id);
        BuzzRoutes.Post poll = buzz.post(bob, "Up or down?");
        poll.contentType = 5;
        MainActivity home = app.logIn("ann@example.com", "secret1");
        final ListView list = buzzList(home, 0);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.iv_bull).performClick();
        AppDriver.waitFor(() -> text(row(list, 0), R.id.tv_bull_num).equals("1"));
        // After bull, the bear vote is refused, so bear stays 0 in the row and in the stub. Buzz
        // is counted apart from bull and bear.
        row(list, 0).findViewById(R.id.iv_bear).performClick();
        row(list, 0).findViewById(R.id.iv_buzz).performClick();
        AppDriver.waitFor(() -> text(row(list, 0), R.id.tv_buzz_num).equals("1"));
        assertEquals("0", text(row(list, 0), R.id.tv_bear_num));
        assertTrue(poll.bear.isEmpty() && poll.bull.contains(ann.id));
        // Once buzzed, a freshly bound row has no click listener on iv_buzz, so a repeat cannot be
        // sent.
        assertTrue(!row(list, 0).findViewById(R.id.iv_buzz).hasOnClickListeners());
    }

    @Test
    public void postDeletedFromItsReplyScreen() throws Exception {
        buzz.post(ann, "Oops");
        MainActivity home = app.logIn("ann@example.com", "secret1");
        final ListView list = buzzList(home, 0);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.tv_content).performClick();
        final ReplyActivity reply = app.next(ReplyActivity.class);
        ListView replies = (ListView) reply.findViewById(android.R.id.list);
        // Row 0 of the reply list is the post itself. Deleting it there finishes the screen with
        // RESULT_OK, and the still-held home list drops to 0 rows.
        row(replies, 0).findViewById(R.id.tv_delete).performClick();
        AppDriver.waitFor(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(buzz.posts.isEmpty());
    }
}
