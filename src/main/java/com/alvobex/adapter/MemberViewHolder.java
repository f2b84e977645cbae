/*
 * Holds the avatar, name and kick button views of one member grid cell, found once in the
 * constructor so GroupMemberAdapter can reuse them; the adapter argument is not read.
 */
package com.alvobex.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvobex.View.CircleImageView;
import com.alvobex.alvobex.R;

final class MemberViewHolder {
    CircleImageView avatar;
    TextView nameText;
    FrameLayout kickButton;

    public MemberViewHolder(GroupMemberAdapter groupMemberAdapter,View grideItem) {
      avatar = (CircleImageView) grideItem
              .findViewById(R.id.avatar);
      nameText = (TextView) grideItem
              .findViewById(R.id.name);
      kickButton = (FrameLayout) grideItem.findViewById(R.id.kick);
        }
    }
