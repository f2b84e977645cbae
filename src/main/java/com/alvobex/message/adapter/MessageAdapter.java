/*
 * Drives the message wall in one of three modes chosen at construction. It either loads a wall
 * from SnsMessageStore or starts from a single empty row. In modes 1 and 2 row 0 is a profile card
 * built by createProfileView, and hasHeader passes that fact to the base class merges. Newer,
 * older and reloaded pages arrive through loadNewerItems, loadOlderItems and reloadItems.
 * removeItem and trimItems edit the list without notifying, while refresh recomputes the bounds
 * and notifies.
 */
package com.alvobex.message.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvobex.database.SnsMessageStore;
import com.alvobex.model.SNSMessage;
import com.alvobex.model.SNSMessageList;
import com.alvobex.model.UserInfo;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.Logger2;

public final class MessageAdapter extends BaseMessageAdapter {
    /**
     * False unless setMode sets it; mode 0 is the only mode that leaves it false.
     */
    private boolean hasHeader;
    private int mode = 0;
    private UserInfo profile;

    public MessageAdapter(Activity activity, int mode) {
        super(activity);
        setMode(mode);
    }

    /**
     * Builds a mode 2 adapter whose header card shows the given profile.
     */
    public MessageAdapter(Activity activity, int mode, UserInfo profile) {
        super(activity);
        setMode(2);
        this.profile = profile;
    }

    // modes: 0 public wall, 1 own wall with profile header, 2 user profile header only
    private void setMode(int mode) {
        this.mode = mode;
        // Each branch assigns items before the final notify. Modes 0 and 1 call getSnsInstance
        // before the static getter reads the stored wall.
        switch (mode) {
            case 1:
                SnsMessageStore.getSnsInstance(activity);
                items = SnsMessageStore.getMyWallMessages();
                resetBounds();
                hasHeader = true;
                break;
            case 2:
                // Mode 2 holds only an empty message for the header and does not reset the bounds,
                // so minId and maxId keep the values the new SNSMessageList gave them until items
                // arrive.
                items = new SNSMessageList();
                items.messages.add(new SNSMessage());
                hasHeader = true;
                break;
            case 0:
                SnsMessageStore.getSnsInstance(activity);
                items = SnsMessageStore.getWallMessages();
                resetBounds();
                break;
            default:
                // An unknown mode logs an error and loads the public wall with hasHeader true.
                // Because mode keeps the unknown value, getView still draws row 0 as a message.
                hasHeader = true;
                Logger2.logError("TBMsgAdapter", "fatal error, unknown list mode: " + mode);
                SnsMessageStore.getSnsInstance(activity);
                items = SnsMessageStore.getWallMessages();
                resetBounds();
                break;
        }
        notifyDataSetChanged();
    }

    public final void loadNewerItems(SNSMessageList newItems) {
        prependNewerItems(newItems, hasHeader);
    }

    public final void loadOlderItems(SNSMessageList newItems) {
        appendOlderItems(newItems, hasHeader);
    }

    public final void reloadItems(SNSMessageList newItems) {
        replaceItems(newItems, hasHeader);
    }

    public final void removeItem(long msgId) {
        for (int i = 0; i < items.messages.size(); i++)
            if (items.messages.get(i).messageId == msgId) {
                items.messages.remove(i);
                break;
            }
    }

    /**
     * Removes every row after the header without notifying. For example, five rows with a header
     * leave only the header; without a header the list ends empty.
     */
    public final void trimItems() {
        int first = hasHeader ? 1 : 0;
        int size = items.messages.size();
        for (int i = 0; i < size - first; i++) items.messages.remove(first);
    }

    /**
     * Recomputes the bounds from the current rows and redraws, for use after removeItem or
     * trimItems.
     */
    public final void refresh() {
        resetBounds();
        notifyDataSetChanged();
    }

    @Override
    public final SNSMessageList getData() {
        return items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end is clamped to the last row, so the list must hold at least one
        // message.
        if (position >= items.messages.size()) position = items.messages.size() - 1;
        SNSMessage msg = items.messages.get(position);
        View itemView;

        if (mode == 1 && position == 0)
            itemView = createProfileView(TBApplication.getCurrentUser());
        else if (mode == 2 && position == 0)
            itemView = createProfileView(profile);
        else
            itemView = getItemView(convertView, msg, position);

        return itemView;
    }

    /**
     * Inflates a new profile card on every call and fills it from user. Each count above 999 reads
     * "999+", so 1000 shows 999+ while 999 shows 999.
     */
    @SuppressLint("NewApi")
    private View createProfileView(UserInfo user) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid = inflater.inflate(R.layout.msg_list_profile, null);

        TextView tv_mybuzz_name = (TextView) grid.findViewById(R.id.tv_mybuzz_name);
        tv_mybuzz_name.setText(user.fullName);
        TextView tv_post_num = (TextView) grid.findViewById(R.id.tv_post_num);
        TextView tv_buzz_num = (TextView) grid.findViewById(R.id.tv_buzz_num);
        TextView tv_circle_num = (TextView) grid.findViewById(R.id.tv_circle_num);

        if (user.postNum > 999)
            tv_post_num.setText("999+");
        else
            tv_post_num.setText(user.postNum + "");

        if (user.buzzNum > 999)
            tv_buzz_num.setText("999+");
        else
            tv_buzz_num.setText(user.buzzNum + "");

        if (user.circleNum > 999)
            tv_circle_num.setText("999+");
        else
            tv_circle_num.setText(user.circleNum + "");

        TextView tv_description = (TextView) grid.findViewById(R.id.tv_description);
        tv_description.setText(user.introduce);
        ImageView iv_avatar = (ImageView) grid.findViewById(R.id.iv_avatar);
        String thumbUrl = ImageUtils.getSmallImageUrl(user.personalUrl);
        // Picasso loads the small-image URL asynchronously and shows the default friend icon until
        // it arrives.
        Picasso.with(activity).load(thumbUrl)
            .placeholder(R.drawable.ic_friend_default).into(iv_avatar);
        return grid;
    }

    /**
     * Gives the same bounds as updateBounds(hasHeader) for any mode setMode can leave. Mode 0
     * reads the top id from index 0; every other mode reads it from index 1, unless only the
     * header row exists.
     */
    private void resetBounds() {
        if (items != null && items.messages.size() > 0)
            if (mode == 0) {
                items.maxId = items.messages.get(items.messages.size() - 1).messageId;
                items.minId = items.messages.get(0).messageId;
            } else {
                items.maxId = items.messages.get(items.messages.size() - 1).messageId;
                if (items.messages.size() == 1)
                    items.minId = items.messages.get(0).messageId;
                else
                    items.minId = items.messages.get(1).messageId;
            }
    }
}
