/*
 * Binds chat message rows from a database cursor into a list, drawing each row either as the
 * current user's message or as another sender's, with photo, avatar, send status and a day
 * divider. The constructor and changeCursor work out offset and the first and last message ids
 * from each new cursor. newView inflates a row and caches its views in a MessageViewHolder, which
 * bindView then fills. bindView looks at the previous cursor row to decide on the day divider and
 * to hide an adjacent duplicate. Sender names come from the friend store first, then from the user
 * list that setUsers shares across instances; long clicks go to MessageLongClickListener and photo
 * taps open ImageViewerActivity.
 */
package com.alvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvobex.Activity.ImageViewerActivity;
import com.alvobex.chatroom.ChatRoom;
import com.alvobex.database.DataStore;
import com.alvobex.model.IMMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.FileStore;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.Logger2;
import com.alvobex.util.TimeFormatter;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public final class ChatMessageAdapter extends CursorAdapter {
    /**
     * Static, so the list passed to setUsers is shared by every instance of this adapter; bindView
     * searches it when a sender is not found among friends.
     */
    private static ArrayList<UserInfo> users = new ArrayList<UserInfo>();
    Context context = null;
    /**
     * Last non-empty msg_id and first msg_id of the current cursor, both refreshed by updateMsgIds
     * whenever a non-null cursor is set.
     */
    private String lastMsgId = null;
    private String firstMsgId = null;

    private ChatRoom room;
    private long totalCount = 0;
    /**
     * Total count given at construction minus the current cursor's row count; for example a total
     * of 120 with a 20-row cursor gives 100. It is recomputed on each changeCursor and left
     * unchanged when the new cursor is null.
     */
    public long  offset = 0;

    /**
     * Moves the adapter's cursor to the given position and wraps that row in a new IMMessage, so
     * the cursor's position changes as a side effect.
     */
    @Override
    public final Object getItem(int position) {
        getCursor().moveToPosition(position);
        return new IMMessage(getCursor());
    }

    /**
     * The total count is stored so later changeCursor calls can recompute offset against it; a
     * null cursor leaves offset at 0 and both message ids null.
     */
    public ChatMessageAdapter(Context context, Cursor cursor, ChatRoom room, int totalcount) {
        super(context, cursor, 0);
        this.context = context;
        this.room = room;
        this.totalCount = totalcount;
        if (cursor != null) {
            this.offset = totalcount - cursor.getCount();
            this.updateMsgIds(cursor);
        }
    }

    /**
     * Assigns the caller's list to the static field, so every adapter instance reads that same
     * list, then redraws the rows so names and avatars are looked up again.
     */
    public final void setUsers(ArrayList<UserInfo> showUsers) {
        ChatMessageAdapter.users = showUsers;
        this.notifyDataSetChanged();
    }

    public final String getFirstMsgId() {
        return this.firstMsgId;
    }

    /**
     * Fills a recycled row for the cursor's current position, using the holder that newView stored
     * under the R.id.lv_member key.
     */
    @Override
    public final void bindView(View convertView, Context context2, Cursor cursor) {
        if (convertView != null && cursor != null) {
            MessageViewHolder holder = (MessageViewHolder) convertView.getTag(R.id.lv_member);
            final IMMessage message = new IMMessage(cursor);
            String previousMsgId = "";
            int previousDate = -1;
            // On the first row there is no previous message, so previousDate stays -1 and
            // previousMsgId stays empty, which turns off both the divider and the duplicate check
            // below.
            if (!cursor.isFirst()) {
                cursor.moveToPrevious();
                final long time = cursor.getLong(cursor.getColumnIndex("sent"));
                previousMsgId = cursor.getString(cursor
                        .getColumnIndex("msg_id"));

                final Calendar previous = Calendar.getInstance();
                previous.setTimeInMillis(time);
                // Only the year and day of year are kept for the divider comparison below.
                previousDate = previous.get(Calendar.YEAR) * 1000 + previous.get(Calendar.DAY_OF_YEAR);
                // Returns the cursor to the row being bound, so the caller's cursor is left at the
                // position it passed in.
                cursor.moveToNext();
            }
            final LinearLayout mine = holder.mineLayout, other = holder.otherLayout;
            final TextView otherName = holder.otherName;
            final FrameLayout chatDivider = holder.dividerLayout, myPhoto = holder.myPhotoLayout, otherPhoto = holder.otherPhotoLayout;
            final ImageView otherAvatar = holder.otherAvatar;
            final TextView messageWords;
            final TextView messageTime;

            // Type 0 is drawn in the mine layout with the current user's avatar; any other type
            // uses the other layout with the sender's name and avatar. messageWords and
            // messageTime come from whichever layout is shown.
            if (message.type == 0) {
                other.setVisibility(View.GONE);
                otherAvatar.setVisibility(View.GONE);
                mine.setVisibility(View.VISIBLE);
                messageWords = (TextView) mine.findViewById(R.id.tv_mine_words);
                messageTime = (TextView) mine.findViewById(R.id.tv_mine_time);
                otherName.setVisibility(View.GONE);
                mine.setTag(message);
                // A new listener is attached on every bind; on a long click it reads the message
                // set as the layout's tag on the line above.
                mine.setOnLongClickListener(new MessageLongClickListener(this, this.room));

                // A still-sending message whose text is the get_thumb marker is shown as a photo
                // placeholder with a progress bar, and blanking words makes the later setText show
                // nothing. This branch skips the category switch and the avatar load.
                if (message.words.equals("get_thumb") && message.status == 0) {
                    myPhoto.setVisibility(View.VISIBLE);
                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.myPhoto.setImageBitmap(null);
                    message.words = "";
                } else {
                    // Category 0 is text and category 1 is a photo; any other category leaves the
                    // photo frame and the text as visible or hidden as the recycled row had them.
                    switch (message.category) {
                        case 0:
                            myPhoto.setVisibility(View.GONE);
                            messageWords.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            myPhoto.setVisibility(View.VISIBLE);
                            holder.loadingBar.setVisibility(View.GONE);
                            this.bindPhoto(holder.myPhoto, message);
                            messageWords.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    holder.myAvatar.setVisibility(View.VISIBLE);
                    String url = ImageUtils.getSmallImageUrl(TBApplication
                            .getCurrentUser().personalUrl);

                    Picasso.with(this.context).load(url)
                            .placeholder(R.drawable.ic_friend_default)
                            .into(holder.myAvatar);
                }
            } else {
                holder.myAvatar.setVisibility(View.GONE);
                mine.setVisibility(View.GONE);
                otherAvatar.setVisibility(View.VISIBLE);
                other.setVisibility(View.VISIBLE);
                messageWords = (TextView) other.findViewById(R.id.tv_other_words);
                messageTime = (TextView) other.findViewById(R.id.tv_other_time);
                otherName.setVisibility(View.VISIBLE);

                // Senders are looked up in the friend store first, then in the static users list;
                // when neither has the sender, the name and avatar are reset.
                final UserInfo friend = DataStore.getInstance(this.context).getFriend(message.userId);

                other.setTag(message);
                other.setOnLongClickListener(new MessageLongClickListener(this, this.room));
                String url;
                if (friend != null) {
                    otherName.setText(friend.fullName);
                    url = ImageUtils.getSmallImageUrl(friend.personalUrl);

                    Picasso.with(this.context).load(url)
                            .placeholder(R.drawable.ic_friend_default)
                            .into(otherAvatar);

                } else {
                    // Sender is not a friend: look it up among the room's users
                    UserInfo sendUser = null;
                    String sender = message.userId;
                    if (users != null) {
                        // Linear scan by user id; the first match wins, so later entries with the
                        // same id are ignored.
                        for (int i = 0; i < users.size(); ++i) {
                            if (users.get(i).getUserId().equals(sender)) {
                                sendUser = users.get(i);
                                break;
                            }
                        }
                    }
                    if (sendUser != null) {
                        otherName.setText(sendUser.fullName);
                        url = ImageUtils.getSmallImageUrl(sendUser.personalUrl);

                        Picasso.with(this.context).load(url)
                                .placeholder(R.drawable.ic_friend_default)
                                .into(otherAvatar);
                    } else {
                        // Cleared because a recycled row may still show the previous sender's
                        // name and avatar.
                        otherName.setText("");
                        Picasso.with(this.context).cancelRequest(otherAvatar);
                        otherAvatar.setImageResource(R.drawable.ic_friend_default);
                    }
                }

                switch (message.category) {
                    case 0:
                        otherPhoto.setVisibility(View.GONE);
                        messageWords.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        otherPhoto.setVisibility(View.VISIBLE);
                        this.bindPhoto(holder.otherPhoto, message);
                        messageWords.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
            messageWords.setText(message.words);

            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(message.getSentTime());

            // Uses the same encoding as previousDate, year times 1000 plus day of year, which is
            // distinct for each day because day of year never exceeds 366; day 59 of year Y
            // becomes Y*1000+59.
            final int date = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            final String time = TimeFormatter
                    .formatMessageTime(calendar.getTimeInMillis());

            // The divider is shown only when the date differs from the previous row's and
            // a previous row exists.
            if (Math.abs(date - previousDate) > 0 && previousDate != -1) {
                chatDivider.setVisibility(View.VISIBLE);
                holder.dividerText.setText(TimeFormatter
                        .formatWeekdayDate(calendar));
            } else {
                chatDivider.setVisibility(View.GONE);
            }

            // Status 0 shows the sending label and status 1 the failure label; every other status
            // shows the formatted send time.
            if (message.status == 0) {
                messageTime.setText(R.string.sending);
            } else if (1 == message.status) {
                messageTime.setText(R.string.send_fail);
            } else {
                messageTime.setText(time);
            }

            // Only a row whose msg_id equals the immediately preceding row's is hidden, so
            // duplicates further apart stay visible, and an empty previous id never hides
            // anything. Visibility is set in both cases because rows are recycled.
            if (!TextUtils.isEmpty(previousMsgId)
                    && previousMsgId.equals(message.msgId)) {
                Logger2.debug("TBChatListAdapter",
                        "there are repetitive messages, so hide one. ");
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final View newView(Context context2, Cursor cursor, ViewGroup parent) {
        // Casts the stored context to Activity to get its inflater, so the context given to the
        // constructor must be an Activity or this throws ClassCastException.
        final View convertView = ((Activity) this.context).getLayoutInflater()
                .inflate(R.layout.chat_list_item, parent, false);
        final LinearLayout mContainer = (LinearLayout) convertView;
        final MessageViewHolder holder = new MessageViewHolder(this);

        holder.mineLayout = (LinearLayout) mContainer
                .findViewById(R.id.ll_mine);
        holder.otherLayout = (LinearLayout) mContainer
                .findViewById(R.id.ll_other);
        holder.otherName = (TextView) mContainer
                .findViewById(R.id.tv_chat_other_name);
        holder.otherAvatar = (ImageView) mContainer
                .findViewById(R.id.img_avatar);
        holder.dividerLayout = (FrameLayout) mContainer
                .findViewById(R.id.fl_chat_divider);
        holder.dividerText = (TextView) mContainer
                .findViewById(R.id.tv_chat_dividr);
        holder.myPhotoLayout = (FrameLayout) mContainer
                .findViewById(R.id.fl_my_photo);
        holder.otherPhotoLayout = (FrameLayout) mContainer
                .findViewById(R.id.fl_other_photo);
        holder.myPhoto = (ImageView) mContainer
                .findViewById(R.id.iv_my_photo);
        holder.otherPhoto = (ImageView) mContainer
                .findViewById(R.id.iv_other_photo);
        holder.loadingBar = (ProgressBar) mContainer.findViewById(R.id.pb_loading);
        holder.myAvatar = (ImageView) mContainer
                .findViewById(R.id.image_my_avatar);

        // The holder goes under the R.id.lv_member key, the same key bindView reads it back with.
        convertView.setTag(R.id.lv_member, holder);
        return convertView;
    }

    /**
     * Recomputes offset and the message ids from the new cursor before passing it to
     * CursorAdapter, which closes the old cursor; a null cursor keeps the previous offset and ids.
     */
    @Override
    public final void changeCursor(Cursor cursor) {
        if (cursor != null) {
            this.offset = this.totalCount - cursor.getCount();
            this.updateMsgIds(cursor);
        }
        super.changeCursor(cursor);
    }

    // Remembers the last non-empty message id and the first message id of the cursor
    private void updateMsgIds(Cursor cursor) {
        // Steps back from the last row until it finds a non-empty msg_id; for ids a, b, "", ""
        // this stops at b. If every id is empty, lastMsgId ends up as the empty string. The cursor
        // is left on the first row.
        boolean suc = cursor.moveToLast();
        if (suc) {
            this.lastMsgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            while (this.lastMsgId.length() == 0) {
                suc = cursor.moveToPrevious();
                if (!suc) {
                    break;
                }
                this.lastMsgId = cursor.getString(cursor
                        .getColumnIndex("msg_id"));
            }
        }
        suc = cursor.moveToFirst();
        if (suc) {
            // The first id is taken as it is, even when empty.
            this.firstMsgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        }
    }

    /**
     * Loads the photo from IMAGE_BASE_URL plus the message's relative photoUrl, and makes a tap on
     * the image open a full-screen viewer.
     */
    private void bindPhoto(ImageView imageView, final IMMessage message) {
        final String addr = ApiUrls.IMAGE_BASE_URL + message.photoUrl;
        Picasso.with(this.context).load(addr).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The viewer gets the bitmap the view is currently showing; when the view holds no
                // BitmapDrawable, for example before Picasso has set one, the tap is only logged.
                final Drawable drawable = ((ImageView) v).getDrawable();
                final Bitmap bitmap = drawable instanceof BitmapDrawable
                        ? ((BitmapDrawable) drawable).getBitmap() : null;
                if (bitmap == null) {
                    Logger2.debug("TBChatListAdapter", "fatal error: the image is missed.");
                    return;
                }
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // Re-encodes the shown bitmap as JPEG at quality 80 and passes the bytes as the
                // picture extra, together with the photo URL and a path in the storage directory
                // built from the message id and the current user id, such as <dir>12_u7_msg_org.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bs);
                byte[] imgb = bs.toByteArray();

                final Intent i = new Intent(ChatMessageAdapter.this.context,
                        ImageViewerActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the adapter's context
                // is not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("picture", imgb);
                i.putExtra("photoURL", message.photoUrl);
                Context appContext = TBApplication.appContext;
                i.putExtra("photoPath", FileStore.getStorageDir() + message.id + "_"
                        + TBApplication.getCurrentUser().getUserId() + "_msg_org");
                ChatMessageAdapter.this.context.startActivity(i);
            }
        });
    }

}
