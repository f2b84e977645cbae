/*
 * A ListView that measures itself at the full height of its content and notifies an optional
 * listener after every measure pass.
 */
package com.alvobex.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MeasuredListView extends ListView {

    private RefreshListener refresher;
    public MeasuredListView(Context context) {
        super(context);
    }

    public MeasuredListView(Context context, AttributeSet attrs) {
        super(context,attrs,0);
    }

    public final void setRefresher(RefreshListener r) {
        this.refresher = r;
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure at full content height so the list does not scroll by itself
        int heightMeasureSpecCustom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the 30 bits a MeasureSpec keeps for size, because the top
        // two bits hold the mode. AT_MOST then lets the list report the summed height of its rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);

        // The listener runs after each measure pass, which can happen several times per layout.
        if (refresher != null) {
            refresher.onRefresh();
        }
    }
}
