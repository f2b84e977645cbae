/*
 * Sets up one circle-member row for an ordinary member with three admin actions. Assign-admin
 * calls AsyncApi.postItem with "70", kick calls AsyncApi.deleteMedia with "84", and block calls
 * AsyncApi.postMedia with "75". Accept, ignore and cancel-admin are hidden. Each action shows the
 * loading bar before its call. The user id travels in each icon's tag and is read back with
 * getTag, while the source id is captured from the constructor.
 */
package com.alvobex.View.circle;

import android.content.Context;
import android.view.View;

import com.alvobex.model.UserInfo;
import com.alvobex.network.AsyncApi;

public final class KickUserView extends CircleUserHolder {


    public KickUserView( View rootView, Context context,
                        final String sourceId, final UserInfo user) {
        super(rootView, context);

        acceptIcon.setVisibility(View.GONE);
        ignoreIcon.setVisibility(View.GONE);

        // Each of the three action icons is set VISIBLE explicitly. This matters because the row
        // view may be reused from a row that hid them.
        assignAdminIcon.setVisibility(View.VISIBLE);
        assignAdminIcon.setTag(user.getUserId());
        assignAdminIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadingBar.setVisibility(android.view.View.VISIBLE);
                // Concatenating with "" makes a null sourceId the text "null". The tag read here
                // is the user id set two lines above.
                AsyncApi.postItem( "" + sourceId, String.valueOf(arg0.getTag()),
                        "70");
            }
        });

        cancelAdminIcon.setVisibility(View.GONE);

        kickIcon.setVisibility(View.VISIBLE);
        kickIcon.setTag(user.getUserId());
        kickIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadingBar.setVisibility(android.view.View.VISIBLE);
                AsyncApi.deleteMedia("" + sourceId, String.valueOf(arg0.getTag()),
                        "84");
            }
        });

        blockIcon.setVisibility(View.VISIBLE);
        blockIcon.setTag(user.getUserId());
        blockIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadingBar.setVisibility(android.view.View.VISIBLE);
                AsyncApi.postMedia("" + sourceId, String.valueOf(arg0.getTag()), "75");
            }
        });
        // The divider is not touched, so its visibility comes from the layout or from the row's
        // earlier use.
        loadAvatar(user);
        bindNickname(user);
    }
}
