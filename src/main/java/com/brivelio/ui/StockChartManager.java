/*
 * Draws a stock chart on a ShinobiChart. setData turns a list of QuoteState into a candlestick or
 * line series on a price axis, and when showVolume is set it adds rising and falling volume
 * columns on a second y axis scaled to keep them low in the plot. Quotes are laid out at evenly
 * spaced times (baseTime plus index times intervalMillis), and timeOffsets keeps each quote's
 * distance from its real entryTime so tooltips can show the real time. The chart, axes, series and
 * volume adapters are static fields, so each setData call first removes what the previous one
 * added. After drawing, and whenever the gesture or axis motion listeners fire, updatePriceAxis
 * refits the price axis to the points in the visible time window.
 */
package com.brivelio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.market.portfolio.QuoteState;
import com.rentavan.charts.Annotation;
import com.rentavan.charts.AnnotationsManager;
import com.rentavan.charts.Axis;
import com.rentavan.charts.CandlestickSeries;
import com.rentavan.charts.CandlestickSeriesStyle;
import com.rentavan.charts.ColumnSeries;
import com.rentavan.charts.ColumnSeriesStyle;
import com.rentavan.charts.Data;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateFrequency;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.DefaultTooltipView;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.MultiValueDataPoint;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.SeriesStyle.FillStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.ShinobiChart.OnCrosshairActivationStateChangedListener;
import com.rentavan.charts.ShinobiChart.OnTrackingInfoChangedForTooltipListener;
import com.rentavan.charts.SimpleDataAdapter;
import com.rentavan.charts.Tooltip;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class StockChartManager implements OnCrosshairActivationStateChangedListener, OnTrackingInfoChangedForTooltipListener {
    
    private Context context;
    /**
     * Static, so the most recently constructed manager's chart is the one every instance and the
     * static helpers use.
     */
    static ShinobiChart chart;
    private static DateTimeAxis xAxis;
    private static NumberAxis priceAxis, volumeAxis;
    private static CandlestickSeries candlestickSeries;
    private static LineSeries lineSeries;
    static ColumnSeries risingVolumeSeries;
    private static ColumnSeries fallingVolumeSeries;
    private static Annotation volumeTopLine, volumeBaseLine;
    /**
     * A value of 0 draws candlesticks and any other value draws a line series in setData, while
     * updatePriceAxis refits only for 0 and 1.
     */
    private int chartType = 0;
    /**
     * A value of 0 gives rising items one color and falling items the other; any other value swaps
     * the two for both candles and volume columns.
     */
    private int colorScheme = 0;
    /**
     * Set by setData to the last quote's lastPnl.
     */
    public double lastPrice = 0;
    /**
     * Bar length in minutes, set by setInterval and copied to activeInterval when setData draws.
     */
    private static int interval = 1;
    static int activeInterval = 0;
    
    /**
     * getDateFormat picks among these three patterns by interval length.
     */
    private String shortFormat = "dd H:mm";
    private String hourFormat = "MM/dd H";
    private String dayFormat = "MM/dd";
    
    /**
     * Maps each evenly spaced candle time in milliseconds to that quote's entryTime minus the
     * candle time; the series builders rebuild it on every draw.
     */
    private static HashMap timeOffsets;
    private static Long baseTime;
    /**
     * Null until setInterval runs, and the series builders unbox it, so setInterval has to come
     * before setData.
     */
    private static Long intervalMillis;
    
    /**
     * Volume points split by candle direction; the series builders fill them and the tooltip
     * searches them by time.
     */
    private static DataAdapter<Date, Double> risingVolumes = new SimpleDataAdapter<Date, Double>();
    private static DataAdapter<Date, Double> fallingVolumes = new SimpleDataAdapter<Date, Double>();
    boolean showVolume = true;

    
    /**
     * Returns the stored offset for a candle time, or 0 when the time has no entry. Adding it to
     * the candle time gives the quote's real entryTime. timeOffsets must already have been built
     * by a series builder.
     */
    static Long toTimeKey(Date date){
        Long d = (Long)date.getTime();
        if(timeOffsets.get(d) == null){
            return 0L;
        }
        else
            return (Long)timeOffsets.get(d);
    }
    
    @SuppressLint("SimpleDateFormat")
    static Date toDate(Long bigTime){
        // Converts epoch milliseconds to a Date through the default Calendar.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(bigTime);
        return cal.getTime();
    }
    
    // Rounds a value to fewer decimals the larger it is
    double roundValue(double value) {
        // Examples: 1234.56 becomes 1234 (the int cast truncates), 123.456 becomes 123.5, 12.3456
        // becomes 12.35 and 1.23456 becomes 1.235. Exactly 1000, 100 or 10 falls into the next
        // lower band.
        if (value > 1000) {
            return (int) value;
        } else if (value > 100) {
            return Math.round(value * 10.0) / 10.0;
        } else if (value > 10) {
            return Math.round(value * 100.0) / 100.0;
        } else {
            return Math.round(value * 1000.0) / 1000.0;
        }
    }
    
    /**
     * The chart field is set before the listeners are registered on it. The gesture and axis
     * motion listeners call updatePriceAxis, which returns early until setData has created a
     * series.
     */
    public StockChartManager(ShinobiChart shinobiChart, Context context) {
            // Set the chart to the one passed in
            chart = shinobiChart;
            this.context = context;
            
            chart.setOnTrackingInfoChangedForTooltipListener(this);
            chart.setOnCrosshairActivationStateChangedListener(this);
            chart.setOnTickMarkUpdateListener(new TickMarkLabelFormatter(this));
            chart.setOnGestureListener(new ChartGestureListener(this));
            chart.setOnAxisMotionStateChangeListener(new AxisMotionListener(this));
            chart.getStyle().setBackgroundColor(context.getResources().getColor(android.support.v4.app.c.c(this.context, "tb_bottom_bg")));
            chart.getStyle().setPlotAreaBackgroundColor(context.getResources().getColor(android.R.color.white));
            chart.getStyle().setCanvasBackgroundColor(context.getResources().getColor(android.R.color.white));
            
            // Initialize the x axis
            xAxis = new DateTimeAxis();
            xAxis.enableGesturePanning(true);
            xAxis.enableGestureZooming(true);
            xAxis.getStyle().getTickStyle().setLabelTextSize(12);
            // The tick line is one density unit long, scaled by the screen density.
            xAxis.getStyle().getTickStyle().setLineLength((float) (1.0 * TBApplication.displayDensity));
            xAxis.getStyle().getGridlineStyle().setGridlinesShown(true);
            xAxis.getStyle().getTickStyle().setLabelColor(context.getResources().getColor(android.support.v4.app.c.c(this.context, "tb_bottom_bg")));
            
            
            xAxis.allowPanningOutOfDefaultRange(true);
    }
    
    /**
     * v is in minutes: 5 gives intervalMillis 5 × 1000 × 60 = 300000 and the "dd H:mm" label
     * format.
     */
    public final void setInterval(int v){
        interval = v;
        xAxis.setLabelFormat(getDateFormat(interval));
        intervalMillis = v * 1000L * 60L;
    }
    
    public final void setChartType(int chartType){
        this.chartType = chartType;
    }
    
    public final void setColorScheme(int colorScheme){
        this.colorScheme = colorScheme;
    }
    
    /**
     * Rebuilds the whole chart from Quotes. A null or empty list returns before anything is
     * removed, but showVolume is stored first.
     */
    public final void setData(ArrayList<QuoteState> Quotes, boolean showVolume) {
        this.showVolume = showVolume;
        try {
            if (Quotes == null || Quotes.size() == 0) {
                return;
            }
            activeInterval = interval;
            lastPrice = Quotes.get(Quotes.size() - 1).lastPnl;
            // The static volume adapters are dropped here and recreated only when showVolume is
            // true, so with volume off they stay null.
            if (risingVolumes != null) {
                risingVolumes = null;
            }
            if (fallingVolumes != null) {
                fallingVolumes = null;
            }
            // Axes, series and annotations are static and outlive each call, so the previous
            // draw's ones are removed before new ones are added.
            if (priceAxis != null) {
                chart.removeYAxis(priceAxis);
            }
            if (volumeAxis != null) {
                chart.removeYAxis(volumeAxis);
            }
            if (candlestickSeries != null) {
                chart.removeSeries(candlestickSeries);
            }
            if (lineSeries != null) {
                chart.removeSeries(lineSeries);
            }
            if (risingVolumeSeries != null) {
                chart.removeSeries(risingVolumeSeries);
            }
            if (fallingVolumeSeries != null) {
                chart.removeSeries(fallingVolumeSeries);
            }
            risingVolumeSeries = null;
            fallingVolumeSeries = null;
            if (volumeTopLine != null) {
                chart.getAnnotationsManager().removeAnnotation(volumeTopLine);
                volumeTopLine = null;
            }
            if (volumeBaseLine != null) {
                chart.getAnnotationsManager().removeAnnotation(volumeBaseLine);
                volumeBaseLine = null;
            }
            NumberRange range;
            // These are the indexes of the last 51 quotes: for example, 80 quotes give 29 to 79.
            int startIndex = Quotes.size() > 51 ? Quotes.size() - 51 : 0;
            int endIndex = Quotes.size() - 1;

            if (startIndex <= endIndex && endIndex <= Quotes.size() - 1) {
                // The starting range scans every quote, not only the last 51. high is the largest
                // openPnl, and low is the smallest closePnl, starting from 99999.
                double high = 0, low = 99999;
                for (int i = 0; i < Quotes.size(); i++) {
                    if (Quotes.get(i).openPnl > high) {
                        high = Quotes.get(i).openPnl;
                    }
                    low = Quotes.get(i).closePnl < low ? Quotes.get(i).closePnl : low;
                }
                // With high 120 and low 100, diff is 20 and the range becomes 90 to 124, leaving
                // more room below than above. Equal values such as 50 give 20 to 75.
                final double diff = high - low;
                if (diff == 0) {
                    low = low / 2.5;
                    high = high * 1.5;
                } else {
                    low -= diff / 2;
                    high = high + diff / 5;
                }
                range = new NumberRange(low, high);

            } else {
                range = new NumberRange(0.0, 0.0);
            }
            
            NumberAxis _pa = new NumberAxis(range);
            _pa.setDefaultRange(range);
            _pa.getStyle().getTickStyle().setLabelTextSize(12);
            _pa.getStyle().getGridlineStyle().setGridlinesShown(true);
            _pa.getStyle().getTickStyle().setMinorTicksShown(false);
            // The default range is split into six major tick steps.
            _pa.setMajorTickFrequency(range.getSpan() / 6);
            _pa.getStyle().getTickStyle().setLineLength(0);
            _pa.getStyle().setLineWidth(0.1f);
            _pa.setPosition(Axis.Position.REVERSE);
            _pa.allowPanningOutOfDefaultRange(true);
            _pa.allowPanningOutOfMaxRange(true);
            priceAxis = _pa;
            chart.addYAxis(priceAxis);
            
            // The adapters must exist before buildStickData or buildLineData runs below, because
            // those methods fill them.
            if (showVolume) {
                risingVolumes = new SimpleDataAdapter<Date, Double>();
                fallingVolumes = new SimpleDataAdapter<Date, Double>();
                double maxVolume = 0;
                for (int i = 0; i < Quotes.size(); i++) {
                    maxVolume= Quotes.get(i).weight > maxVolume ? Quotes.get(i).weight : maxVolume;
                }
                // The range is five times the largest weight. With maxVolume 200 the axis spans 0
                // to 1000, so the tallest bar reaches one fifth of the plot height.
                final NumberRange volumeRange = new NumberRange(0.0,maxVolume*5);
                final NumberAxis _va = new NumberAxis(volumeRange);
                _va.getStyle().getTickStyle().setMajorTicksShown(true);
                _va.getStyle().getTickStyle().setLabelTextSize(10);
                _va.getStyle().getTickStyle().setLineLength(0);
                _va.getStyle().getTickStyle().setTickGap(-20);
                _va.getStyle().setLineWidth(0.1f);
                _va.getStyle().getGridlineStyle().setGridlinesShown(false);
                _va.setPosition(Axis.Position.REVERSE);
                _va.setExpectedLongestLabel(" ");
                _va.setMajorTickFrequency(volumeRange.getSpan() / 10);
                _va.allowPanningOutOfDefaultRange(true);
                _va.allowPanningOutOfMaxRange(true);
                volumeAxis = _va;
                chart.addYAxis(volumeAxis);
            }
            
            Date startX, endX;
            if (chartType == 0) {
                CandlestickSeries se = new CandlestickSeries();
                se.setBaseline(0.0);
                
                DataAdapter<Date, Double> stickData = new SimpleDataAdapter<Date, Double>();
                // buildStickData also fills timeOffsets and the volume adapters as side effects.
                stickData.addAll(buildStickData(Quotes));
                se.setDataAdapter(stickData);
                ((CandlestickSeriesStyle) se.getStyle()).setOutlineWidth(0.2f);
                ((CandlestickSeriesStyle) se.getStyle()).setStickColor(Color.BLACK);
                se.setCrosshairEnabled(true);
                candlestickSeries = se;
                
                ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setOutlineWidth(0.1f);
                ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setStickWidth(1f);
                candlestickSeries.setCrosshairEnabled(true);
                
                // colorScheme 0 and any other value swap which color marks rising and which marks
                // falling candles.
                if (colorScheme == 0) {
                    ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setRisingColor(Color.parseColor("#5EB546"));
                    ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setRisingColorGradient(Color.parseColor("#5EB546"));
                    ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setFallingColor(Color.rgb(238, 81, 77));
                    ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setFallingColorGradient(Color.rgb(238, 81, 77));
                } else {
                    ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setRisingColor(Color.rgb(238, 81, 77));
                    ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setRisingColorGradient(Color.rgb(238, 81, 77));
                    ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setFallingColor(Color.parseColor("#5EB546"));
                    ((CandlestickSeriesStyle) candlestickSeries.getStyle()).setFallingColorGradient(Color.parseColor("#5EB546"));
                }
                chart.addSeries(candlestickSeries, xAxis, priceAxis);
                
                // The initial window runs from the 51st point before the end through the last
                // point, or covers all points when there are 51 or fewer.
                if (candlestickSeries.getDataAdapter().size() > 51) {
                    startX = (Date) candlestickSeries.getDataAdapter().get(candlestickSeries.getDataAdapter().size() - 51).getX();
                } else {
                    startX = (Date) candlestickSeries.getDataAdapter().get(0).getX();
                }
                endX = (Date) candlestickSeries.getDataAdapter().get(candlestickSeries.getDataAdapter().size() - 1).getX();
            } else {
                LineSeries lineSe = new LineSeries();
                DataAdapter<Date, Double> lineData = new SimpleDataAdapter<Date, Double>();
                // Like buildStickData, this also fills timeOffsets and the volume adapters.
                lineData.addAll(buildLineData(Quotes));
                lineSe.setDataAdapter(lineData);
                lineSeries = lineSe;
                lineSeries.setCrosshairEnabled(true);
                
                chart.addSeries(lineSeries, xAxis, priceAxis);
                
                if (lineSeries.getDataAdapter().size() > 51) {
                    startX = (Date) lineSeries.getDataAdapter().get(lineSeries.getDataAdapter().size() - 51).getX();
                } else {
                    startX = (Date) lineSeries.getDataAdapter().get(0).getX();
                }
                endX = (Date) lineSeries.getDataAdapter().get(lineSeries.getDataAdapter().size() - 1).getX();
            }
            
            if (showVolume) {
                //draw volume series
                ColumnSeries rising = new ColumnSeries();
                ((ColumnSeriesStyle) rising.getStyle()).setFillStyle(FillStyle.FLAT);
                ((ColumnSeriesStyle) rising.getStyle()).setLineShown(false);
                if (colorScheme == 0) {
                    ((ColumnSeriesStyle) rising.getStyle()).setAreaColor(Color.parseColor("#5EB546"));
                } else {
                    ((ColumnSeriesStyle) rising.getStyle()).setAreaColor(Color.rgb(238, 81, 77));
                }
                rising.setDataAdapter(risingVolumes);
                risingVolumeSeries = rising;
                
                ColumnSeries fall = new ColumnSeries();
                ((ColumnSeriesStyle) fall.getStyle()).setFillStyle(FillStyle.FLAT);
                ((ColumnSeriesStyle) fall.getStyle()).setLineShown(false);
                if (colorScheme == 0) {
                    ((ColumnSeriesStyle) fall.getStyle()).setAreaColor(Color.rgb(238, 81, 77));
                } else {
                    ((ColumnSeriesStyle) fall.getStyle()).setAreaColor(Color.parseColor("#5EB546"));
                }
                fall.setDataAdapter(fallingVolumes);
                fallingVolumeSeries = fall;
                AnnotationsManager manager = chart.getAnnotationsManager();
                // This local xAxis shadows the static field; the addSeries calls below name
                // StockChartManager.xAxis explicitly.
                Axis xAxis = chart.getXAxis();
                NumberRange volumeRange = (NumberRange) volumeAxis.getDefaultRange();
                View black = createBaselineView(2);
                // The top line sits at maximum/4.5 on the volume axis. For a range of 0 to 1000
                // that is about 222, just above a tallest bar of 200, while the base line sits at
                // volume 0.
                Annotation blackAnnotation = manager.addViewAnnotation(black, null, volumeRange.getMaximum()/4.5, xAxis, volumeAxis);
                blackAnnotation.setPosition(Annotation.Position.BEHIND_DATA);
                volumeTopLine = blackAnnotation;
                View white = createBaselineView(4);
                Annotation whiteAnnotation = manager.addViewAnnotation(white, null, 0, xAxis, volumeAxis);
                whiteAnnotation.setPosition(Annotation.Position.BEHIND_DATA);
                volumeBaseLine = whiteAnnotation;
                
                chart.addSeries(fallingVolumeSeries, StockChartManager.xAxis, volumeAxis);
                chart.addSeries(risingVolumeSeries, StockChartManager.xAxis, volumeAxis);
                
                
                // Both series share stack id 0 and so share one column slot per date; each date
                // has a bar in only one of them.
                risingVolumeSeries.setStackId(0);
                fallingVolumeSeries.setStackId(0);
            }
            
            // The x axis is re-read from the chart before the visible window is set.
            xAxis = (DateTimeAxis) chart.getXAxis();
            
            // Shows only startX to endX with no animation; updatePriceAxis below then fits the
            // price axis to this window.
            xAxis.requestCurrentDisplayedRange(startX, endX, false, false);
            DateFrequency df = new DateFrequency();
            // activeInterval is in minutes: 1440 or more maps to days, 60 or more to hours,
            // anything smaller to minutes.
            if (activeInterval >= 60 * 24) {
                df.setDenomination(DateFrequency.Denomination.DAYS);
            } else if (activeInterval >= 60) {
                df.setDenomination(DateFrequency.Denomination.HOURS);
            } else {
                df.setDenomination(DateFrequency.Denomination.MINUTES);
            }
            
            chart.redrawChart();
            updatePriceAxis();
            
        } catch (Exception ex) {
            // Any exception is logged and swallowed, leaving whatever removals and additions had
            // already happened.
            Log.e("ShinobiChart", " on draw ecxeption:" + ex.toString());
        }
    }
    
    /**
     * Builds a full-width view, height pixels tall, whose background is the
     * bg_stockriver_basedline drawable looked up by name at runtime; setData uses it for the
     * volume guide lines.
     */
    private View createBaselineView(int height) {
        View baseline = new View(this.context);
        baseline.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Drawable rect = context.getResources().getDrawable(context.getResources()
                .getIdentifier("bg_stockriver_basedline", "drawable", context.getPackageName()));
        // setBackground exists from API 16, and older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            baseline.setBackground(rect);
        } else {
            baseline.setBackgroundDrawable(rect);
        }
        baseline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return baseline;
    }
    
    /**
     * Places quote i at baseTime + i × intervalMillis whatever its real time, and stores the
     * difference in timeOffsets. The list must be non-empty because get(0) sets baseTime.
     */
    private List<Data<Date, Double>> buildLineData(ArrayList<QuoteState> quotes){
        if (quotes == null) {
            return null;
        }
        
        timeOffsets = new HashMap();
        List<Data<Date, Double>> data = new ArrayList<Data<Date, Double>>();
        
        baseTime = (long) quotes.get(0).entryTime;

        for (int i = 0; i < quotes.size(); i++) {

            // Example: with intervalMillis 300000, quote 2 whose entryTime is baseTime + 660000
            // lands at baseTime + 600000 with offset 60000.
            long candleTime = baseTime + intervalMillis*i;//next candle time
            long offset = quotes.get(i).entryTime - candleTime;
            timeOffsets.put(candleTime, offset);
            data.add(new DataPoint<Date, Double>(toDate(candleTime), quotes.get(i).lastPnl));

            // A quote counts as rising when dayChange < lastPnl, and ties or lower values count as
            // falling. Nothing is added when showVolume is false.
            if (quotes.get(i).dayChange < quotes.get(i).lastPnl && showVolume) {
                risingVolumes.add(new DataPoint<Date, Double>(toDate(candleTime), quotes.get(i).weight));
            } else if(showVolume){
                fallingVolumes.add(new DataPoint<Date, Double>(toDate(candleTime), quotes.get(i).weight));
            }
        }
        return data;
    }
    
    /**
     * Returns the min and max of the points in range, widened by two points on each side. Type 0
     * reads the high and low of candle points, and any other type reads y.
     */
    private static NumberRange findYRange(final List<Data<Date, Double>> dataPoints, final DateRange range,int type) {
        double _min = 99999, _max = 0;
        int start = 0, end = 0;
        // Example: with ten points whose first time after the minimum is at index 4, start becomes
        // 2. With fewer than three points this loop never runs and start stays 0.
        for (int i = 2; i < dataPoints.size(); i++) {
            if (dataPoints.get(i).getX().getTime() > range.getMinimum().getTime()) {
                start = i - 2;
                break;
            }
        }
        // Scans down from the second-to-last point. If the last point before the maximum is index
        // 7, end becomes 9 and indexes 2 to 8 are scanned. end is exclusive and at most size.
        for (int i = dataPoints.size() - 2; i > start; i--) {
            if (dataPoints.get(i).getX().getTime() < range.getMaximum().getTime()) {
                end = i + 2;
                break;
            }
        }
        // If the second loop finds no point before the maximum, end stays 0 and nothing is
        // scanned.
        for (int j = start; j < end; j++) {
            if(type == 0){
                MultiValueDataPoint<Date, Double> multiDataPoint = (MultiValueDataPoint) dataPoints.get(j);
                double h = multiDataPoint.getHigh();
                double l = multiDataPoint.getLow();
                _max = h > _max ? h : _max;
                _min = l < _min ? l : _min;
            }
            else{
                double p = ((DataPoint<Date, Double>) dataPoints.get(j)).getY();
                _max = p > _max ? p : _max;
                _min = p < _min ? p : _min;
            }
        }
        return new NumberRange(_min, _max);
    }
    
    /**
     * Refits the price axis to the points inside the x axis's current displayed range. It runs
     * after setData and from the gesture and axis motion listeners.
     */
    final void updatePriceAxis() {
        NumberRange pricerange = null;
        DateRange timerange = (DateRange) xAxis.getCurrentDisplayedRange();
        // Only chartType 0 and 1 are handled. Any other value, or a missing series, returns
        // without changing the axis.
        if (chartType == 0 && candlestickSeries != null) {
            // The cast through a raw List converts the adapter's display list to the element type
            // findYRange takes.
            pricerange = findYRange((List<Data<Date, Double>>) (List) candlestickSeries.getDataAdapter().getDataPointsForDisplay(), timerange,chartType);
        } else if(chartType == 1 && lineSeries != null){
            pricerange = findYRange((List<Data<Date, Double>>) (List) lineSeries.getDataAdapter().getDataPointsForDisplay(), timerange,chartType);
        }
        else{
            return;
        }
        final double distance = pricerange.getSpan();
        if (showVolume) {
            // With volume shown, visible min 100 and max 130 (span 30) give a range of 85 to 135
            // with tick steps of 6, leaving room below for the volume bars.
            final double _high = pricerange.getMaximum() + distance / 6;
            final double _low = pricerange.getMinimum() - distance / 2;

            priceAxis.requestCurrentDisplayedRange(_low, _high, false, false);
            priceAxis.setMajorTickFrequency(distance / 5);
        } else {
            // Without volume the axis fits the visible data exactly, with four tick steps.
            final double _high = pricerange.getMaximum();
            final double _low = pricerange.getMinimum();
            priceAxis.requestCurrentDisplayedRange(_low, _high, false, false);
            priceAxis.setMajorTickFrequency(distance/4);
        }
    }
    
    @Override
    public final void onTrackingInfoChanged(final Tooltip tooltip, final DataPoint<?, ?> dataPoint, final DataPoint<?, ?> currentPoint, final DataPoint<?, ?> previousPoint) {
        if (chartType == 0) {
            tooltip.setCenter(currentPoint);
            DefaultTooltipView view = (DefaultTooltipView) tooltip.getView();
            MultiValueDataPoint<Date, Double> multiDataPoint = (MultiValueDataPoint) dataPoint;
            long _x = multiDataPoint.getX().getTime();
            long timeKey = (long) toTimeKey(multiDataPoint.getX());
            double _open = multiDataPoint.getOpen();
            double _close = multiDataPoint.getClose();
            double _high = multiDataPoint.getHigh();
            double _low = multiDataPoint.getLow();
            String _txt = "";
            double vol = 0;
            // Volume is matched by x time, first in rising and then in falling. A falling match
            // overwrites a rising one, and vol stays 0 when neither matches.
            for (int i = 0; i < risingVolumes.size(); i++) {
                if (risingVolumes.get(i).getX().getTime() == _x) {
                    vol = (Double) risingVolumes.get(i).getY();
                    break;
                }
            }
            for (int i = 0; i < fallingVolumes.size(); i++) {
                if (fallingVolumes.get(i).getX().getTime() == _x) {
                    vol = (Double) fallingVolumes.get(i).getY();
                    break;
                }
            }
            _txt = " Open: " + _open + "  Close: " + _close + "\n High: " + _high + "  Low:   " + _low + "\n Volume: " + vol + "\n Time: " + TimeFormatter.formatMessageTime(_x + timeKey);
            view.setText(_txt);
        } else {
            tooltip.setCenter(currentPoint);
            DefaultTooltipView view = (DefaultTooltipView) tooltip.getView();
            long _x = ((Date) dataPoint.getX()).getTime();
            long timeKey = (long) toTimeKey((Date)dataPoint.getX());
            double _p = (Double) dataPoint.getY();
            String _txt = "";
            _txt = " Price: " + _p + "\n Time: " + TimeFormatter.formatMessageTime(_x + timeKey);
            view.setText(_txt);
        }
    }
    
    @Override
    public final void onCrosshairActivationStateChanged(final ShinobiChart chart) {
        StockChartManager.chart.getCrosshair().getStyle().setLineColor(Color.BLACK);
        chart.redrawChart();
    }
    
    /**
     * Uses the same time layout and side effects as buildLineData, but each point carries four
     * values passed in the order closePnl, openPnl, dayChange, lastPnl.
     */
    private List<Data<Date, Double>> buildStickData(ArrayList<QuoteState> quotes) {
        if (quotes == null) {
            return null;
        }

        timeOffsets = new HashMap();
        List<Data<Date, Double>> data = new ArrayList<Data<Date, Double>>();

        baseTime = (long) quotes.get(0).entryTime;

        for (int i = 0; i < quotes.size(); i++) {

            long candleTime = baseTime + intervalMillis*i;//next candle time
            long offset = quotes.get(i).entryTime - candleTime;
            timeOffsets.put(candleTime, offset);
            data.add(new MultiValueDataPoint<Date, Double>(toDate(candleTime), quotes.get(i).closePnl, quotes.get(i).openPnl, quotes.get(i).dayChange, quotes.get(i).lastPnl));

            if (quotes.get(i).dayChange < quotes.get(i).lastPnl && showVolume) {
                risingVolumes.add(new DataPoint<Date, Double>(toDate(candleTime), quotes.get(i).weight));
            } else if (showVolume) {
                fallingVolumes.add(new DataPoint<Date, Double>(toDate(candleTime), quotes.get(i).weight));
            }
        }
        return data;
    }
    
    /**
     * m is in minutes: 30 gives "dd H:mm", 240 gives "MM/dd H", and 1440 or more gives "MM/dd".
     */
    public final SimpleDateFormat getDateFormat(int m) {
        if (m < 60) {
            return new SimpleDateFormat(shortFormat);
        } else if (m < 60 * 24) {
            return new SimpleDateFormat(hourFormat);
        } else {
            return new SimpleDateFormat(dayFormat);
        }
    }
}
