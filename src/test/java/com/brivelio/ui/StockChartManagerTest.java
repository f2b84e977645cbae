package com.brivelio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvobex.alvobex.AppTestRunner;
import com.market.portfolio.QuoteState;
import com.rentavan.charts.Axis;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.MultiValueDataPoint;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.Tooltip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/**
 * StockChartManager builds the candle chart with volume from a few quotes; the chart holds
 * the candles, the axes hold the ranges the manager fitted, and a long touch tracks a candle into
 * the tooltip text.
 */
@RunWith(AppTestRunner.class)
public class StockChartManagerTest {

    private static QuoteState quote(long time, double open, double high, double low, double close, double volume) {
        QuoteState q = new QuoteState();
        q.entryTime = time;
        q.dayChange = open;
        q.openPnl = high;
        q.closePnl = low;
        q.lastPnl = close;
        q.weight = volume;
        return q;
    }

    @Test
    public void candlesGoIntoTheChartAndFitItsAxes() {
        Context context = RuntimeEnvironment.getApplication();
        ChartView view = new ChartView(context);
        ShinobiChart chart = view.getShinobiChart();
        StockChartManager manager = new StockChartManager(chart, context);
        manager.setInterval(5);
        manager.setChartType(0);

        long t0 = 1700000000000L;
        long step = 5 * 60 * 1000L;
        ArrayList<QuoteState> quotes = new ArrayList<QuoteState>();
        quotes.add(quote(t0, 10.0, 11.0, 9.5, 10.5, 1000));
        quotes.add(quote(t0 + step + 20000, 10.5, 12.0, 10.0, 11.5, 3000));
        quotes.add(quote(t0 + 2 * step, 11.5, 11.8, 10.8, 11.0, 2000));
        quotes.add(quote(t0 + 3 * step, 11.0, 13.0, 10.9, 12.5, 4000));
        manager.setData(quotes, true);

        // The x axis is the manager's date axis; it shows the first to the last candle.
        DateTimeAxis xAxis = (DateTimeAxis) chart.getXAxis();
        assertNotNull(xAxis);
        assertEquals(Axis.Orientation.HORIZONTAL, xAxis.getOrientation());
        DateRange shown = (DateRange) xAxis.getCurrentDisplayedRange();
        assertEquals(t0, shown.getMinimum().getTime());
        assertEquals(t0 + 3 * step, shown.getMaximum().getTime());

        // The price axis: default range from all quotes (low 9.5 - 1.75, high 13 + 0.7), shown
        // range refitted to the candles on screen (9.5 - 3.5/2 .. 13 + 3.5/6).
        Axis<?, ?> priceAxis = chart.getYAxis();
        NumberRange priceDefault = (NumberRange) priceAxis.getDefaultRange();
        assertEquals(7.75, priceDefault.getMinimum(), 1e-9);
        assertEquals(13.7, priceDefault.getMaximum(), 1e-9);
        NumberRange priceShown = (NumberRange) priceAxis.getCurrentDisplayedRange();
        assertEquals(9.5 - 1.75, priceShown.getMinimum(), 1e-9);
        assertEquals(13.0 + 3.5 / 6, priceShown.getMaximum(), 1e-9);

        // The volume axis of the stacked volume columns: 0 to five times the largest volume.
        Axis<?, ?> volumeAxis = chart.getYAxisForSeries(StockChartManager.risingVolumeSeries);
        assertTrue(volumeAxis != priceAxis);
        NumberRange volumeShown = (NumberRange) volumeAxis.getCurrentDisplayedRange();
        assertEquals(0.0, volumeShown.getMinimum(), 1e-9);
        assertEquals(20000.0, volumeShown.getMaximum(), 1e-9);

        // The candles, evenly spaced from the first quote's time, with their values.
        DataAdapter<?, ?> rising = StockChartManager.risingVolumeSeries.getDataAdapter();
        assertEquals(3, rising.size());
        assertEquals(4000.0, (Double) rising.get(2).getY(), 1e-9);

        // A long touch on the chart tracks the nearest candle into the tooltip.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        final Object[] tracked = new Object[2];
        chart.setOnTrackingInfoChangedForTooltipListener(new ShinobiChart.OnTrackingInfoChangedForTooltipListener() {
            @Override
            public void onTrackingInfoChanged(Tooltip tooltip, DataPoint<?, ?> dataPoint, DataPoint<?, ?> currentPoint,
                    DataPoint<?, ?> previousPoint) {
                manager.onTrackingInfoChanged(tooltip, dataPoint, currentPoint, previousPoint);
                tracked[0] = dataPoint;
                tracked[1] = tooltip.getView().getText().toString();
            }
        });
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 399, 56, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        MultiValueDataPoint<?, ?> candle = (MultiValueDataPoint<?, ?>) tracked[0];
        assertNotNull(candle);
        assertEquals(new Date(t0 + 3 * step), candle.getX());
        assertEquals(13.0, (Double) candle.getHigh(), 1e-9);
        assertEquals(10.9, (Double) candle.getLow(), 1e-9);
        String text = (String) tracked[1];
        assertTrue(text, text.contains("Open: 11.0") && text.contains("High: 13.0") && text.contains("Volume: 4000.0"));
    }
}
