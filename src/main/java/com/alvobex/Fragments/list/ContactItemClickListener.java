/*
 * Opens a contact's home page when a row at or past the invitation rows of ContactListFragment's
 * list is tapped.
 */
package com.alvobex.Fragments.list;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alvobex.Activity.TBUserHomePageActivity;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private ContactListFragment owner;

    ContactItemClickListener(ContactListFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= owner.friendAdapter.getInviteCount()) {
            Intent it = new Intent(owner.activity, TBUserHomePageActivity.class);
            // The user at that adapter position is passed as the extra.
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the home page forward
            // instead of stacking a new one.
            it.putExtra("Intent with friend", owner.friendAdapter.getUser(position));
            it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            owner.activity.startActivity(it);
        }
    }
}
