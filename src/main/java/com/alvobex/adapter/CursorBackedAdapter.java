/*
 * Pager adapter whose pages are the rows of a swappable Cursor, for subclasses to turn into
 * fragments. changeCursor detaches the observers from the old cursor, installs the new one and
 * attaches the same two observers to it. It then refreshes the pager. A data-set change or
 * invalidation on the attached cursor also refreshes the pager. The observers are created once and
 * reused across cursors, so the ones unregistered from an old cursor are the same objects that
 * were registered on it.
 */
package com.alvobex.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class CursorBackedAdapter extends FragmentStatePagerAdapter {
       /**
        * Subclasses read rows from this cursor. Replace it through changeCursor, so the observers
        * move with it.
        */
       protected Cursor cursor;

       private ContentObserver contentObserver;

       private DataSetObserver dataSetObserver;

       public CursorBackedAdapter(FragmentManager mgr) {

           super(mgr);
       }

       /**
        * The old cursor is only detached here, not closed. On the first call the ContentObserver's
        * new Handler() binds to the calling thread's Looper, so that thread must have one, such as
        * the main thread.
        */
       public final void changeCursor(Cursor newCursor) {
           Cursor oldCusor = cursor;
           if (oldCusor != null) {
               oldCusor.unregisterContentObserver(contentObserver);
               oldCusor.unregisterDataSetObserver(dataSetObserver);
           }
           cursor = newCursor;
           // This observer only passes the change to its superclass, so content changes by
           // themselves do not refresh the pager.
           if (contentObserver == null)
               contentObserver = new ContentObserver(new Handler()) {

                   @Override
                   public void onChange(boolean selfChange) {
                       super.onChange(selfChange);
                   }
               };

           if (dataSetObserver == null)
               dataSetObserver = new DataSetObserver() {

                   @Override
                   public void onChanged() {
                       super.onChanged();
                       try {
                           // Exceptions from the refresh are caught and dropped here, so a failing
                           // refresh does not propagate out of the cursor's notification.
                           notifyDataSetChanged();
                       } catch (Exception e) {
                       }
                   }

                   @Override
                   public void onInvalidated() {
                       super.onInvalidated();
                       try {
                           notifyDataSetChanged();
                       } catch (Exception e) {
                       }
                   }
               };
           // A null cursor is allowed. No observers are attached, and getCount then reports zero
           // pages.
           if (cursor != null) {
               cursor.registerContentObserver(contentObserver);
               cursor.registerDataSetObserver(dataSetObserver);
           }
           try {
               // The refresh runs even when the new cursor is null, so the pager drops its pages.
               // An exception is printed rather than thrown.
               notifyDataSetChanged();
           } catch (Exception e) {
               e.printStackTrace();
           }
       }

       // page count: rows in the current cursor, 0 when there is none
       @Override
       public final int getCount() {
           return cursor == null ? 0 : cursor.getCount();
       }

}
