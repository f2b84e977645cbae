/*
 * Backs the dialog that puts one stock into watchlist groups or takes it out, with one row per
 * group and a check box on each. A row's box starts checked when the cursor's _is_watching column
 * is non-null. Tapping anywhere on a row flips the box and asks the dialog to add the stock to
 * that row's id or remove it.
 */
package com.alvobex.watchlist;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvobex.alvobex.R;

public final class WatchListSelectAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * Receives the add and remove calls, and supplies the activity used to inflate rows.
     */
    final WatchListSelectDialogFragment dialog;
    
    public WatchListSelectAdapter(WatchListSelectDialogFragment dialog, Context context, Cursor c, boolean autoRequery) {
        // Starts with no cursor and with auto-requery on, whatever c and autoRequery are; the
        // dialog swaps the loader's cursors in.
        super(context, null, true);
        this.dialog = dialog;
    }
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SelectItemHolder holder = (SelectItemHolder) view.getTag();
            // The box's current state decides the action, not the database. The box flips at once
            // while the request runs, and the next bind sets it again from _is_watching.
            if (holder.checkBox.isChecked()) {
                holder.checkBox.setChecked(false);
                dialog.removeFromGroup(holder.stockId);
            }
            else {
                holder.checkBox.setChecked(true);
                dialog.addToGroup(holder.stockId);
            }

        }
    };

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The activity's inflater: DialogFragment.getLayoutInflater(Bundle) would build a new dialog
        // and adapter, and the loader's cursors would go to that unseen adapter.
        View rootView = dialog.getActivity().getLayoutInflater()
                .inflate(R.layout.listitem_watch_list_selector, parent, false);
        SelectItemHolder holder = new SelectItemHolder(this);
        holder.titleView = (TextView)rootView.findViewById(R.id.title);
        holder.checkBox = (CheckBox)rootView.findViewById(R.id.checkbox);
        rootView.setTag(holder);
        rootView.setOnClickListener(itemClickListener);
        return rootView;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        SelectItemHolder holder = (SelectItemHolder) view.getTag();
        holder.stockId = cursor.getInt(cursor.getColumnIndex("_id"));
        holder.titleView.setText(cursor.getString(cursor.getColumnIndex("_name")));
        // A null _is_watching means the stock is not in this group; any value, even 0, counts as
        // watching.
        holder.checkBox.setChecked(!(cursor.isNull(cursor.getColumnIndex("_is_watching"))));
    }
}
