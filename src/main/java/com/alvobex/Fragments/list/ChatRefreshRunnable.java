/*
 * Waits one second, then requests the private and group unread counts with codes 224 and 225. The
 * sleep blocks whichever thread runs it, and an interruption is only printed before both requests
 * still go out.
 */
package com.alvobex.Fragments.list;

import com.alvobex.network.ChatApi;

final class ChatRefreshRunnable implements Runnable {
    ChatRefreshRunnable(ChatListFragment fragment) {
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ChatApi.loadPrivateUnreadNumber("224");
        ChatApi.loadGroupUnreadNumber("225");
    }
}
