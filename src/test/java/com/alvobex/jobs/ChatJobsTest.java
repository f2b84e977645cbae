/*
 * Tests chat end to end, with ann acting through the app's screens. Other users act as Peer
 * objects that make HTTP calls to the chat service's REST API at chat_server_url, and the test
 * then checks the ChatServerStub's maps. logIn befriends the peers, logs ann in, brings the
 * network up and waits until ann is online and the peers are in DataStore. row, unread and tap
 * find and click chat-list rows by title, while shown reads the cursor behind a chat screen's
 * list. send, enter and picture fill in message text, dialog text and picked images, and tearDown
 * closes the screens and the chat connection before stopping the driver.
 */
package com.alvobex.jobs;

import static com.alvobex.jobs.AppDriver.answerPick;
import static com.alvobex.jobs.AppDriver.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvobex.Activity.ChatActivity.GroupChatActivity;
import com.alvobex.Activity.ChatActivity.GuruChatActivity;
import com.alvobex.Activity.ChatActivity.ManageChatRoomActivity;
import com.alvobex.Activity.ChatActivity.PersonalChatActivity;
import com.alvobex.Activity.CreateGroupChatActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.database.DataStore;
import com.alvobex.network.ChatConnectionPool;
import com.alvobex.stubs.ChatServerStub;
import com.alvobex.stubs.RestServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Chat, and the chat connection started on a network change: Ann in the app, the other users over the chat service's REST calls. */
@RunWith(AppTestRunner.class)
public class ChatJobsTest {
    /**
     * Built anew for each test; gives the stubs, accounts and screen hand-offs.
     */
    private AppDriver app;
    private ChatServerStub chat;
    private RestServerStub.User ann;
    /**
     * Set by logIn and used by row and tap, so tests call logIn before either.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The chat stub whose online, rooms, unread, keys, sessions and down state the tests read
        // or change.
        chat = app.standIns.chat;
        ann = app.account("ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        try {
            // The screens close and, as the app's logout does, the chat connection ends with its key
            app.finishAll();
            ChatConnectionPool.getDataArray();
            ChatConnectionPool.clearData();
        } finally {
            // In finally so the driver stops even if closing screens or the connection throws.
            app.stop();
        }
    }

    /** Another user, acting through the chat service's REST calls as a second device would. */
    private final class Peer {
        final RestServerStub.User user;
        final String token;

        Peer(String email) throws Exception {
            user = app.account(email, "secret1");
            // The access token is sent in the Authorization header as "token <value>", so every
            // call acts as this user.
            token = app.rest().issueTokens(user).getString("access_token");
        }

        String call(String method, String path, String form) throws Exception {
            // Joins chat_server_url, "/api/" and the path.
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                    .getString(R.string.chat_server_url) + "/api/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "token " + token);
            if (form != null) {
                c.setDoOutput(true);
                // The form is written as the raw body, so callers must URL-encode it, as "Hi+Ann"
                // does.
                c.getOutputStream().write(form.getBytes("UTF-8"));
            }
            // The \A delimiter makes next() return the whole body as one token. An empty body
            // throws NoSuchElementException, and an error status makes getInputStream throw
            // IOException.
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        }

        /** A new room of this user's with the given users invited; its id. */
        String room(String title, RestServerStub.User... invited) throws Exception {
            // The room id comes from "_id" in the JSON reply; each invited user then costs one
            // more POST.
            String id = new JSONObject(call("POST", "rooms", "title=" + title)).getString("_id");
            for (RestServerStub.User user : invited) {
                call("POST", "rooms/" + id + "/invitations", "users=" + user.id);
            }
            return id;
        }
    }

    /** Ann logs in with these users as friends, the network comes up, and her contacts load. */
    private void logIn(Peer... friends) throws Exception {
        for (Peer friend : friends) {
            // Friendships are made in the stub before login, so the contact list loads them.
            app.rest().friends.befriend(ann.id, friend.user.id);
        }
        home = app.logIn("ann@example.com", "secret1");
        // networkUp starts the chat connection, and the wait on online confirms it before any step
        // that needs live messages.
        app.networkUp();
        AppDriver.waitFor(() -> chat.online.contains(ann.id));
        // Opening contacts loads the friends, and each one is then waited for in DataStore.
        drawer(home, R.id.action_navi_social_contact);
        for (Peer friend : friends) {
            AppDriver.waitFor(() -> DataStore.getFriend(friend.user.id) != null);
        }
    }

    /** The row of the chat list with this title, bound afresh; its position in its tag. */
    private View row(String title) {
        // Binds each row fresh and compares its trimmed title. The position is kept as a tag under
        // the tv_room_title id for tap. A null result lets waits test that a row is gone.
        ListView list = (ListView) home.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.tv_room_title)).getText().toString().trim())) {
                row.setTag(R.id.tv_room_title, i);
                return row;
            }
        }
        return null;
    }

    private String unread(String title) {
        // Throws NullPointerException when no row has the title, so callers use it only once the
        // row is known to exist.
        return ((Button) row(title).findViewById(R.id.btn_unread)).getText().toString();
    }

    /**
     * Passes the position that row stored in its tag; the id given is always 0.
     */
    private void tap(View row) {
        ((ListView) home.findViewById(R.id.listView)).performItemClick(row, (Integer) row.getTag(R.id.tv_room_title), 0);
    }

    /** The messages a chat screen lists: words, or words#photo for a photo. */
    private static List<String> shown(Activity screen) {
        // Walks the adapter's cursor from its first row. An absent adapter or cursor gives an
        // empty list.
        List<String> words = new ArrayList<>();
        CursorAdapter adapter = (CursorAdapter) ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
        Cursor cursor = adapter == null ? null : adapter.getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Category 1 marks a photo, whose photo_url follows "#"; words "photo" with url u
                // read "photo#u".
                String photo = cursor.getInt(cursor.getColumnIndex("category")) == 1 ? "#" + cursor.getString(cursor.getColumnIndex("photo_url")) : "";
                words.add(cursor.getString(cursor.getColumnIndex("words")) + photo);
            } while (cursor.moveToNext());
        }
        return words;
    }

    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        // Clicks btn_send directly, with no wait for the message to be stored or sent.
        screen.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Fills et_string in the latest dialog and presses btn_done; the dialog is returned so a
     * caller can wait for it to close.
     */
    private static Dialog enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_string)).setText(text);
        dialog.findViewById(R.id.btn_done).performClick();
        return dialog;
    }

    private static Uri picture(Activity screen) {
        // nanoTime gives each call its own content Uri.
        Uri picture = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // Registers three bytes on the screen's shadow resolver, so reading the picked image finds
        // content.
        Shadows.shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        return picture;
    }

    @Test
    public void chatListShowsUnreadCountsAndAnswersInvitations() throws Exception {
        Peer bob = new Peer("bob@example.com");
        logIn();
        String trip = bob.room("Trip", ann), lunch = bob.room("Lunch", ann);
        drawer(home, R.id.action_navi_social_chat);
        AppDriver.waitFor(() -> row("Trip") != null && row("Lunch") != null);
        // an invitation that arrives while the list is shown adds its row
        bob.room("Later", ann);
        AppDriver.waitFor(() -> row("Later") != null);
        // iv_block declines the Lunch invitation; the end of the test checks that the stub's
        // invitations for it are empty.
        row("Lunch").findViewById(R.id.iv_block).performClick();
        AppDriver.waitFor(() -> row("Lunch") == null);
        // iv_comfirm accepts Trip and opens its room.
        row("Trip").findViewById(R.id.iv_comfirm).performClick();
        GroupChatActivity room = app.next(GroupChatActivity.class);
        // leaving the room tells the server, on a thread of its own, that its messages are read
        bob.call("POST", "rooms/" + trip + "/messages", "body=zero");
        app.back(room);
        // The unread key joins ann's id, "rooms" and the room id with "|".
        AppDriver.waitFor(() -> !chat.unread.containsKey(ann.id + "|rooms|" + trip));
        bob.call("POST", "rooms/" + trip + "/messages", "body=one");
        bob.call("POST", "rooms/" + trip + "/messages", "body=two");
        // the list reloads its counts when reopened, as a user does until both show
        long[] reopen = {0};
        AppDriver.waitFor(() -> {
            if (System.currentTimeMillis() > reopen[0]) {
                drawer(home, R.id.action_navi_social_chat);
                reopen[0] = System.currentTimeMillis() + 3000;
            }
            // Only "one" and "two" count, since "zero" was marked read on leaving.
            return "2".equals(unread("Trip"));
        });
        // An accepted room's row no longer offers the confirm button.
        assertEquals(View.GONE, row("Trip").findViewById(R.id.iv_comfirm).getVisibility());
        assertTrue(chat.rooms.get(trip).users.contains(ann.id));
        assertTrue(chat.rooms.get(lunch).invitations.isEmpty());
    }

    @Test
    public void personalChatBothWays() throws Exception {
        Peer bob = new Peer("bob@example.com");
        logIn(bob);
        bob.call("POST", "private/" + ann.id + "/messages", "body=Hi+Ann");
        drawer(home, R.id.action_navi_social_chat);
        // A private chat's row is titled by the peer's name, "bob" here.
        AppDriver.waitFor(() -> row("bob") != null && "1".equals(unread("bob")));
        assertEquals("Hi Ann", ((TextView) row("bob").findViewById(R.id.tv_room_lastmsg)).getText().toString());
        tap(row("bob"));
        PersonalChatActivity screen = app.next(PersonalChatActivity.class);
        AppDriver.waitFor(() -> shown(screen).contains("Hi Ann"));

        send(screen, "Hello Bob");
        // The sent message is checked from bob's side through the REST API.
        AppDriver.waitFor(() -> bob.call("GET", "private/" + ann.id + "/messages", null).contains("Hello Bob"));
        bob.call("POST", "private/" + ann.id + "/messages", "body=Live+one");
        AppDriver.waitFor(() -> shown(screen).contains("Live one"));

        screen.findViewById(R.id.btn_more).performClick();
        // btn_more starts the picker and answerPick returns the registered Uri. The wait then
        // checks that the message bob can read carries an "img" value beginning with "img".
        answerPick(screen, new Intent().setData(picture(screen)));
        AppDriver.waitFor(() -> bob.call("GET", "private/" + ann.id + "/messages", null).contains("\"img\":\"img"));
        String photo = app.rest().storeImage(new byte[] {1, 2, 3});
        // category=1 marks a photo, so shown lists it as "photo#" followed by the stored path.
        bob.call("POST", "private/" + ann.id + "/messages", "body=photo&category=1&img=" + photo);
        AppDriver.waitFor(() -> shown(screen).contains("photo#" + photo));

        ((EditText) screen.findViewById(R.id.et_content)).setText("half a thought");
        app.back(screen);
        tap(row("bob"));
        // Text left unsent in the box is still there when the chat with bob is reopened.
        assertEquals("half a thought", ((EditText) app.next(PersonalChatActivity.class).findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void groupChatCreatedTalkedInAndManaged() throws Exception {
        Peer bob = new Peer("bob@example.com"), cid = new Peer("cid@example.com");
        logIn(bob, cid);
        drawer(home, R.id.action_navi_social_chat);
        Shadows.shadowOf(home).clickMenuItem(R.id.action_new_group);
        CreateGroupChatActivity create = app.next(CreateGroupChatActivity.class);
        ListView friends = (ListView) create.findViewById(R.id.listView);
        for (int i = 0; i < 2; i++) {
            // Ticks the first two friends, which are bob and cid in whatever order the list holds
            // them.
            friends.getAdapter().getView(i, null, friends).findViewById(R.id.cb_choosefreind).performClick();
        }
        Shadows.shadowOf(create).clickMenuItem(R.id.action_done);
        enter("Trip");
        GroupChatActivity room = app.next(GroupChatActivity.class);
        // The stub's only room, since this test creates just one.
        String trip = chat.rooms.keySet().iterator().next();
        AppDriver.waitFor(() -> chat.rooms.get(trip).invitations.size() == 2);
        // Both invitations must be accepted for the members grid to count three: ann and the two
        // peers.
        bob.call("POST", "invitations/" + trip + "/accept", "");
        cid.call("POST", "invitations/" + trip + "/accept", "");
        send(room, "hi all");
        AppDriver.waitFor(() -> bob.call("GET", "rooms/" + trip + "/messages", null).contains("hi all"));
        bob.call("POST", "rooms/" + trip + "/messages", "body=hey");
        AppDriver.waitFor(() -> shown(room).contains("hey"));

        Shadows.shadowOf(room).clickMenuItem(R.id.action_more);
        ManageChatRoomActivity manage = app.next(ManageChatRoomActivity.class);
        GridView members = (GridView) manage.findViewById(R.id.gridView);
        AppDriver.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
        manage.findViewById(R.id.name).performClick();
        Dialog rename = enter("Beach");
        // Waits for the rename dialog to close and the new name to show.
        AppDriver.waitFor(() -> !rename.isShowing() && "Beach".equals(((TextView) manage.findViewById(R.id.name)).getText().toString()));

        manage.findViewById(R.id.avatar).performClick();
        // The first answer is the picked image and the second is the crop result, whose
        // EXTRA_OUTPUT points at a cached file holding three bytes.
        answerPick(manage, new Intent().setData(picture(manage)));
        File cropped = new File(manage.getCacheDir(), "cropped");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[] {1, 2, 3});
        }
        answerPick(manage, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));
        // The room icon stored in the stub ends in "-small.png" once the upload completes.
        AppDriver.waitFor(() -> chat.rooms.get(trip).icon != null && chat.rooms.get(trip).icon.endsWith("-small.png"));

        // btn_kick shows kick buttons on the members, and the loop clicks the one whose trimmed
        // name is "cid".
        manage.findViewById(R.id.btn_kick).performClick();
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            View member = members.getAdapter().getView(i, null, members);
            if ("cid".equals(((TextView) member.findViewById(R.id.name)).getText().toString().trim())) {
                member.findViewById(R.id.kick).performClick();
            }
        }
        // Two members remain: ann and bob.
        AppDriver.waitFor(() -> members.getAdapter().getCount() == 2);
        assertFalse(chat.rooms.get(trip).users.contains(cid.user.id));

        // ann created the room, so confirming this button disbands it and closes both screens.
        manage.findViewById(R.id.btn_disband).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> manage.isFinishing() && room.isFinishing());
        assertFalse(chat.rooms.containsKey(trip));
    }

    @Test
    public void guruChatOpensFromNotification() throws Exception {
        Peer bob = new Peer("bob@example.com");
        // is_guru is set on ann's profile before login.
        ann.profile.put("is_guru", true);
        logIn();
        bob.call("POST", "guru/" + ann.id + "/messages", "body=What+to+buy");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor(() -> !Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
        // Sending the notification's content intent is what opens the guru chat.
        Shadows.shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        GuruChatActivity screen = app.next(GuruChatActivity.class);
        AppDriver.waitFor(() -> shown(screen).contains("What to buy"));
        assertEquals("bob", screen.getTitle().toString().trim());
        // The only session, made by bob's message; later calls address it by session id instead of
        // ann's id.
        String session = chat.sessions.keySet().iterator().next();
        send(screen, "Buy low");
        AppDriver.waitFor(() -> bob.call("GET", "guru/" + session + "/messages", null).contains("Buy low"));
        bob.call("POST", "guru/" + session + "/messages", "body=Thanks");
        AppDriver.waitFor(() -> shown(screen).contains("Thanks"));
        screen.findViewById(R.id.btn_more).performClick();
        answerPick(screen, new Intent().setData(picture(screen)));
        AppDriver.waitFor(() -> bob.call("GET", "guru/" + session + "/messages", null).contains("\"img\":\"img"));
    }

    @Test
    public void networkUpStartsChatAndAnExpiredKeyIsRenewed() throws Exception {
        logIn();
        // The key count is taken before expiry; a larger count afterwards, with ann online again,
        // shows a new key was issued.
        int keys = chat.keys.size();
        chat.expireKeys();
        AppDriver.waitFor(() -> chat.online.contains(ann.id) && chat.keys.size() > keys);
    }

    @Test
    public void leftAndDisbandedRoomsClose() throws Exception {
        Peer bob = new Peer("bob@example.com");
        logIn();
        String trip = bob.room("Trip", ann), desk = bob.room("Desk", ann);
        drawer(home, R.id.action_navi_social_chat);
        AppDriver.waitFor(() -> row("Trip") != null && row("Desk") != null);
        row("Trip").findViewById(R.id.iv_comfirm).performClick();
        GroupChatActivity room = app.next(GroupChatActivity.class);
        Shadows.shadowOf(room).clickMenuItem(R.id.action_more);
        ManageChatRoomActivity manage = app.next(ManageChatRoomActivity.class);
        // For a room ann did not create, the button reads chat_room_quit, so pressing it leaves
        // the room.
        assertEquals(manage.getString(R.string.chat_room_quit), ((Button) manage.findViewById(R.id.btn_disband)).getText().toString());
        manage.findViewById(R.id.btn_disband).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> manage.isFinishing() && room.isFinishing());
        // ann is gone from Trip's users, but the room itself remains.
        assertFalse(chat.rooms.get(trip).users.contains(ann.id));

        drawer(home, R.id.action_navi_social_chat);
        AppDriver.waitFor(() -> row("Trip") == null && row("Desk") != null);
        row("Desk").findViewById(R.id.iv_comfirm).performClick();
        // ann joins Desk and goes back, so the later tap enters a room she belongs to.
        app.back(app.next(GroupChatActivity.class));
        // bob disbands Desk while ann is away; opening it afterwards shows chat_room_not_exist.
        bob.call("POST", "rooms/" + desk + "/disband", "");
        tap(row("Desk"));
        GroupChatActivity gone = app.next(GroupChatActivity.class);
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gone.getString(R.string.chat_room_not_exist), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes the screen, and idle lets that finish run before the
        // check.
        AppDriver.idle();
        assertTrue(gone.isFinishing());
    }

    @Test
    public void aFailedMessageIsResent() throws Exception {
        Peer bob = new Peer("bob@example.com");
        logIn(bob);
        bob.call("POST", "private/" + ann.id + "/messages", "body=Hi+Ann");
        drawer(home, R.id.action_navi_social_chat);
        AppDriver.waitFor(() -> row("bob") != null);
        tap(row("bob"));
        PersonalChatActivity screen = app.next(PersonalChatActivity.class);
        AppDriver.waitFor(() -> shown(screen).contains("Hi Ann"));
        // With down set, the stub fails sends, and the last row's time field then shows send_fail.
        chat.down = true;
        send(screen, "Still there?");
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        AppDriver.waitFor(() -> screen.getString(R.string.send_fail).equals(((TextView) list.getAdapter()
                .getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_mine_time)).getText().toString()));
        chat.down = false;
        // A long press on ann's own bubble opens a list; clicking the item at index 1 resends, as
        // bob's view of the messages confirms.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.ll_mine).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.waitFor(() -> bob.call("GET", "private/" + ann.id + "/messages", null).contains("Still there?"));
    }
}
