/*
 * Shows a horizontally scrolling row of text tabs, one per page of a ViewPager, and keeps the row,
 * the selection indicator and the selected tab in step with the pager. setViewPager builds the tab
 * views into the TabStrip child and registers one internal page listener. As the pager scrolls,
 * that listener moves the strip's indicator and scrolls this view so the current tab stays in
 * view. It then forwards each event to pageChangeListener when one is set. Taps go the other way:
 * a shared TabClickListener finds the tapped tab's index and sets the pager's current item.
 * setEqualWidthTabs must be called before setViewPager to take effect.
 */
package com.alvobex.View.SlidingTabs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alvobex.alvobex.R;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Modes read by setViewPager: in wrap mode each tab is as wide as its text, and in equal mode
     * each tab also gets weight 1 so spare width is shared evenly.
     */
    private static final int TAB_MODE_WRAP = 0;
    private static final int TAB_MODE_EQUAL = 1;

    /**
     * Package-private so TabClickListener can map a clicked view to its index; its children are
     * the tab views in adapter order.
     */
    final TabStrip tabStrip;
    /**
     * Package-private for TabClickListener; null until setViewPager is given a pager.
     */
    ViewPager viewPager;
    /**
     * Optional outside listener that gets every pager event after this layout has handled it; when
     * it is null, events are not forwarded.
     */
    ViewPager.OnPageChangeListener pageChangeListener;
    private int tabMode = TAB_MODE_WRAP;
    private int tabPadding;
    /**
     * Kept so setViewPager can detach it from the previous pager before attaching to a new one.
     */
    private ViewPager.OnPageChangeListener internalPageListener;

    public SlidingTabLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to this view's width when the tabs are narrower, which
        // gives equal-mode weights room to share.
        setFillViewport(true);

        // 24dp in pixels, for example 48 at density 2.0; scrollToTab leaves this gap to the left
        // of the tab it scrolls to.
        tabPadding = (int) (24.0f * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SlidingTabLayout(final Context context) {
        this(context, null);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Affects only tabs built by a later setViewPager call. True selects equal-width tabs, false
     * selects wrap mode.
     */
    public final void setEqualWidthTabs(final boolean equalWidth) {
        tabMode = equalWidth ? TAB_MODE_EQUAL : TAB_MODE_WRAP;
    }

    /**
     * Rebuilds every tab from the pager's adapter. Calling it again, or with null, first clears
     * the old tabs and unhooks the old listener, so only the newest pager drives this layout.
     */
    public final void setViewPager(final ViewPager newPager) {
        tabStrip.removeAllViews();

        if ((viewPager != null) && (internalPageListener != null)) {
            viewPager.removeOnPageChangeListener(internalPageListener);
        }
        viewPager = newPager;
        if (newPager != null) {
            newPager.addOnPageChangeListener(internalPageListener = new ViewPager.OnPageChangeListener() {
                // Last scroll state reported by the pager; onPageSelected uses it to tell a
                // selection made at rest from one made during a drag or settle.
                private int scrollState;

                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                    final int tabCount = tabStrip.getChildCount();
                    // Ignores positions outside the tab list, such as events that arrive before
                    // any tabs exist.
                    if ((tabCount == 0) || (position < 0) || (position >= tabCount)) {
                        return;
                    }

                    tabStrip.setScrollPosition(position, positionOffset);

                    final View selectedTitle = tabStrip.getChildAt(position);
                    // Scrolls further right in proportion to how far the page has moved toward the
                    // next one: offset 0.5 on a 200px tab adds 100px.
                    final int extraOffset = (selectedTitle != null)
                            ? (int) (positionOffset * selectedTitle.getWidth())
                            : 0;
                    scrollToTab(position, extraOffset);

                    if (pageChangeListener != null) {
                        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int state) {
                    scrollState = state;

                    if (pageChangeListener != null) {
                        pageChangeListener.onPageScrollStateChanged(state);
                    }
                }

                @Override
                public void onPageSelected(final int position) {
                    // While the pager is dragging or settling, onPageScrolled already moves the
                    // indicator and the scroll, so only a selection made while idle snaps them
                    // here.
                    if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                        tabStrip.setScrollPosition(position, 0f);
                        scrollToTab(position, 0);
                    }

                    // Marks exactly one tab as selected so the selected state drives each tab's
                    // state-based text colour and background.
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        tabStrip.getChildAt(i).setSelected(position == i);
                    }

                    if (pageChangeListener != null) {
                        pageChangeListener.onPageSelected(position);
                    }
                }
            });

            // Tab count and titles are read from the adapter once, so later adapter changes need
            // another setViewPager call to show.
            final PagerAdapter adapter = viewPager.getAdapter();
            // One listener serves every tab, because it finds the index by comparing the clicked
            // view with the strip's children.
            final TabClickListener tabClickListener = new TabClickListener(this);

            for (int i = 0; i < adapter.getCount(); i++) {

                View tabView = null;
                TextView tabTitleView = null;

                if (tabMode == TAB_MODE_WRAP) {

                    final Context lContext = getContext();

                    final TextView tabTempTitleView = new TextView(lContext);
                    tabTempTitleView.setGravity(Gravity.CENTER);
                    tabTempTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tabTempTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                    // On Honeycomb and newer, the selectable background set below replaces this
                    // grey colour.
                    tabTempTitleView.setBackgroundColor(lContext.getResources().getColor(R.color.colorBGGrey));

                    // Use the theme's selectable background on the tab title view
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        final TypedValue outValue = new TypedValue();
                        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                                outValue, true);
                        tabTempTitleView.setBackgroundResource(outValue.resourceId);
                    }

                    // If we're running on ICS or newer, enable all-caps
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tabTempTitleView.setAllCaps(true);
                    }

                    // 16dp padding on every side, for example 32px at density 2.0.
                    int padding = (int) (16 * getResources().getDisplayMetrics().density);
                    tabTempTitleView.setPadding(padding, padding, padding, padding);

                    tabView = tabTempTitleView;

                } else {

                    final Context lContext = getContext();

                    final TextView tabTempTitleView = new TextView(lContext);
                    tabTempTitleView.setGravity(Gravity.CENTER);
                    tabTempTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tabTempTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                    // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the strip
                    // honours the 1.0 weight; with wrap-content width, each tab gets an equal
                    // share of leftover space added to its text width.
                    TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams
                            (
                                    TableLayout.LayoutParams.WRAP_CONTENT
                                            ,TableLayout.LayoutParams.WRAP_CONTENT
                                            ,1.0f
                            );
                    tabTempTitleView.setLayoutParams(tableRowParams);
                    tabTempTitleView.setBackgroundColor(getResources().getColor(R.color.colorBGGrey));

                    // Use the theme's selectable background on the tab title view
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        final TypedValue outValue = new TypedValue();
                        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                                outValue, true);
                        tabTempTitleView.setBackgroundResource(outValue.resourceId);
                    }

                    // If we're running on ICS or newer, enable all-caps
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tabTempTitleView.setAllCaps(true);
                    }

                    int padding = (int) (16 * getResources().getDisplayMetrics().density);
                    tabTempTitleView.setPadding(padding, padding, padding, padding);

                    tabView = tabTempTitleView;

                }

                if (TextView.class.isInstance(tabView)) {
                    tabTitleView = (TextView) tabView;
                }

                tabTitleView.setText(adapter.getPageTitle(i));
                tabView.setOnClickListener(tabClickListener);
                tabTitleView.setTextColor(getResources().getColorStateList(R.color.tab_text_color));

                tabStrip.addView(tabView);

                tabStrip.setBackgroundColor(getResources().getColor(R.color.colorBGGrey));

                // Marks the tab for the pager's current page as selected at the time the tabs are
                // built.
                if (i == viewPager.getCurrentItem()) {
                    tabView.setSelected(true);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab at tabIndex, shifted right by extraOffset pixels, sits tabPadding from
     * the left edge, and does nothing for an index out of range. At density 2.0, tab 2 with left
     * 300 and offset 0 gives scrollTo(252, 0), while tab 0 with offset 0 gives scrollTo(0, 0) with
     * no gap.
     */
    final void scrollToTab(final int tabIndex, final int extraOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if ((tabStripChildCount == 0) || (tabIndex < 0) || (tabIndex >= tabStripChildCount)) {
            return;
        }

        final View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int scrollAmountX = selectedChild.getLeft() + extraOffset;

            if ((tabIndex > 0) || (extraOffset > 0)) {
                // We're not at the start, so leave room for the tab padding
                scrollAmountX -= tabPadding;
            }
            scrollTo(scrollAmountX, 0);
        }
    }

}
