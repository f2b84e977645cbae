/*
 * Lists search results with an avatar, a name and an invite button. Clicking the button shows the
 * row's spinner and calls ContentApi.fetchDetail with the user's id, read from the button's tag.
 * setKeyword stores a user id and redraws the list, and the row whose userId equals it has its
 * spinner hidden.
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
import com.alvobex.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {

     private List<UserInfo> results = new ArrayList<UserInfo> ();
     private Context context;
     private String keyword;

     public SearchResultAdapter(UserList userlist,Context context) {

          // Keeps a reference to userlist.users, so changes to that list appear after
          // notifyDataSetChanged.
          this.results = userlist.users;
          this.context = context;

     }

     /**
      * The value is compared with user ids in getView, not with names.
      */
     public void setKeyword(final String keyword) {
     this.keyword = keyword;
     this.notifyDataSetChanged();
     }

     @Override
     public int getCount() {
          return results.size();
     }

     @Override
     public Object getItem(int position) {
          return results.get(position);
     }

     @Override
     public long getItemId(int position) {
          return 0;
     }

     @Override
     public View getView(int position, View convertview, ViewGroup parent) {
          View view = convertview;

          if (null == view ) {
               LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
               view = inflater.inflate(R.layout.listitem_search_result, null);
          }

          UserInfo user = results.get(position);
          ImageView img = (ImageView)view.findViewById(R.id.iv_search_avatar);
          TextView tv_name = (TextView)view.findViewById(R.id.tv_result_name);
          ImageView iv_btn_right = (ImageView)view.findViewById(R.id.iv_send_invite);

          final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
          // Only the row matching keyword has its spinner hidden; other rows keep the spinner
          // visibility their view already had.
          if (this.keyword!=null){
          	if (this.keyword.equals(user.getUserId())){
          		progressBar.setVisibility(View.GONE);
          	}
          }
          ImageUtils.loadAvatar(user, img);
          // The tag is reset on every bind, so a recycled row's click sends the id of the user now
          // shown.
          iv_btn_right.setTag(user.getUserId());
          iv_btn_right.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
              	progressBar.setVisibility(View.VISIBLE);
              	ContentApi.fetchDetail((String)v.getTag(), "153");
              }
          });

          tv_name.setText(user.fullName);
          return view;
     }
}
