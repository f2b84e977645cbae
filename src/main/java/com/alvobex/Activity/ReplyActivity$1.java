package com.alvobex.Activity;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class ReplyActivity$1 implements ViewTreeObserver.OnGlobalLayoutListener {
	private ReplyActivity activity;
	private LinearLayout layout;

	ReplyActivity$1(ReplyActivity replyactivity, LinearLayout linearlayout) {
		activity = replyactivity;
		layout = linearlayout;
	}

	/**
	 * The keyboard counts as shown when the root is over 100 dp taller than the layout. At density
	 * 3.0 that threshold is 300 px. The scroll is posted 100 ms later, and only when the keyboard
	 * goes from hidden to shown.
	 */
	public final void onGlobalLayout() {
		int i = layout.getRootView().getHeight() - layout.getHeight();
		int j = (int) (100D * (double) activity.getResources().getDisplayMetrics().density);
		if (i > j) {
			if (!activity.keyboardShown)
				ReplyActivity.handler.postDelayed(new ScrollToBottomTask(activity), 100L);
			activity.keyboardShown = true;
		} else if (activity.keyboardShown) {
			activity.keyboardShown = false;
		}
	}
}
