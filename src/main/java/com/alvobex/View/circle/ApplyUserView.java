/*
 * Sets up one circle-member row for an applicant, in one of two ways. With a source id, the admin,
 * kick, ignore and block icons and the divider are hidden. Tapping the accept icon shows the
 * loading bar and calls AsyncApi.deleteEntry. With a GroupRoom, only the cancel-admin icon shows,
 * and its click goes to AcceptClickListener. Both constructors end by binding the avatar and
 * nickname.
 */
package com.alvobex.View.circle;

import android.content.Context;
import android.view.View;

import com.alvobex.model.UserInfo;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.AsyncApi;

public class ApplyUserView extends CircleUserHolder {

    public ApplyUserView( View rootView, Context context,final String source, final UserInfo user) {
        super(rootView, context);

        friendsDivider.setVisibility(View.GONE);
        assignAdminIcon.setVisibility(View.GONE);
        cancelAdminIcon.setVisibility(View.GONE);
        kickIcon.setVisibility(View.GONE);
        ignoreIcon.setVisibility(View.GONE);
        blockIcon.setVisibility(View.GONE);

        // The click handler reads the user id back from this tag, not from the captured user.
        acceptIcon.setTag(user.getUserId());
        acceptIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadingBar.setVisibility(View.VISIBLE);
                // Concatenating with "" turns a null source into the text "null".
                // String.valueOf(view.getTag()) yields the id set above, or "null" if no tag is
                // set.
                AsyncApi.deleteEntry("" + source, String.valueOf(view.getTag()),
                        "71");
            }
        });
        loadAvatar(user);
        bindNickname(user);
    }

    public ApplyUserView( View rootView,  Context context,
                         final GroupRoom chatRoom, final UserInfo user) {
        super(rootView, context);
        acceptIcon.setVisibility(View.GONE);
        ignoreIcon.setVisibility(View.GONE);
        kickIcon.setVisibility(View.GONE);
        assignAdminIcon.setVisibility(View.GONE);
        blockIcon.setVisibility(View.GONE);
        cancelAdminIcon.setVisibility(View.VISIBLE);
        cancelAdminIcon.setTag(user.getUserId());
        // Here the cancel-admin icon carries the accept action that revokes through ChatApi.
        cancelAdminIcon.setOnClickListener(new AcceptClickListener(this, chatRoom, user));
        loadAvatar(user);
        bindNickname(user);
    }
}
