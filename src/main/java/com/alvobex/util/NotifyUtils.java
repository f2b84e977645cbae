/*
 * Builds and posts system notifications for pushed chat messages, social and circle events, price
 * alerts, order status changes and URLs. Each public method picks a target activity, fills the
 * extras that activity reads, formats a localized title and text, then calls showNotification.
 * showNotification wraps the intent in a PendingIntent and posts it. Everything goes through the
 * static TBApplication.appContext, so it must be set before any call. IDs are fixed per category,
 * so a new notification replaces the previous one in its category. Orders are the exception,
 * because their ID adds the order number.
 */
package com.alvobex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.market.portfolio.Instrument;
import com.alvobex.trade.exchange.IBExchange;
import com.alvobex.Activity.ChatActivity.GroupChatActivity;
import com.alvobex.Activity.ChatActivity.GuruChatActivity;
import com.alvobex.Activity.ChatActivity.PersonalChatActivity;
import com.alvobex.Activity.CircleActivity;
import com.alvobex.Activity.GroupMemberActivity.ManageInviteActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.ReplyActivity;
import com.alvobex.Activity.StockRiverActivity;
import com.alvobex.Activity.TBUserHomePageActivity;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.database.DataStore;
import com.alvobex.model.Circle;
import com.alvobex.model.SNSMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.push2.ChatPush;
import com.alvobex.push2.NoticePush;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

public final class NotifyUtils {
    /**
     * Each ID names the notification for replacement and also serves as the PendingIntent request
     * code, so categories do not overwrite each other's intents.
     */
    public static int defaultNotificationId = 13034763;
    private static int priceAlertNotificationId = 13034764;
    private static int chatNotificationId = 13034765;
    private static int friendNotificationId = 13034766;
    private static int circleNotificationId = 13034767;
    /**
     * Base value added to the numeric order ID: order "42" posts under 23034810.
     */
    private static int orderNotificationId = 23034768;
    private static int mailNotificationId = 33034768;

    // Chat types: 1 = personal, 2 = group, otherwise guru.
    public static void notifyMessage(ChatPush chatPush) {
        // A group message whose roomId equals TBApplication.simSerial posts nothing. Otherwise the
        // title comes from the group room, which findOrCreateGroupRoom supplies even when the room
        // is not stored yet.
        if (chatPush.chatType == 2) {
            if (TBApplication.simSerial != null && chatPush.roomId.equals(TBApplication.simSerial))
                Logger2.debug("TBNotifyUtils", "Receive puhs chat msg but room has open");
            else {
                showChatNotification(ChatRoomDao.getInstance(TBApplication.appContext).findOrCreateGroupRoom(chatPush.roomId, null).title, chatPush.message, chatPush.roomId, 2);
            }
        } else if (chatPush.chatType == 1) {
            // Because && binds tighter than ||, either check alone suppresses the message: the
            // sender is the current user, or the sender matches simSerial.
            if (TBApplication.getCurrentUser() != null && TBApplication.getCurrentUser().getUserId().equals(chatPush.senderId) || TBApplication.simSerial != null && chatPush.senderId.equals(TBApplication.simSerial))
                Logger2.debug("TBNotifyUtils", "Receive push chat msg but room has open");
            else {
                DataStore.getInstance(TBApplication.appContext);
                UserInfo friend = DataStore.getFriend(chatPush.senderId);
                // A known friend is shown by full name, but only when a user room is found or
                // created for them. An unknown sender is shown by the raw sender ID.
                if (friend != null) {
                    if (ChatRoomDao.getInstance(TBApplication.appContext).findOrCreateUserRoom(friend) != null)
                        showChatNotification(friend.fullName, chatPush.message, chatPush.senderId, 1);
                } else
                    showChatNotification(chatPush.senderId, chatPush.message, chatPush.senderId, 1);
            }
        } else {
            // Guru chats use the same simSerial check as groups. The sender ID becomes the title
            // and roomId is the target.
            if (TBApplication.simSerial != null && chatPush.roomId.equals(TBApplication.simSerial))
                Logger2.debug("TBNotifyUtils", "Receive puhs chat msg but room has open");
            else
                showChatNotification(chatPush.senderId, chatPush.message, chatPush.roomId, 3);
        }
    }

    /**
     * The chat type picks both the activity and the extra key that carries the room ID. All chats
     * share chatNotificationId, so a message from any room replaces the previous chat
     * notification.
     */
    public static void showChatNotification(String title, String content, String roomId, int chatType) {
        Intent intent = null;
        if (chatType == 2)
            intent = new Intent(TBApplication.appContext, GroupChatActivity.class);
        else if (chatType == 1)
            intent = new Intent(TBApplication.appContext, PersonalChatActivity.class);
        else
            intent = new Intent(TBApplication.appContext, GuruChatActivity.class);

        if (chatType == 2)
            intent.putExtra("TBPush_chat_custroom", roomId);
        else if (chatType == 1)
            intent.putExtra("TBPush_chat_priveroom", roomId);
        else {
            // Guru chats carry the room ID under two keys.
            intent.putExtra("TBPush_chat_guru", roomId);
            intent.putExtra("Session", roomId);
        }
        // If the chat activity is already in the task, CLEAR_TOP removes the activities above it
        // rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(intent, title, content, chatNotificationId);
    }

    public static void notifyPushEvent(NoticePush push) {
        String content = null;
        // An unlisted event code posts nothing, and content stays null until a branch sets it.
        switch (push.getEvent()) {
            // new reply, new buzz, buzz reply
            case 10001:
            case 10002:
            case 10003: {
                Intent intent = new Intent(TBApplication.appContext, ReplyActivity.class);
                SNSMessage msg = new SNSMessage();
                msg.messageId = push.getMsgId();
                DataStore.getInstance(TBApplication.appContext);
                msg.author = DataStore.getFriend(push.getIdentity());
                // A reply or buzz from someone not in the friend store posts nothing: break leaves
                // the switch and the method ends.
                if (msg.author == null) {
                    Logger2.info("TBNotifyUtils", "get msg push but user is not friend");
                    break;
                }
                // The message sent to ReplyActivity holds only its ID and author.
                intent.putExtra("TBPush_msg", msg);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                String appName = getAppLabel(TBApplication.appContext);
                int eventCode = push.getEvent();
                String userName = msg.author.fullName;

                switch (eventCode) {
                    case 10001:
                        content = String.format(TBApplication.appContext.getString(R.string.event_post_new_reply), userName);
                        break;
                    case 10002:
                        content = String.format(TBApplication.appContext.getString(R.string.event_post_new_buzz), userName);
                        break;
                    case 10003:
                        content = String.format(TBApplication.appContext.getString(R.string.event_post_buzz_reply), userName);
                        break;
                    default:
                        break;
                }
                // Shares chatNotificationId with chat messages, so reply and buzz events and chats
                // replace each other.
                showNotification(intent, appName, content, chatNotificationId);
                return;
            }
            // become friend, accepted friend invitation, friend invitation received
            case 20001:
            case 20002:
            case 20003: {
                Intent intent = new Intent(TBApplication.appContext, TBUserHomePageActivity.class);
                DataStore.getInstance(TBApplication.appContext);
                UserInfo friend = DataStore.getFriend(push.getIdentity());
                // A sender not yet stored gets a minimal UserInfo built from the push identity and
                // name, so the intent still carries a user.
                if (friend == null) {
                    friend = new UserInfo(push.getIdentity(), push.getUserName(), null);
                }
                intent.putExtra("TBPush_friend", friend);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                String appName = getAppLabel(TBApplication.appContext);
                int eventCode = push.getEvent();
                String userName = push.getUserName();
                switch (eventCode) {
                    case 20001:
                        content = String.format(TBApplication.appContext.getString(R.string.event_become_friend), userName);
                        break;
                    case 20002:
                        content = String.format(TBApplication.appContext.getString(R.string.event_accept_friend_invitation), userName);
                        break;
                    case 20003:
                        content = String.format(TBApplication.appContext.getString(R.string.event_from_friend_invitation), userName);
                        break;
                    default:
                        break;
                }

                showNotification(intent, appName, content, friendNotificationId);
                break;
            }
            // circle events: application, joined, invitation, application accepted
            case 30001:
            case 30005:
            case 30006:
            case 30007: {
                // The circle holds only its ID, and the event chooses the activity and extra key:
                // 30006 opens MainActivity with TBPush_circle_invitation.
                Circle circle = new Circle(push.getCircleId());
                Intent intent;
                switch (push.getEvent()) {
                    case 30001:
                        intent = new Intent(TBApplication.appContext, ManageInviteActivity.class);
                        intent.putExtra("TBPush_circle_application", circle);
                        break;
                    case 30005:
                    case 30007:
                        intent = new Intent(TBApplication.appContext, CircleActivity.class);
                        intent.putExtra("TBPush_circle_main", circle);
                        break;
                    case 30006:
                        intent = new Intent(TBApplication.appContext, MainActivity.class);
                        intent.putExtra("TBPush_circle_invitation", circle);
                        break;
                    default:
                        intent = null;
                        break;
                }
                if (intent == null) {
                    Logger2.info("TBNotifyUtils", "unknown circle event code: " + push.getEvent());
                    return;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                String appName = getAppLabel(TBApplication.appContext);
                int eventCode = push.getEvent();
                String userName = push.getUserName();
                switch (eventCode) {
                    case 30001:
                        content = String.format(TBApplication.appContext.getString(R.string.event_application_circle), userName);
                        break;
                    case 30005:
                        content = String.format(TBApplication.appContext.getString(R.string.event_has_joined_circle), userName);
                        break;
                    case 30006:
                        // The invitation text is used as is, with no user name formatted in.
                        content = TBApplication.appContext.getString(R.string.event_from_circle_invitation);
                        break;
                    case 30007:
                        content = String.format(TBApplication.appContext.getString(R.string.event_circle_applicaiton_has_accept), userName);
                        break;
                    default:
                        break;
                }
                showNotification(intent, appName, content, circleNotificationId);
                break;
            }
            // added through an invite code, as friend or to a circle
            case 50001:
            case 50002: {
                // Invite-code events always build a fresh UserInfo instead of reading the friend
                // store. They share friendNotificationId with friend events.
                Intent intent = new Intent(TBApplication.appContext, TBUserHomePageActivity.class);
                intent.putExtra("TBPush_friend", new UserInfo(push.getIdentity(), push.getUserName(), null));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                String appName = getAppLabel(TBApplication.appContext);
                int eventCode = push.getEvent();
                String userName = push.getUserName();
                switch (eventCode) {
                    case 50001:
                        content = String.format(TBApplication.appContext.getString(R.string.event_invitecode_friend), userName);
                        break;
                    case 50002:
                        content = String.format(TBApplication.appContext.getString(R.string.event_invitecode_circle), userName);
                        break;
                    default:
                        break;
                }
                showNotification(intent, appName, content, friendNotificationId);
                return;
            }
            default:
                break;
        }
    }

    /**
     * The title is the price-alert prefix followed by the symbol. currentQuote is appended with
     * Java's default double formatting, so 12 shows as 12.0.
     */
    public static void notifyPriceAlert(Instrument instrument, double currentQuote) {
        Intent intent = new Intent(TBApplication.appContext, StockRiverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TBPush_PriceAlert", instrument);
        showNotification(intent, TBApplication.appContext.getString(R.string.priceAlert_title)
                + instrument.symbol,
                "pirce: " + currentQuote + TBApplication.appContext.getString(R.string.has_reached),
                priceAlertNotificationId);
    }

    public static void notifyOrderStatus(String orderId, boolean isBuy, String status, String ticker, String totalPrice, String volume) {
        // A non-numeric or out-of-int-range order ID leaves this at 0, so "A12" posts under the
        // bare base ID 23034768.
        int orderIdInt = 0;
        try{
            orderIdInt = Integer.valueOf(orderId);
        }catch (NumberFormatException e){
        }
        Context context = TBApplication.appContext;
        // The text reads: order label, buy or sell, ticker, then volume and unit, each part
        // followed by a space.
        String content = context.getString(R.string.title_order) + " ";
        content += (isBuy ? context.getString(R.string.title_buy) : context.getString(R.string.title_sell)) + " " + ticker + " ";
        content += volume + context.getString(R.string.title_order_unit) + " ";
        // The total price appears only for the Filled status, in any letter case.
        if(status.equalsIgnoreCase("Filled")) {
            content += context.getString(R.string.title_total) + " " + totalPrice + context.getString(R.string.title_price_unit) + " ";
        }

        String title = IBExchange.getStatusLabel(context, status);

        Intent intent = new Intent(TBApplication.appContext, MainActivity.class);
        intent.putExtra("TBPush_circle_application", orderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Different numeric order IDs give different notification IDs, so several orders can be
        // shown at once.
        int notificationId = orderIdInt + orderNotificationId;
        showNotification(intent, title, content, notificationId);
    }

    public static void notifyUrl(String url) {
        Logger2.info("TBNotifyUtils", "URL content: " + url);
        Uri uri = Uri.parse(url);
        // ACTION_VIEW lets whichever app handles the URI's scheme open it. All URL notifications
        // share one ID, so each replaces the last.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        showNotification(intent, "MAIL Signal", url, mailNotificationId);
    }

    private static void showNotification(Intent intent, String title, String content,
                                         int notificationId) {
        // Sound is an android.resource URI built from the package name and a fixed numeric
        // resource ID. On API 26 and later it takes effect through the channel.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(TBApplication.appContext)
                        .setSmallIcon(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.logo_notification_lollipop
                                        : R.drawable.logo_notification)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setTicker(content)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                        .setSound(Uri.parse("android.resource://" + TBApplication.appContext.getPackageName() + "/2131034112"));
        // With FLAG_UPDATE_CURRENT, a later notification under the same ID replaces the extras of
        // the earlier pending intent. FLAG_IMMUTABLE stops the receiving side from filling in or
        // changing the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(TBApplication.appContext,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) TBApplication.appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification shows only in a channel, which then sets its sound, vibrate and lights
            NotificationChannel channel = new NotificationChannel("push", getAppLabel(TBApplication.appContext), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(notification.sound, notification.audioAttributes);
            channel.enableVibration(true);
            channel.enableLights(true);
            mNotificationManager.createNotificationChannel(channel);
            // recoverBuilder turns the compat notification back into a framework builder so the
            // channel ID can be attached.
            notification = Notification.Builder.recoverBuilder(TBApplication.appContext, notification).setChannelId(channel.getId()).build();
        }
        mNotificationManager.notify(notificationId, notification);
        Log.e("TBNotifyUtils", "Has set notification!!");
    }

    private static String getAppLabel(Context ctx) {
        // The label must be a string resource. A literal label leaves labelRes at 0, and getString
        // then throws Resources.NotFoundException.
        return ctx.getString(ctx.getApplicationInfo().labelRes);
    }
}
