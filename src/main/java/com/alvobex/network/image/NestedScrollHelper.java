/*
 * Holds two static helpers that load a round avatar image into a view through Volley, and
 * separately carries the nested-scrolling bookkeeping for one view. A scrolling view creates an
 * instance and enables it. It calls startNestedScroll when a gesture begins, forwards pre-scroll,
 * scroll and fling deltas through the dispatch methods, and calls stopNestedScroll at the end. The
 * accepting ancestor found by startNestedScroll is kept in nestedScrollingParent, and every
 * dispatch does nothing unless scrolling is enabled and that parent is set.
 */
package com.alvobex.network.image;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewParentCompat;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

public class NestedScrollHelper {
	/**
	 * Prefixes the relative path with IMAGE_BASE_URL and uses the circle default drawable for both
	 * the placeholder and the error image; fileName becomes the key the circled bitmap is saved
	 * under. Each call builds its own ImageLoader and BitmapCache, so no memory cache is shared
	 * between calls.
	 */
	public static void loadCircleImage(final String imageUrl, final String fileName, ImageView imageView) {
		ImageLoader imageLoader = new ImageLoader(TBApplication.getRequestQueue(), new BitmapCache());
		imageLoader.get(ApiUrls.IMAGE_BASE_URL + imageUrl, 
									new ImageResponseListener(imageView, fileName, R.drawable.ic_circle_default, R.drawable.ic_circle_default));
	}
	
	/**
	 * Works the same as loadCircleImage but uses the friend default drawable.
	 */
	public static void loadFriendImage(final String imageUrl, final String fileName, ImageView imageView) {
		ImageLoader imageLoader = new ImageLoader(TBApplication.getRequestQueue(), new BitmapCache());
		imageLoader.get(ApiUrls.IMAGE_BASE_URL + imageUrl, 
									new ImageResponseListener(imageView, fileName, R.drawable.ic_friend_default, R.drawable.ic_friend_default));
	}

	
	private final View view;
    /**
     * The ancestor that accepted the current nested scroll; a non-null value means a nested scroll
     * is in progress, and stopNestedScroll clears it.
     */
    private ViewParent nestedScrollingParent;
    private boolean nestedScrollingEnabled;

    // Temporary storage for consumed distances
    private int[] tmpOffset;

    public NestedScrollHelper(View view) {
        this.view = view;
    }

    ////////////////////////////////
    // Enable Nested Scrolling
    ////////////////////////////////
    public void setNestedScrollingEnabled(boolean enabled) {
        // Stop the nested scroll if scrolling had been enabled
        if (this.nestedScrollingEnabled) {
        	// Asks the view to end any gesture in progress before the flag changes.
        	ViewCompat.stopNestedScroll(this.view);
        }
        this.nestedScrollingEnabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return nestedScrollingEnabled;
    }

    ////////////////////////////////
    // Nested Scrolling Protocol
    ////////////////////////////////
    public boolean hasNestedScrollingParent() {
        return nestedScrollingParent != null;
    }

    public boolean startNestedScroll(int axes) {
        // A second start during the same gesture keeps the existing parent and reports success.
        if (hasNestedScrollingParent()) {
            return true;
        }
        if (isNestedScrollingEnabled()) {
            ViewParent parent = view.getParent();
            // child is the direct child of parent on the path up from view, as onStartNestedScroll
            // expects, while view stays the original scrolling target.
            View child = view;
            while (parent != null) {
                if (ViewParentCompat.onStartNestedScroll(parent, child, view, axes)) {
                    nestedScrollingParent = parent;
                    ViewParentCompat.onNestedScrollAccepted(parent, child, view, axes);
                    return true;
                }
                // A parent that is not a View cannot be a child, so child keeps its last View
                // while the walk continues upward.
                if (parent instanceof View) {
                    child = (View) parent;
                }
                parent = parent.getParent();
            }
        }
        return false;
    }

    public void stopNestedScroll() {
        if (nestedScrollingParent != null) {
            ViewParentCompat.onStopNestedScroll(nestedScrollingParent, view);
            nestedScrollingParent = null;
        }
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (isNestedScrollingEnabled() && nestedScrollingParent != null) {
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    // The window position is read before and after the parent scrolls, and the
                    // difference tells the caller how far the view itself moved. For example, a y
                    // of 200 and then 150 gives offsetInWindow[1] = -50.
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }

                ViewParentCompat.onNestedScroll(nestedScrollingParent, view, dxConsumed, dyConsumed,
                                dxUnconsumed, dyUnconsumed);

                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                return true;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (isNestedScrollingEnabled() && nestedScrollingParent != null) {
            if (dx != 0 || dy != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }

                // Callers may pass null; the reusable tmpOffset array then receives the parent's
                // consumption, so the result can still be computed.
                if (consumed == null) {
                    if (tmpOffset == null) {
                        tmpOffset = new int[2];
                    }
                    consumed = tmpOffset;
                }
                // The array is cleared first so that a parent that consumes nothing leaves zeros.
                consumed[0] = 0;
                consumed[1] = 0;
                ViewParentCompat.onNestedPreScroll(nestedScrollingParent, view, dx, dy,
                                consumed);

                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                // Returns true when the parent took any distance. For dy 30 with the parent
                // consuming 20, consumed[1] is 20 and the caller scrolls the remaining 10.
                return consumed[0] != 0 || consumed[1] != 0;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    /**
     * Passes consumed on so the parent knows whether this view handled the fling itself, and
     * returns the parent's answer.
     */
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        if (isNestedScrollingEnabled() && nestedScrollingParent != null) {
            return ViewParentCompat.onNestedFling(nestedScrollingParent, view, velocityX, velocityY, consumed);
        }
        return false;
    }

    /**
     * Gives the parent the first chance at a fling; true means the parent consumed it.
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (isNestedScrollingEnabled() && nestedScrollingParent != null) {
            return ViewParentCompat.onNestedPreFling(nestedScrollingParent, view, velocityX, velocityY);
        }
        return false;
    }
    
}
