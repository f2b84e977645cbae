package com.stock.listener;

/**
 * Told by StockChartView each time it has drawn new chart data.
 */
public interface ChartListener {
    void onChartUpdated();
}
