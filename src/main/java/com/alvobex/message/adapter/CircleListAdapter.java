/*
 * Shows a circle's feed: row 0 is a profile card for the circle, and the other rows are messages
 * drawn by BaseMessageAdapter.getItemView. The constructor seeds the list with an empty message of
 * id 0 so every base merge runs with a header. Newer pages arrive through addNewerItems.
 * removeItem edits the list without notifying, while refresh recomputes the bounds and notifies
 * the view.
 */
package com.alvobex.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvobex.model.Circle;
import com.alvobex.model.SNSMessage;
import com.alvobex.model.SNSMessageList;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ImageUtils;

public final class CircleListAdapter extends BaseMessageAdapter {
    private Circle circle;
    private Boolean showHeader = true;

    public CircleListAdapter(Activity activity, Circle c) {
        super(activity);
        this.circle = c;
        // Index 0 holds an empty message with id 0 that getView draws as the circle header;
        // updateBounds then sets both bounds to 0, so the first prepend accepts every positive id.
        items = new SNSMessageList();
        SNSMessage msg = new SNSMessage();
        msg.messageId = 0L;
        items.messages.add(0, msg);
        updateBounds(showHeader);
    }

    /**
     * Removes only the first row with this id and does not notify.
     */
    public final void removeItem(long msgId) {
        for (int i = 0; i < items.messages.size(); i++)
            if (items.messages.get(i).messageId == msgId) {
                items.messages.remove(i);
                break;
            }

    }

    public final void refresh() {
        updateBounds(showHeader);
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        SNSMessage msg = items.messages.get(position);

        View contentView;
        // The header is inflated anew on every call, ignoring the recycled view. The cover is set
        // only when a cached cover file named from this circle's id exists.
        if (position == 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.circle_list_profile, null);

            ImageView iv_circle_cover = (ImageView) contentView.findViewById(R.id.iv_circle_cover);
            long circleId = circle.id;
            Context appContext = TBApplication.appContext;
            if (ImageUtils.exists(ImageUtils.getCachePrefix() + circleId + "_circle_cover"))
                iv_circle_cover.setImageBitmap(ImageUtils.loadCircleCover(circle, false));

            TextView tv_circle_description = (TextView) contentView.findViewById(R.id.tv_circle_description);
            tv_circle_description.setText(circle.desc);

            ImageView iv_circle_status = (ImageView) contentView.findViewById(R.id.iv_circle_status);
            // Types "1" and "2" pick their own status icons; any other value shows
            // ic_circle_private.
            if (circle.type.equals("1"))
                iv_circle_status.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_circle_public));
            else if (circle.type.equals("2"))
                iv_circle_status.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_circle_hpublic));
            else
                iv_circle_status.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_circle_private));

        } else {
            // Every row after the header uses the shared message binding.
            contentView = getItemView(view, msg, position);
        }

        return contentView;
    }

    public final void addNewerItems(SNSMessageList newItems) {
        prependNewerItems(newItems, showHeader);
    }
}
