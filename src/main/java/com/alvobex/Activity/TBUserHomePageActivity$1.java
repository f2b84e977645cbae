package com.alvobex.Activity;

import android.widget.AbsListView;

import com.alvobex.network.ItemRequests;

final class TBUserHomePageActivity$1
  implements AbsListView.OnScrollListener
{
  private TBUserHomePageActivity activity;
  private boolean atBottom = false;

  TBUserHomePageActivity$1(TBUserHomePageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState)
  {
    if ((this.atBottom) && (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))
    {
        atBottom = false;
        // Loads older messages once the end of the list is reached
        if (!activity.loadingMore)
        {
            activity.loadingMore = true;
            ItemRequests.loadItemDetails(activity.friend.getUserId(), activity.adapter.getBottomId(), "53");
      }
    }
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0))
      this.atBottom = true;
    else
      this.atBottom = false;
  }
}
