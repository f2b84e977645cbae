/*
 * Sets up one circle-member row for a blocked user. The admin, kick and block icons and the
 * divider are hidden. Tapping accept shows the loading bar and calls AsyncApi.postEntry with code
 * "72". Tapping ignore, which setIgnoreEnabled wires, calls AsyncApi.putItem with code "80". The
 * user and source id are kept in fields because setIgnoreEnabled may run again after construction
 * and needs both.
 */
package com.alvobex.View.circle;

import android.content.Context;
import android.view.View;

import com.alvobex.model.UserInfo;
import com.alvobex.network.AsyncApi;

public final class BlockUserView extends CircleUserHolder {

    private UserInfo user;
    String source;
    public BlockUserView( View rootView, Context context, final String sourceId,
                         final UserInfo user) {
        super(rootView, context);
        this.user = user;
        this.source = sourceId;
        assignAdminIcon.setVisibility(View.GONE);
        cancelAdminIcon.setVisibility(View.GONE);
        kickIcon.setVisibility(View.GONE);
        friendsDivider.setVisibility(View.GONE);
        blockIcon.setVisibility(View.GONE);

        acceptIcon.setTag(user.getUserId());
        acceptIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadingBar.setVisibility(android.view.View.VISIBLE);
                // The source id is captured from the constructor parameter here. The ignore
                // handler reads it from the source field instead.
                AsyncApi.postEntry("" + sourceId, String.valueOf(arg0.getTag()), "72");
            }
        });

        loadAvatar(user);
        bindNickname(user);


        // Wired by default. A caller can later pass true to hide the ignore icon.
        setIgnoreEnabled(false);
    }

    // true hides the ignore icon; false wires its click action
    public final void setIgnoreEnabled(boolean hide) {
        if (hide)
            ignoreIcon.setVisibility(android.view.View.GONE);
        else {
            // Passing false never sets the icon VISIBLE. An icon hidden by an earlier call with
            // true stays hidden, though it gets a new tag and listener.
            ignoreIcon.setTag(user.getUserId());
            ignoreIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    loadingBar.setVisibility(android.view.View.VISIBLE);
                    // The tag holds the user id set just above, so the request names the current
                    // user.
                    AsyncApi.putItem("" + source, String.valueOf(arg0.getTag()),
                            "80");
                }
            });
        }

    }
}
