package com.alvobex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.model.Circle;
import com.alvobex.model.IMMessage;
import com.alvobex.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The tables DatabaseHelper creates keep what DataStore, CircleDao and ChatRoomDao write.
 */
@RunWith(AppTestRunner.class)
public class LocalStoreTest {

    @Test
    public void friendCircleAndChatMessageRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        TBApplication.setCurrentUser(new UserInfo("me", "Me", null));

        DataStore.getInstance(context);
        DataStore.insertFriend(new UserInfo("u7", "Ann Lee", "a/ann.png"));
        UserInfo friend = DataStore.getFriend("u7");
        assertNotNull(friend);
        assertEquals("Ann Lee", friend.fullName);
        assertEquals("a/ann.png", friend.personalUrl);

        Circle circle = new Circle(42L);
        circle.name = "Value investors";
        circle.desc = "Long holds";
        circle.status = 1;
        circle.memberNum = 3;
        CircleDao.getInstance3(context).saveCircle(circle);
        assertEquals(1, CircleDao.countCirclesByStatus(1));
        Cursor circles = CircleDao.getCirclesByStatus(1);
        assertTrue(circles.moveToFirst());
        Circle stored = new Circle(circles);
        circles.close();
        assertEquals(42L, stored.id);
        assertEquals("Value investors", stored.name);
        assertEquals("Long holds", stored.desc);
        assertEquals(3, stored.memberNum);

        ChatRoomDao rooms = ChatRoomDao.getInstance2(context);
        GroupRoom room = rooms.findOrCreateGroupRoom("g1", "Traders");
        assertNotNull(room);
        rooms.createMessage(room, "hello");
        Cursor messages = rooms.getRecentMessages(room);
        assertNotNull(messages);
        assertTrue(messages.moveToLast());
        IMMessage message = new IMMessage(messages);
        messages.close();
        assertEquals("hello", message.words);
        assertEquals("me", message.userId);
        assertTrue(rooms.hasChatRoom("g1"));
    }
}
