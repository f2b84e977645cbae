package com.alvobex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.squareup.picasso.Picasso;
import com.alvobex.database.CircleDao;
import com.alvobex.model.Circle;
import com.alvobex.network.AsyncApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.ImageUtils;

/**
 * Binds one circle row per cursor row. Rows are grouped by the value of a, and a header divider is
 * shown only on the first row of the a == 0 and a == 1 groups.
 */
public final class CircleListAdapter extends CursorAdapter {
	private Context context = null;
	private String selectedCircleId = null;

	public CircleListAdapter(Context context, Cursor c) {
		super(context, c, 0);
		this.context = context;
	}

	public void setSelectedCircleId(String selectedId) {
		selectedCircleId = selectedId;
		notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.listitem_cirlce_list, null);
		CircleViewHolder holder = new CircleViewHolder(view);
		// The holder is kept in the view's tag, so bindView reuses the lookups instead of calling
		// findViewById on every bind.
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view == null || cursor == null) return;
		final CircleViewHolder holder = (CircleViewHolder) view.getTag();
		final Circle circle = new Circle(cursor);
		String smallIconURL = circle.icon;
		if (null != smallIconURL && smallIconURL.length() > 0) {
			smallIconURL = ImageUtils.getSmallImageUrl(smallIconURL);
			Picasso.with(this.context)
					.load(smallIconURL)
					.placeholder(R.drawable.ic_circle_default)
					.into(holder.icon);
		} else {
			Picasso.with(this.context)
					.load(R.drawable.ic_circle_default)
					.into(holder.icon);
		}

		// UNREAD BUTTON
		holder.unreadButton.setTextColor(Color.WHITE);
		// A k of 0 hides the badge with INVISIBLE, so it still takes up space. Values above 99 are
		// capped: 150 shows "99+".
		if (circle.unreadNum == 0) {
			holder.unreadButton.setVisibility(View.INVISIBLE);
		} else if (circle.unreadNum > 99) {
			holder.unreadButton.setText("99+");
			holder.unreadButton.setVisibility(View.VISIBLE);
		} else {
			holder.unreadButton.setText("" + circle.unreadNum);
			holder.unreadButton.setVisibility(View.VISIBLE);
		}
		
		// CIRCLE NAME
		holder.nameText.setText(circle.name);
		
		// MUTE ICON
		if (circle.mute == 1) {
			holder.muteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.muteIcon.setVisibility(View.GONE);
		}
		
		// MEMBER NUM
		holder.memberLayout.setVisibility(View.VISIBLE);
		holder.memberNum.setText(String.valueOf(circle.memberNum));
		
		// Loading bar.
		if(selectedCircleId != null && selectedCircleId.equals(""+circle.id)) {
			holder.loadingBar.setVisibility(View.GONE);
		}
		
		// The a == 0 header is shown only at cursor position 0, so these rows must sort to the top
		// of the cursor.
		if(circle.status == 0) {
			if (cursor.getPosition() == 0) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.groupName.setText(this.context.getText(R.string.invited_circle) + ": ");
				// The header count comes from the DAO, not from the cursor, and is queried on
				// every bind of that first row.
				CircleDao dao = CircleDao.getInstance(this.context);
				holder.groupNum.setText(dao.countCirclesByStatus(0)+"");
			} else {
				holder.divider.setVisibility(View.GONE);
			}
			
			// Hide the member count.
			holder.memberLayout.setVisibility(View.GONE);
			
			// Show accept icon and block icon.
			holder.blockIcon.setVisibility(View.VISIBLE);
			holder.acceptIcon.setVisibility(View.VISIBLE);
			
			// TAG
			holder.blockIcon.setTag(circle.id);
			holder.acceptIcon.setTag(circle.id);
			
			// LISTENER
			holder.blockIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					holder.loadingBar.setVisibility(View.VISIBLE);
					long cid = (Long) view.getTag();

					AsyncApi.updateName(cid + "", "92");
				}
			});
			
			// LISTENER
			holder.acceptIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					holder.loadingBar.setVisibility(View.VISIBLE);
					long cid = (Long) view.getTag();
					
					AsyncApi.postFollow(cid + "", "154");
				}
			});
			
			// In this group only the block and accept icons act; the row itself is made not
			// clickable.
			holder.rootView.setClickable(false);
		} else if(circle.status == 1) {
			 // The a == 1 header goes on the first joined row. That is the row at position 0, or
			 // the row whose previous row has circle_status 0.
			 if(cursor.getPosition() > 0 ) {
				 if(cursor.moveToPrevious()) {
					 int status = cursor.getInt(cursor.getColumnIndex("circle_status"));
					 if(status == 0) {
						 holder.divider.setVisibility(View.VISIBLE);
						 holder.groupName.setText(this.context.getText(R.string.joined_circle) + ": ");
						 CircleDao dao = CircleDao.getInstance(this.context);
						 holder.groupNum.setText(dao.countCirclesByStatus(1)+"");
					 } else {
						 holder.divider.setVisibility(View.GONE);
					 }
					 
					 // Moves the cursor back to this row, because CursorAdapter expects the
					 // position unchanged after bindView.
					 cursor.moveToNext();
				 } else {
					 // If moving back fails at a position above 0, the row is treated like the
					 // first row.
					 holder.divider.setVisibility(View.VISIBLE);
					 holder.groupName.setText(this.context.getText(R.string.joined_circle) + ": ");
					 CircleDao dao = CircleDao.getInstance(this.context);
					 holder.groupNum.setText(dao.countCirclesByStatus(1)+"");
				 } 
			 } else {
				 holder.divider.setVisibility(View.VISIBLE);
				 holder.groupName.setText(this.context.getText(R.string.joined_circle) + ": ");
				 CircleDao dao = CircleDao.getInstance(this.context);
				 holder.groupNum.setText(dao.countCirclesByStatus(1)+"");
			 }
			
			
			// GONE BLOCK ACCEPT LAYOUT.
			holder.blockIcon.setVisibility(View.GONE);
			holder.acceptIcon.setVisibility(View.GONE);
		} else if(circle.status == 2) {
			// Hide the member count.
			holder.memberLayout.setVisibility(View.GONE);
			
			holder.blockIcon.setVisibility(View.GONE);
			// In group a == 2 only accept is offered, with no header.
			holder.acceptIcon.setVisibility(View.VISIBLE);
			
			// TAG
			holder.acceptIcon.setTag(circle.id);
			
			// LISTENER
			holder.acceptIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					holder.loadingBar.setVisibility(View.VISIBLE);
					long cid = (Long) view.getTag();
					
					AsyncApi.postFollow(cid + "", "154");
				}
			});
			
			holder.divider.setVisibility(View.GONE);
		} else {
			// GONE BLOCK 
			holder.blockIcon.setVisibility(View.GONE);
			holder.acceptIcon.setVisibility(View.VISIBLE);
			
			// TAG
			holder.acceptIcon.setTag(circle.id);
			
			holder.acceptIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					long cid = (Long) view.getTag();
					holder.loadingBar.setVisibility(View.VISIBLE);
					// In every other a value, accept calls postShortcut instead of postFollow.
					AsyncApi.postShortcut(cid+"", "83");
				}
			});
			
			// Hide the member count.
			holder.memberLayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		
	}
	
}
