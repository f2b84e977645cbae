/*
 * Binds chat messages from a cursor into rows that show each message on one of two sides. Messages
 * with type 0 go in the "mine" layout; all others go in the "other" layout with a sender name and
 * avatar. newView inflates each row and stores a ChatViewHolder under the R.id.lv_member tag,
 * which bindView reads back. bindView looks at the previous cursor row to decide whether to draw a
 * date divider and whether to hide a repeated message id. Image messages go through loadMsgImage,
 * which shows a stored thumbnail or starts an ImageLoadTask, and opens ImageViewerActivity on
 * click.
 */
package com.alvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.alvobex.chatroom.GuruChatRoom;
import com.alvobex.model.IMMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.FileStore;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.Logger2;
import com.alvobex.util.TimeFormatter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class is made for chatting in chat room.
 */
public final class ChatAdapter extends CursorAdapter {
	/**
	 * Static, so it is shared by every adapter instance; bindView searches it by user id only when
	 * the fallback user is null.
	 */
	private static ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	
	Context context = null;
	private ChatRoom callback;
	/**
	 * The partner is the chat room's guru and the fallback is its asker; bindView shows the
	 * partner when the message's user id matches the partner's, otherwise the fallback.
	 */
	private UserInfo partnerUser;
	private UserInfo fallbackUser;
	private String lastMsgId = null;
	private String firstMsgId = null;
	private long circleId = 0;

	/**
	 * The context must be an Activity, because newView casts it to get a LayoutInflater.
	 */
	public ChatAdapter(Context context, Cursor c, GuruChatRoom callback, int id) {
		super(context, c, 0);
		this.context = context;
		this.callback = callback;
		this.circleId = id;

		if (c != null) {
			c.getCount();
			updateMsgIds(c);
		}
		
		// The guru is dereferenced in bindView for every message from the other side, so it must
		// be set on the callback before rows are bound.
		partnerUser = callback.guru;
		fallbackUser = callback.asker;
	}
		
	@Override
	public Object getItem(int position) {
		// Moves the adapter's shared cursor, so later readers find it at this position; each call
		// builds a new IMMessage.
		getCursor().moveToPosition(position);
		return new IMMessage(getCursor());
	}

	/**
	 * Get the first message id.
	 */
	public String getFirstMsgId() {
		return firstMsgId;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view == null || cursor == null) return;

		// newView stores the holder under this same key.
		ChatViewHolder holder = (ChatViewHolder) view.getTag(R.id.lv_member);
		IMMessage imMsg = new IMMessage(cursor);
		String shouldDisplay = "";
		
		// -1 means there is no previous row, which keeps the divider off the first row.
		long previousTime = -1;
		
		// Reads the previous row's send time and id, then moves back so the cursor is again on the
		// row being bound.
		if(!cursor.isFirst()) {
			cursor.moveToPrevious();
			
			long sentTime = cursor.getLong(cursor.getColumnIndex("sent"));
			shouldDisplay = cursor.getString(cursor.getColumnIndex("msg_id"));
			
			Calendar sentCalendar = Calendar.getInstance();
			sentCalendar.setTimeInMillis(sentTime);
			// Encodes the calendar day as year*1000 plus day of year. Day of year never exceeds
			// 366, so two values are equal only when both year and day match: for example, day 366
			// of year Y gives Y*1000+366, and day 1 of Y+1 gives Y*1000+1001.
			previousTime = sentCalendar.get(Calendar.YEAR) * 1000 + sentCalendar.get(Calendar.DAY_OF_YEAR);
			
			cursor.moveToNext();
		} 
		
		LinearLayout mineLayout = holder.mineLayout;
		LinearLayout otherLayout = holder.otherLayout;
		TextView otherName = holder.otherName;
		FrameLayout dividerLayout = holder.dividerLayout;
		FrameLayout mineImageLayout = holder.myPhotoLayout;
		FrameLayout otherImageLayout = holder.otherPhotoLayout;
		ImageView icon = holder.avatar;
		
		TextView wordsTextView = null;
		TextView timeTextView = null;
		
		if (imMsg.type == 0) { // My own messages
			otherLayout.setVisibility(View.GONE);
			icon.setVisibility(View.GONE);
			mineLayout.setVisibility(View.VISIBLE);
			wordsTextView = (TextView) mineLayout.findViewById(R.id.tv_mine_words);
			timeTextView = (TextView) mineLayout.findViewById(R.id.tv_mine_time);
			otherName.setVisibility(View.GONE);
			
			mineLayout.setTag(imMsg);
			mineLayout.setOnLongClickListener(new MessageLongClickListener(this, callback));
			
			// An image message that is still being sent: show the loading bar instead of the image.
			if (imMsg.words.equals("get_thumb")
					&& imMsg.status == 0) {
				mineImageLayout.setVisibility(View.VISIBLE);
				holder.loadingBar.setVisibility(View.VISIBLE);
				
				holder.myPhoto.setImageBitmap(null);
				// Clears the marker text so the words view, filled at the end of the method, shows
				// nothing for a pending image.
				imMsg.words = "";
			} else {
				// Category 0 is shown as text and 1 as an image; only these two values change the
				// visibility of the layouts.
				switch (imMsg.category) {
				case 0:
					mineImageLayout.setVisibility(View.GONE);
					wordsTextView.setVisibility(View.VISIBLE);
					break;
				case 1:
					mineImageLayout.setVisibility(View.VISIBLE);
					holder.loadingBar.setVisibility(View.GONE);
					
					loadMsgImage(holder.myPhoto, imMsg);
					wordsTextView.setVisibility(View.GONE);
				}
			}
		} else { // Messages from others
			mineLayout.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			otherLayout.setVisibility(View.VISIBLE);
			wordsTextView = (TextView) otherLayout.findViewById(R.id.tv_other_words);
			timeTextView = (TextView) otherLayout.findViewById(R.id.tv_other_time);
			otherName.setVisibility(View.VISIBLE);

			UserInfo other = null;
			
			// Any sender other than the partner is shown as the fallback user, so `other` is null
			// only when the fallback user is null.
			if(imMsg.userId.equals(partnerUser.getUserId())) {
				other = partnerUser;
			} else {
				other = fallbackUser;
			}
			
			otherLayout.setTag(imMsg);
			otherLayout.setOnLongClickListener(new MessageLongClickListener(this, callback));

			if (other != null) {
				otherName.setText(other.fullName);
				String smallPortraitURL = ImageUtils.getSmallImageUrl(other.personalUrl);
				Picasso.with(this.context).load(smallPortraitURL)
						.placeholder(R.drawable.ic_friend_default).into(icon);
			} else {
				UserInfo result = null;

				// Takes the first entry whose user id equals the message's; if there is none, the
				// row gets an empty name and the default icon.
				if (users != null) {
					for (int i = 0; i < users.size(); i++) {
						if (users.get(i).getUserId().equals(imMsg.userId)) {
							result = users.get(i);
							break;
						}
					}
				}
				if (result != null) {
					otherName.setText(result.fullName);
					String smallPortraitURL = ImageUtils.getSmallImageUrl(result.personalUrl);
					Picasso.with(this.context).load(smallPortraitURL)
							.placeholder(R.drawable.ic_friend_default).into(icon);
				} else {
					otherName.setText("");
					// Cancels any Picasso load still pending for this recycled icon, so it cannot
					// replace the default image set next.
					Picasso.with(this.context).cancelRequest(icon);
					icon.setImageResource(R.drawable.ic_friend_default);
				}
			}

			switch (imMsg.category) {
			case 0:
				otherImageLayout.setVisibility(View.GONE);
				wordsTextView.setVisibility(View.VISIBLE);
				break;
			case 1:
				otherImageLayout.setVisibility(View.VISIBLE);
				
				loadMsgImage(holder.otherPhoto, imMsg);
				wordsTextView.setVisibility(View.GONE);
			}
		}
		
		wordsTextView.setText(imMsg.words);
		
		Calendar timeSent = Calendar.getInstance();
		timeSent.setTimeInMillis(imMsg.getSentTime());
		
		int currentTime = timeSent.get(Calendar.YEAR) * 1000 + timeSent.get(Calendar.DAY_OF_YEAR);
		// The formatted time is shown only when the status is neither sending (0) nor failed (1).
		String timeTxt = TimeFormatter.formatMessageTime(timeSent.getTimeInMillis());
		
		// A divider goes before a message whose date differs from the previous row's. The
		// first row never gets one.
		if(Math.abs(currentTime - previousTime) > 0 && previousTime != -1) {
			dividerLayout.setVisibility(View.VISIBLE);
			holder.dividerText.setText(TimeFormatter.formatWeekdayDate(timeSent));
		} else {
			dividerLayout.setVisibility(View.GONE);
		}
		
		if (imMsg.status == 0) {
			// Status 0 shows "sending" and 1 shows "send failed"; every other status shows the
			// formatted send time.
			timeTextView.setText(R.string.sending);
		} else if(1 == imMsg.status){
			timeTextView.setText(R.string.send_fail);
		} else {
			timeTextView.setText(timeTxt);
		}
		
		// If a message repeats the previous one, hide it.
		if(!TextUtils.isEmpty(shouldDisplay) && shouldDisplay.equals(imMsg.msgId)) {
			Logger2.log("TBChatListAdapter", "there are repetitive messages, so hide one. ");
			
			// Only the row just above is compared, so two copies with another message between them
			// both stay visible.
			view.setVisibility(View.GONE);
		} else {
			// Rows are recycled, so a row hidden as a repeat must be made visible again here.
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflates with the list as parent but not attached, so the root's layout attributes apply
		// and the list adds the row itself.
		LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
		View rowView = inflater.inflate(R.layout.chat_list_item, parent, false);
		LinearLayout rootLayout = (LinearLayout)rowView;
		
		ChatViewHolder holder = new ChatViewHolder();
		holder.mineLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_mine);
		holder.otherLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_other);
		holder.otherName = (TextView) rootLayout.findViewById(R.id.tv_chat_other_name);
		holder.avatar = (ImageView) rootLayout.findViewById(R.id.img_avatar);
		holder.dividerLayout = (FrameLayout) rootLayout.findViewById(R.id.fl_chat_divider);
		holder.dividerText = (TextView) rootLayout.findViewById(R.id.tv_chat_dividr);
		holder.myPhotoLayout = (FrameLayout) rootLayout.findViewById(R.id.fl_my_photo);
		holder.otherPhotoLayout = (FrameLayout) rootLayout.findViewById(R.id.fl_other_photo);
		holder.myPhoto = (ImageView) rootLayout.findViewById(R.id.iv_my_photo);
		holder.otherPhoto = (ImageView) rootLayout.findViewById(R.id.iv_other_photo);
		holder.loadingBar = (ProgressBar) rootLayout.findViewById(R.id.pb_loading);

		rowView.setTag(R.id.lv_member, holder);

		return rowView;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// A null cursor only releases the current one. super.changeCursor closes the old cursor.
		if (cursor != null) {
			cursor.getCount();

			// updateMsgIds leaves the new cursor on its first row before the adapter takes it
			// over.
			updateMsgIds(cursor);
		}
		super.changeCursor(cursor);
	}

	/**
	 * Updates the first and last message ids from the cursor.
	 */
	private void updateMsgIds(Cursor c) {
		// Walks back from the last row past empty msg_id values: with ids "a", "b", "" the last id
		// becomes "b". If every id is empty, the loop stops at the first row.
		if (c.moveToLast()) {
			lastMsgId = c.getString(c.getColumnIndex("msg_id"));
			while (lastMsgId.length() == 0 && c.moveToPrevious()) {
				lastMsgId = c.getString(c.getColumnIndex("msg_id"));
			}
		}
		// The first row's id is taken as is, even when it is empty; an empty cursor leaves both
		// ids unchanged.
		if (c.moveToFirst()) {
			firstMsgId = c.getString(c.getColumnIndex("msg_id"));
		}
	}
	
	/**
	 * Fills an image view for an image message: it starts a Picasso load of the full image URL,
	 * clears the view, then shows a stored thumbnail or starts a background thumbnail load, and
	 * sets a click listener that opens the viewer.
	 */
	private void loadMsgImage(ImageView imageView, IMMessage imMessage) {
		String imageURL = ApiUrls.IMAGE_BASE_URL + imMessage.photoUrl;
		Picasso.with(this.context).load(imageURL).into(imageView);
		
		// Clears whatever image the recycled view held before the thumbnail step.
		imageView.setImageBitmap(null);
		Context appContext = TBApplication.appContext;
		// The thumbnail file name joins the message id and the current user's id, so the same
		// message is stored separately for each signed-in user.
		String path = ImageUtils.getThumbDir() + imMessage.id + "_"
				+ TBApplication.getCurrentUser().getUserId() + "_msg_thumb";
		
		if(!TextUtils.isEmpty(path) && ImageUtils.fileExists(path)) {
			// The null URL makes loadMessageThumb work from the message id alone, which is used
			// here because the file was found on disk.
			Bitmap bmThumb = ImageUtils.loadMessageThumb(null, imMessage.id);
			imageView.setImageBitmap(bmThumb);
		} else {
			// THREAD_POOL_EXECUTOR runs thumbnail loads in parallel instead of one after another
			// on AsyncTask's default serial executor.
			new ImageLoadTask(this, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imMessage);
		}
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads the thumbnail at click time; if none is available, the click only logs
				// the problem.
				Bitmap bmThumb = ImageUtils.loadMessageThumb(null, imMessage.id);
				
				if (bmThumb == null) {
					Logger2.log("TBChatListAdapter", "fatal error: the image is missed.");
				} else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The thumbnail travels to the viewer as JPEG bytes at quality 80 in the
					// "picture" extra.
					bmThumb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					byte[] imageInByte = baos.toByteArray();

					Intent intent = new Intent(context, ImageViewerActivity.class);
					// NEW_TASK lets the viewer start even when the context used is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("picture", imageInByte);
					intent.putExtra("photoURL", imMessage.photoUrl); 
					Context appContext = TBApplication.appContext;
					// The original-image path uses the same id and user pattern as the thumbnail,
					// with a "_msg_org" suffix.
					intent.putExtra("photoPath", FileStore.getOriginalImageDir() + imMessage.id + "_"
							+ TBApplication.getCurrentUser().getUserId() + "_msg_org");
					
					context.startActivity(intent);
				}
			}
		});
	}
}
