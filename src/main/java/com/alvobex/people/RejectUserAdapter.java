/*
 * Lists users with an avatar, a name and a remove button. Clicking the button shows the row's
 * spinner and sends that user's id to ContentApi, using fetchItem when the adapter was built with
 * mode 0 and patchItem for any other mode. Each bind hides the spinner again, and the user id
 * travels to the click handler through the button's tag.
 */
package com.alvobex.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvobex.model.UserInfo;
import com.alvobex.model.UserList;
import com.alvobex.network.ContentApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.FileStore;
import com.alvobex.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public final class RejectUserAdapter extends BaseAdapter {
     private List<UserInfo> users = new ArrayList<UserInfo>();
     private Context context;

     int mode=0;
     private String keyword=null;

     public RejectUserAdapter(UserList userList, Context context, int mode) {

          // Keeps a reference to userList.users, so changes to that list appear after
          // notifyDataSetChanged.
          this.users = userList.users;
          this.context = context;
          this.mode=mode;
     }

     @Override
     public int getCount() {
          return users.size() ;
     }

     @Override
     public Object getItem(int position) {
          return users.get(position);
     }

     @Override
     public long getItemId(int position) {
          return 0;
     }

     @Override
     public View getView(int position, View convertview, ViewGroup parent) {
          View view = convertview;

          // A given convertView is reused as is; its child views are looked up again on every
          // bind.
          if (null == view ) {
               LayoutInflater inflater=(LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
               view = inflater.inflate(R.layout.listitem_reject_user, null);
          }

          ImageView img = (ImageView)view.findViewById(R.id.iv_search_avatar);
          TextView tv_name = (TextView)view.findViewById(R.id.tv_result_name);
          TextView iv_btn_right = (TextView)view.findViewById(
               R.id.tv_remove_reject);
          UserInfo user = users.get(position);
          String imagePath = FileStore.getImageDir() + user.getUserId();
          final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
          progressBar.setVisibility(View.GONE);

          ImageUtils.loadAvatar(user, img);
          // A recycled row gets its current user's id as the tag and a new listener, so a click
          // always sends the id of the user now shown.
          iv_btn_right.setTag(user.getUserId());
          iv_btn_right.setOnClickListener(new View.OnClickListener() {
               public void onClick(final View v) {
                    // The spinner is shown here and hidden again whenever the row is rebound.
                    progressBar.setVisibility(View.VISIBLE);
					// mode is fixed by the constructor, so every row in one adapter takes the same
					// branch.
					if (mode==0) {
						ContentApi.fetchItem((String)v.getTag(), "156");
					} else {
					 	ContentApi.patchItem((String)v.getTag(), "43");
					}
				}
          });

          tv_name.setText(user.fullName);
          return view;
     }
}
