/*
 * Runnable that selects the last row of ReplyActivity's list, and does nothing while the activity
 * has no reply adapter yet.
 */
package com.alvobex.Activity;

final class ScrollToBottomTask implements Runnable {

    @Override
    public final void run() {

        if (activity.replyAdapter != null) {

            activity.listView.setSelection(activity.replyAdapter.getCount() - 1);
        }
    }

    private ReplyActivity activity;

    ScrollToBottomTask(ReplyActivity activity) {

        this.activity = activity;
    }
}
