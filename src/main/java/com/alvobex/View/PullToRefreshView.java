/*
 * Wraps a content child with a header that starts at zero height, and moves it through four states
 * in response to touch events. onInterceptTouchEvent watches each gesture. Once the finger moves
 * down past the touch slop while the content is at its top, it claims the gesture. onTouchEvent
 * then sizes the header to half the finger's travel and switches between PULLING and
 * RELEASE_TO_REFRESH. Releasing past the threshold pins the header open, shows the spinner and
 * calls the listener once. Touches are then ignored until onRefreshComplete collapses the header.
 */
package com.alvobex.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvobex.alvobex.R;

/**
 * Vertical container around a list: pulling the list down from its top shows a header, and
 * releasing it past the header's height calls the RefreshListener. The header stays (spinning)
 * until onRefreshComplete is called.
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * The state field holds one of these values. REFRESHING blocks both touch handlers until
     * onRefreshComplete sets IDLE again.
     */
    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private LinearLayout header;
    private ProgressBar headerProgress;
    private TextView headerText;
    /**
     * 56 dp in pixels, e.g. 112 px at density 2.0. It is both the pull threshold and the height
     * held while refreshing.
     */
    private int headerHeight;
    private int touchSlop;
    private int state = IDLE;
    /**
     * The y of the latest ACTION_DOWN seen by either handler. The pull distance is measured from
     * it.
     */
    private float downY;
    /**
     * Once set, onInterceptTouchEvent returns true, which hands the rest of the gesture to
     * onTouchEvent.
     */
    private boolean dragging;
    private RefreshListener refreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setIndeterminate(true);
        headerProgress.setVisibility(GONE);
        // The spinner is a square half the header's height, and the text padding is a third of
        // that: with 112 px that gives a 56 px spinner and 18 px padding.
        int size = headerHeight / 2;
        header.addView(headerProgress, new LayoutParams(size, size));
        headerText = new TextView(context);
        headerText.setPadding(size / 3, 0, 0, 0);
        header.addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The header is inserted at index 0 and hidden by its zero height. Children added
        // afterwards, as from a layout, follow it, so contentAtTop looks for the content at index
        // 1.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Ends a refresh: the header is hidden again.
     */
    public void onRefreshComplete() {
        state = IDLE;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        // An upward move after ACTION_DOWN gives a negative pull, which is clamped to 0 here.
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }

    private void showState(int newState) {
        state = newState;
        switch (newState) {
            case PULLING:
                headerProgress.setVisibility(GONE);
                headerText.setText(R.string.pull_to_refresh);
                break;
            case RELEASE_TO_REFRESH:
                headerProgress.setVisibility(GONE);
                headerText.setText(R.string.release_to_refresh);
                break;
            case REFRESHING:
                headerProgress.setVisibility(VISIBLE);
                headerText.setText(R.string.refreshing);
                break;
            default:
                break;
        }
    }

    /**
     * True when the content child cannot scroll further up.
     */
    private boolean contentAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // An empty list counts as being at its top. Otherwise the first item shown must be
            // position 0, and its top must not lie above the list's top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        // Views that are not lists use canScrollVertically(-1), and a missing content child counts
        // as being at its top.
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture to the content while the header stays open.
        if (state == REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel beyond the slop counts, e.g. more than 16 px when the slop
                // is 16.
                if (ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                    showState(PULLING);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming ACTION_DOWN keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Halving the finger's travel means that with a 112 px header the finger must move
                // 224 px to reach RELEASE_TO_REFRESH.
                int pulled = (int) ((ev.getY() - downY) / 2);
                setHeaderHeight(pulled);
                showState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULLING);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RELEASE_TO_REFRESH) {
                    setHeaderHeight(headerHeight);
                    showState(REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else {
                    // A release short of the threshold, or a cancel, collapses the header just as
                    // a completed refresh does.
                    onRefreshComplete();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
