/*
 * Drives push messages into the app by broadcasting the push service's message action with a JSON
 * body, then checks the notification that results and the screen its tap would open. setUp creates
 * two accounts and signs in as pat, so bob exists on the server with an id that pushes can name as
 * sender or friend. Every push test goes through push(), which clears earlier notifications and
 * log lines first, so only that push's output is counted. opens() and text() then read the
 * notification's content intent and extras. The last test builds raw SMS PDUs by hand and checks
 * that the SMS receiver logs each part.
 */
package com.alvobex.jobs;

import static com.alvobex.jobs.AppDriver.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import com.alvobex.Activity.ChatActivity.GroupChatActivity;
import com.alvobex.Activity.ChatActivity.GuruChatActivity;
import com.alvobex.Activity.ChatActivity.PersonalChatActivity;
import com.alvobex.Activity.CircleActivity;
import com.alvobex.Activity.GroupMemberActivity.ManageInviteActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.MoreActivity;
import com.alvobex.Activity.ReplyActivity;
import com.alvobex.Activity.StockRiverActivity;
import com.alvobex.Activity.TBUserHomePageActivity;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.database.DataStore;
import com.alvobex.model.Circle;
import com.alvobex.model.SNSMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.stubs.RestServerStub;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.market.db.StockDatabase;
import com.market.portfolio.Instrument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Push: the bind, each kind of push to its notification and the screen it opens, mute; SMS. */
@RunWith(AppTestRunner.class)
public class PushJobsTest {
    private AppDriver app;
    private RestServerStub.User bob;
    private MainActivity home;
    /**
     * The application context is used both to send the broadcasts and to fetch the notification
     * manager whose shadow records what was posted.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = ctx.getSystemService(NotificationManager.class);

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Pat's return value is not kept because pat is only the signed-in receiver; bob's server
        // record is kept for its id.
        app.account("pat@example.com", "secret1");
        bob = app.account("bob@example.com", "secret2");
        home = app.logIn("pat@example.com", "secret1");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Delivers a push as the push service does; returns the notification it shows (posted once), or null. */
    private Notification push(String json) {
        // Cancelling first means getAllNotifications below holds only what this push posted, and
        // clearing the log resets the "Has set" count for the same reason.
        manager.cancelAll();
        ShadowLog.clear();
        // setPackage limits delivery to this app's own receiver, which reads the JSON from the
        // push service's message extra.
        ctx.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(ctx.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, json));
        // The receiver's work has to run before the notification manager is read, or every push
        // would look dropped.
        AppDriver.idle();
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The app logs a "Has set" line under TBNotifyUtils for each post. Requiring that count to
        // equal the notifications shown checks that the push was posted once: two posts under the
        // same id would leave one notification but two log lines.
        long posts = ShadowLog.getLogsForTag("TBNotifyUtils").stream().filter(l -> l.msg.startsWith("Has set")).count();
        assertEquals(shown.size(), posts);
        // A null return tells the caller that nothing was posted. Several tests assert this for
        // pushes that must be dropped.
        if (shown.isEmpty()) {
            return null;
        }
        Notification n = shown.get(0);
        // The channel must exist on the manager for the notification to be shown. The exact
        // equality on defaults also means the sound default is not set.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
        return n;
    }

    /** The intent the notification opens, checked to start the given screen. */
    private static Intent opens(Notification n, Class<?> screen) {
        // getSavedIntent unwraps the PendingIntent, so the check compares the target activity's
        // class name, not the intent's action.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null", so an absent title fails the
        // equality check rather than throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void homeScreenBindsPushAndRegistersTheChannel() throws Exception {
        // Polls until the app has received a push token and the server lists that same token among
        // its registered devices.
        AppDriver.waitFor(() -> TBApplication.pushToken != null
                && app.rest().accounts.devices.containsValue(TBApplication.pushToken));
    }

    @Test
    public void chatPushesOpenTheirRooms() throws Exception {
        // ChatType 1 is a private chat, and the sender's id becomes the room extra that opens
        // PersonalChatActivity.
        Notification n = push("{NoticeType:Chat,Chat:{ChatType:1,SenderID:'" + bob.id + "',Msg:'hi pat',MsgType:1}}");
        assertEquals("hi pat", text(n, Notification.EXTRA_TEXT));
        assertEquals(bob.id, opens(n, PersonalChatActivity.class).getStringExtra("TBPush_chat_priveroom"));

        // The nanoTime suffix gives a room no earlier test created. The first group push is
        // therefore dropped, since the room is unknown locally. After findOrCreateGroupRoom, the
        // same kind of push is shown, titled with the room's name.
        String room = "g" + System.nanoTime();
        assertNull(push("{NoticeType:Chat,Chat:{ChatType:2,SenderID:'" + bob.id + "',RoomID:" + room + ",Msg:'all'}}"));
        ChatRoomDao.getInstance(ctx).findOrCreateGroupRoom(room, "Traders");
        n = push("{NoticeType:Chat,Chat:{ChatType:2,SenderID:'" + bob.id + "',RoomID:" + room + ",Msg:'x',MsgType:2}}");
        assertEquals("Traders", text(n, Notification.EXTRA_TITLE));
        // MsgType 2 shows a fixed label in place of the message text "x".
        assertEquals("图片", text(n, Notification.EXTRA_TEXT));
        assertEquals(room, opens(n, GroupChatActivity.class).getStringExtra("TBPush_chat_custroom"));

        // ChatType 3 carries the sender's name parts rather than an id. The title is built with
        // UserInfo.formatName, and the session id goes into two separate extras.
        n = push("{NoticeType:Chat,Chat:{ChatType:3,f_name:Gus,m_name:'',l_name:Lee,SessionID:s1,Msg:'buy'}}");
        assertEquals(UserInfo.formatName("Gus", "", "Lee"), text(n, Notification.EXTRA_TITLE));
        Intent intent = opens(n, GuruChatActivity.class);
        assertEquals("s1", intent.getStringExtra("TBPush_chat_guru"));
        assertEquals("s1", intent.getStringExtra("Session"));
    }

    @Test
    public void priceAlertOpensTheStock() throws Exception {
        // The stock is saved locally with a unique bandId because the push names only that ID. The
        // app must find the instrument to title the notification and to pass it to
        // StockRiverActivity.
        Instrument stock = new Instrument("AAPL", "NASDAQ", "US");
        stock.bandId = "a" + System.nanoTime();
        StockDatabase.getInstance(ctx).save(stock);
        Notification n = push("{NoticeType:PriceAlert,ID:" + stock.bandId + ",TriggerEdge:'150.5'}");
        assertTrue(text(n, Notification.EXTRA_TITLE).endsWith("AAPL"));
        Intent intent = opens(n, StockRiverActivity.class);
        assertEquals("AAPL", ((Instrument) intent.getSerializableExtra("TBPush_PriceAlert")).symbol);
    }

    @Test
    public void orderPushesOpenHomeAndTellTheScreens() throws Exception {
        // Clearing recorded broadcasts lets the checks below see only the intents sent while
        // handling these two order pushes.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Notification n = push("{NoticeType:OpenOrder,O:'42',OS:Submitted,P:'10',TQ:'5',S:AAPL,A:BUY,T:1}");
        assertEquals("42", opens(n, MainActivity.class).getStringExtra("TBPush_circle_application"));
        // For the filled order, the text must include the price field P, here "50".
        n = push("{NoticeType:OpenOrderFilled,O:'42',OS:Filled,P:'50',TQ:'5',FQ:'5',S:AAPL,A:BUY,T:2}");
        assertTrue(text(n, Notification.EXTRA_TEXT).contains("50"));
        assertEquals("42", opens(n, MainActivity.class).getStringExtra("TBPush_circle_application"));
        // Each order push also broadcasts an intent, matched here by its action string alone;
        // "250" and "251" are compared as given.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "250".equals(i.getAction())));
        assertTrue(sent.stream().anyMatch(i -> "251".equals(i.getAction())));
    }

    @Test
    public void mailSignalOpensItsAddress() throws Exception {
        // A MailSignal opens no app screen. Its Content becomes the data of an ACTION_VIEW intent.
        Notification n = push("{NoticeType:MailSignal,Content:'http://127.0.0.1/mail/7'}");
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/mail/7", intent.getDataString());
    }

    @Test
    public void noticeEventsOpenTheirScreens() throws Exception {
        // The shared JSON tail: message 9 from bob in circle 7. Each loop pass prefixes a
        // different Event number.
        String data = ",MsgData:{msgId:9,identity:'" + bob.id + "',userName:Bob,circleID:7}}";
        // An event from an identity the app does not know is dropped. A nanoTime suffix makes sure
        // no such user exists.
        assertNull(push("{Event:10001,MsgData:{msgId:9,identity:'u" + System.nanoTime() + "'}}"));
        // The store instance is set up before the static insertFriend. Inserting bob lets the
        // events below resolve him as a friend.
        DataStore.getInstance(ctx);
        DataStore.insertFriend(new UserInfo(bob.id, "Bob", null));
        // Each row holds an event number, the screen its tap must open, and the extra key that
        // carries the payload.
        Object[][] events = {{10001, ReplyActivity.class, "TBPush_msg"}, {20003, TBUserHomePageActivity.class, "TBPush_friend"},
                {30001, ManageInviteActivity.class, "TBPush_circle_application"}, {30005, CircleActivity.class, "TBPush_circle_main"},
                {30006, MainActivity.class, "TBPush_circle_invitation"}, {50002, TBUserHomePageActivity.class, "TBPush_friend"}};
        for (Object[] event : events) {
            Notification n = push("{Event:" + event[0] + data);
            Object extra = opens(n, (Class<?>) event[1]).getSerializableExtra((String) event[2]);
            // The payload type decides the check. A message must carry id 9 and a circle id 7;
            // anything else must be bob as a user, with his name in the text.
            if (extra instanceof SNSMessage) {
                assertEquals(9, ((SNSMessage) extra).messageId);
            } else if (extra instanceof Circle) {
                assertEquals(7, ((Circle) extra).id);
            } else {
                assertEquals(bob.id, ((UserInfo) extra).getUserId());
                assertTrue(text(n, Notification.EXTRA_TEXT).contains("Bob"));
            }
        }
        // Event 40001 with the same data posts nothing.
        assertNull(push("{Event:40001" + data));
    }

    @Test
    public void muteSilencesPushes() throws Exception {
        // Mute is switched on from the More screen opened through the drawer. After that, even a
        // mail push that would otherwise show gives null.
        drawer(home, R.id.action_navi_my_setting);
        ((Switch) app.next(MoreActivity.class).findViewById(R.id.switch_mute)).performClick();
        assertNull(push("{NoticeType:MailSignal,Content:'http://127.0.0.1/mail/8'}"));
    }

    /**
     * Builds a raw SMS PDU: header bytes, the sender's digits, a fixed byte block, then the text
     * as UTF-16BE preceded by its byte count. Digits are padded with F to an even count, and each
     * pair is written with its two characters swapped. For example, "5551234" becomes "5551234F"
     * and then bytes 0x55, 0x15, 0x32, 0xF4. "first part " is 11 characters, so its length byte is
     * 22.
     */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(8);
        out.write(new byte[] {0x42, 0x10, 0x20, 0x21, 0x43, 0x65, 0}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void smsPartsAreLogged() throws Exception {
        ShadowLog.clear();
        Bundle extras = new Bundle();
        // Two parts from the same sender arrive in one broadcast under "pdus". The receiver must
        // log each one under its own tag, in order, with the sender's number in the first.
        extras.putSerializable("pdus", new Object[] {pdu("5551234", "first part "), pdu("5551234", "second part")});
        ctx.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(ctx.getPackageName()).putExtras(extras));
        AppDriver.idle();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(ctx.getPackageName() + ".SMS_Receiver");
        assertEquals(2, logged.size());
        assertTrue(logged.get(0).msg.contains("5551234") && logged.get(0).msg.contains("first part"));
        assertTrue(logged.get(1).msg.contains("second part"));
    }
}
