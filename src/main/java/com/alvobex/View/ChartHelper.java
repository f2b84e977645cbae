package com.alvobex.View;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.stock.marketdata.StockChartView;

/**
 * A view that holds one StockChartView, so the chart can be handed to a list as its header.
 */
public class ChartHelper extends FrameLayout {

    public ChartHelper(Context context) {
        super(context);
    }

    /**
     * Shows the chart in this view, moving it out of any view that held it before.
     */
    public void attachChart(StockChartView chart) {
        if (chart.getParent() instanceof ViewGroup)
            ((ViewGroup) chart.getParent()).removeView(chart);
        removeAllViews();
        addView(chart);
    }
}
