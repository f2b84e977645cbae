/*
 * Base holder for one circle-member row. It inflates the row layout when no view is given, or
 * reuses the given one. It looks up the avatar, the action icons, the loading bar, the divider and
 * the nickname once. Subclasses call this constructor first, then pick which icons show and attach
 * their click actions to the package-private icon fields. The shared helpers bind the avatar and
 * nickname, show an admin or member count in the divider, highlight the row and hide the loading
 * bar.
 */
package com.alvobex.View.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvobex.model.UserInfo;
import com.alvobex.alvobex.R;
import com.alvobex.util.ImageUtils;

public class CircleUserHolder {

   private View rootView;
   private Context context;
    private ImageView avatar;
    /**
     * These fields are package-private so that subclasses and the listener classes in this package
     * can change their visibility, tags and listeners.
     */
    ImageView acceptIcon;
    ImageView  assignAdminIcon;
    ImageView cancelAdminIcon;
    ImageView kickIcon;
    ImageView blockIcon;
    ImageView ignoreIcon;
    ProgressBar loadingBar;
    TableRow friendsDivider;

    private TextView nicknameView;

    public CircleUserHolder( View rootView, final Context context) {
        this.context = context;
        // A null rootView means there is no view to reuse, so a fresh row is inflated with no
        // parent. A non-null view is reused as it stands, so whatever visibility it had before
        // remains until the subclass sets it again.
        if (rootView == null)
            rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.listitem_circle_user, null);
        this.rootView = rootView;

        avatar = (ImageView) rootView.findViewById(R.id.img_avatar);
        acceptIcon = (ImageView) rootView.findViewById(R.id.iv_accept);
        assignAdminIcon = (ImageView) rootView.findViewById(R.id.iv_assign_admin);
        cancelAdminIcon = (ImageView) rootView.findViewById(R.id.iv_cancel_admin);
        kickIcon = (ImageView) rootView.findViewById(R.id.iv_kick);
        blockIcon = (ImageView) rootView.findViewById(R.id.iv_block);
        ignoreIcon = (ImageView) rootView.findViewById(R.id.iv_ignore);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        friendsDivider = (TableRow) rootView.findViewById(R.id.friends_divider);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
    }

    public final void loadAvatar( UserInfo user) {
        // TextUtils.isEmpty treats both null and "" as empty, and either case shows the default
        // friend picture.
        if (TextUtils.isEmpty(user.personalUrl))
            Picasso.with(context).load(R.drawable.ic_friend_default).into(avatar);
        else {
            // Otherwise the small-image variant of the URL is loaded, and the default picture
            // shows as a placeholder until the download arrives.
            String url  =  ImageUtils.getSmallImageUrl(user.personalUrl);
            Picasso.with(context).load(url).placeholder(R.drawable.ic_friend_default).into(avatar);
        }
    }

    public final void bindNickname( UserInfo user) {
        nicknameView.setText(user.fullName);
    }

    /**
     * When show is true, the divider row is shown with the admin label and the count. For example,
     * value 3 puts "3" in the number view. When show is false, the divider is hidden.
     */
    public final void setAdminCount(boolean show, int value) {
        if (show) {
            friendsDivider.setVisibility(android.view.View.VISIBLE);
            TextView groupName = (TextView) friendsDivider.findViewById(R.id.tv_group_name);
            TextView groupNum = (TextView) friendsDivider.findViewById(R.id.tv_group_num);
            groupName.setText(context.getString(R.string.group_admin) + ": ");
            groupNum.setText(value + "");
        } else
            friendsDivider.setVisibility(android.view.View.GONE);
    }

    /**
     * This is the same as setAdminCount, but it uses the member label.
     */
    public final void setMemberCount(boolean show, int value) {
        if (show) {
            friendsDivider.setVisibility(android.view.View.VISIBLE);
            TextView groupName = (TextView) friendsDivider.findViewById(R.id.tv_group_name);
            TextView groupNum = (TextView) friendsDivider.findViewById(R.id.tv_group_num);
            groupName.setText(context.getString(R.string.group_member) + ": ");
            groupNum.setText(value + "");
        } else
            friendsDivider.setVisibility(android.view.View.GONE);
    }

    /**
     * Marks this row, e.g. the user a notification points at.
     */
    public final void highlight() {
        rootView.setBackgroundResource(R.color.member_highlight);
    }

    /**
     * The subclass click handlers only make the loading bar visible. In these classes, this method
     * is the only thing that hides it again.
     */
    public final void hideLoading() {
        loadingBar.setVisibility(android.view.View.GONE);
    }

    /**
     * Callers use this view as the list row. It is either the view they passed in or the one
     * inflated in the constructor.
     */
    public final android.view.View getRootView() {
        return rootView;
    }
}
