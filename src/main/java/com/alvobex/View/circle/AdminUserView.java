/*
 * Sets up one circle-member row for an admin, in one of two ways. With a GroupRoom, only the kick
 * and assign-admin icons show, and they call ChatApi directly on that room. With a source id
 * string, only the cancel-admin icon shows, wired to a CancelAdminClickListener. Both constructors
 * first let CircleUserHolder inflate or reuse the row and look up its icons. Both then bind the
 * avatar and nickname.
 */
package com.alvobex.View.circle;

import android.content.Context;
import android.view.View;

import com.alvobex.model.UserInfo;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.ChatApi;

public class AdminUserView extends CircleUserHolder {


    public AdminUserView( View rootView, Context context,
                         final GroupRoom chatRoom, final UserInfo user) {
        // This must run first, because the icon fields used below are looked up in the super
        // constructor.
        super(rootView, context);

        acceptIcon.setVisibility(View.GONE);
        ignoreIcon.setVisibility(View.GONE);
        blockIcon.setVisibility(View.GONE);
        cancelAdminIcon.setVisibility(View.GONE);
        kickIcon.setVisibility(View.VISIBLE);
        // The tag is set, but the listener below reads the id from the captured user, not from the
        // tag.
        kickIcon.setTag(user.getUserId());
        kickIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Unlike the AsyncApi actions in other rows, this click does not show the loading
                // bar.
                ChatApi.kickUser(user.getUserId(), chatRoom, "242");
            }
        });

        assignAdminIcon.setVisibility(View.VISIBLE);
        assignAdminIcon.setTag(user.getUserId());
        assignAdminIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ChatApi.empowerUser(user.getUserId(), chatRoom, "240");
            }
        });
        loadAvatar(user);
        bindNickname(user);
    }

    /**
     * The source id is passed on to the listener, which sends it as a string together with the tag
     * set on cancelAdminIcon.
     */
    public AdminUserView( View rootView,  Context context,
                         final String sourceId, final UserInfo user) {
        super(rootView, context);

        acceptIcon.setVisibility(View.GONE);
        ignoreIcon.setVisibility(View.GONE);
        kickIcon.setVisibility(View.GONE);
        assignAdminIcon.setVisibility(View.GONE);
        blockIcon.setVisibility(View.GONE);

        cancelAdminIcon.setVisibility(View.VISIBLE);
        // CancelAdminClickListener reads this tag back as the user id, so the tag must be set
        // before a click can happen.
        cancelAdminIcon.setTag(user.getUserId());
        cancelAdminIcon.setOnClickListener(new CancelAdminClickListener(this, sourceId));
        loadAvatar(user);
        bindNickname(user);

    }
}
