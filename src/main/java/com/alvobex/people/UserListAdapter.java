/*
 * Lists group members, picking a row view class from a mode and each user's isAdmin flag. The list
 * constructor takes a mode flag and, in mode 0, moves admins to the front; the GroupRoom
 * constructor uses mode 1 and flags members who are also admins. In modes 0 and 1, getView
 * highlights the row whose id equals keyword, puts the admin count on position 0 and the
 * remaining-member count on position pinnedCount. Modes 10 to 12 draw block or apply rows without
 * headers.
 */
package com.alvobex.people;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvobex.View.circle.AdminUserView;
import com.alvobex.View.circle.ApplyUserView;
import com.alvobex.View.circle.BlockUserView;
import com.alvobex.View.circle.CircleUserHolder;
import com.alvobex.View.circle.KickUserView;
import com.alvobex.model.UserInfo;
import com.alvobex.chatroom.GroupRoom;

import java.util.ArrayList;
import java.util.List;

public final class UserListAdapter extends BaseAdapter {
	private List<UserInfo> items= null;
	/**
	 * Filled only in mode 0 of the list constructor, with the admins taken out of the list before
	 * they are put back at its front.
	 */
	private List<UserInfo> pinnedItems=new ArrayList<UserInfo>();
	private int pinnedCount = 0;
	private Context context = null;

	private int totalCount;
	private GroupRoom source = null;
	private int mode = 0;
	private long ownerId;
	private String keyword;

     /**
      * Mode 0 changes usereList in place, and that same list becomes the backing list.
      */
     public UserListAdapter(Context context, List<UserInfo> usereList, long id,
	 	int flag) {
         this.context = context;
         this.ownerId=id;
         this.mode = flag;
         if (mode == 0) {
             // 管理员移到列表最前
             for (int i = 0; i < usereList.size(); i++) {
            	 if (usereList.get(i).isAdmin) {
            		 pinnedItems.add(usereList.get(i));
            		 usereList.remove(i);
            		 // Steps back after a removal so the element shifted into slot i is checked
            		 // next. Example: [A admin, B, C admin] pins A and C, leaves [B], and ends as
            		 // [A, C, B] with pinnedCount 2.
            		 i--;
            	 }
             }
             pinnedCount = pinnedItems.size();
             int notPinnedCount = usereList.size();
             usereList.addAll(0, pinnedItems);
         }
         items = usereList;
     }

     /**
      * Uses mode 1 and the room's member list directly; a member whose userId matches any admin is
      * flagged isAdmin, and the others keep their current flag.
      */
     public UserListAdapter(Context context, GroupRoom room) {

          this.context = context;
          this.source = room;
          mode = 1;
          final ArrayList<UserInfo> totalFriends = room.getMembers();
          final ArrayList<UserInfo> pinnedFriends = room.getAdmins();

          for (int i = 0; i < totalFriends.size(); i++) {
          		for (int j = 0; j < pinnedFriends.size(); j++) {
          			if(totalFriends.get(i).getUserId().equals(pinnedFriends.get(j).getUserId())){
          				totalFriends.get(i).isAdmin = true;
          			}
          		}
          }

          // pinnedCount is the size of the admin list whether or not every admin appears among the
          // members.
          pinnedCount = pinnedFriends.size();
          totalCount = totalFriends.size();
          items = totalFriends;
     }

     /**
      * The list constructor never sets totalCount, so it stays 0 until this is called; the member
      * header shows totalCount minus pinnedCount.
      */
     public void setTotalCount(final int totalCount) {
     this.totalCount = totalCount;
     }

     /**
      * Redraws so that, in modes 0 and 1, the row whose userId equals keyword is highlighted.
      */
     public void setKeyword(final String keyword) {
     this.keyword = keyword;
     this.notifyDataSetChanged();
     }

     @Override
     public long getItemId(int position) {
     return 0;
     }

     private UserInfo getItemAt(int position) {
     return items.get(position);
     }

     @Override
     public Object getItem(int position) {
          return getItemAt(position);
     }

     @Override
     public int getCount() {
          // A null list reports no rows.
          if (items != null) {
          return items.size() ;
          }
          return 0;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          UserInfo user = getItemAt(position);
          // Modes 10 and 11 show blocked-user rows, ignore hidden only in 11. Mode 12 shows an apply row.
          // Any other mode besides 0 and 1 returns convertView unchanged.
          if (mode != 0 && mode != 1) {
               if (mode != 10 && mode != 11) {
                    if (mode != 11 && mode == 12) {
                         convertView = new ApplyUserView(convertView, context,
                              "" + ownerId, user).getRootView();
                    }
               } else {
                    BlockUserView checkable = new BlockUserView(convertView,
                         context, "" + ownerId, user);
                    if (mode == 11) {
                         checkable.setIgnoreEnabled(true);
                    } else {
                         checkable.setIgnoreEnabled(false);
                    }
                    convertView = checkable.getRootView();
               }
          } else {
               CircleUserHolder item;
               // Mode 1 binds rows to the room, with admins as ApplyUserView. Mode 0 binds rows
               // to ownerId, with admins as AdminUserView and others as KickUserView.
               if (user.isAdmin) {
                    if (mode == 1) {
                         item = new ApplyUserView(convertView, context, source, user);
                    } else {
                         item = new AdminUserView(convertView, context, "" + ownerId, user);
                    }
               } else if (mode == 1) {
                    item = new AdminUserView(convertView, context, source, user);
               } else {
                    item = new KickUserView(convertView, context, "" + ownerId, user);
               }
               if (keyword != null && keyword.equals(user.getUserId())) {
                    item.highlight();
               }
               // Row views can be reused, so each row other than position 0 clears the admin
               // header.
               if (position == 0) {
                    item.setAdminCount(true, pinnedCount);
               } else {
                    item.setAdminCount(false, 0);
               }
               // 置顶项之后的第一项显示其余成员的数目
               if (pinnedCount != 0 && position == pinnedCount) {
                    item.setMemberCount(true, totalCount - pinnedCount);
               } else if (position != 0) {
                    item.setMemberCount(false, 0);
               }
               convertView = item.getRootView();
          }
          return convertView;
     }
}
