/*
 * Click handler that calls ChatApi.revokeUser with the user id, the group room and the code "241",
 * all captured when it is built.
 */
package com.alvobex.View.circle;

import android.view.View;

import com.alvobex.model.UserInfo;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.ChatApi;

final class AcceptClickListener implements View.OnClickListener {


    private GroupRoom room;
    private UserInfo user;

    /**
     * The ApplyUserView argument is not stored. Every click acts on the same room and user that
     * were passed in here.
     */
    AcceptClickListener(ApplyUserView applyUserView,  final GroupRoom chatRoom,  final UserInfo user) {
        this.room = chatRoom;
        this.user = user;

    }

    @Override
    public void onClick(View view) {
        ChatApi.revokeUser(user.getUserId(), room, "241");
    }
}
