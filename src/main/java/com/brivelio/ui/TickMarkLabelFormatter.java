/*
 * Formats axis tick labels for the chart held in StockChartManager's static state. Horizontal
 * ticks become dates in the active interval's format, the main Y axis shows rounded values, and
 * the volume series' axis shows abbreviated counts. Labels are changed only once
 * StockChartManager.chart and its Y axis are set.
 */
package com.brivelio.ui;

import android.annotation.SuppressLint;

import com.rentavan.charts.Axis;
import com.rentavan.charts.Axis.Orientation;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.ShinobiChart.OnTickMarkUpdateListener;
import com.rentavan.charts.TickMark;

import java.util.Date;

public final class TickMarkLabelFormatter implements OnTickMarkUpdateListener
{
	private StockChartManager controller = null;

	public TickMarkLabelFormatter(StockChartManager controller)
	{
		this.controller = controller;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public final void onUpdateTickMark(TickMark tickMark, Axis<?, ?> axis) 
	{				
		if (StockChartManager.chart != null && StockChartManager.chart.getYAxis() != null)
		{
			if (axis.getOrientation()== Orientation.HORIZONTAL)
			{				
				Date tickDate = (Date)tickMark.getValue();
				// The tick's epoch milliseconds are offset by whatever controller.toTimeKey
				// returns for that date, and the sum is turned back into a Date before formatting.
				Long tickTimestamp = controller.toTimeKey(tickDate)+tickDate.getTime();
				Date date = controller.toDate(tickTimestamp);
				tickMark.setLabelText(controller.getDateFormat(StockChartManager.activeInterval).format(date));
			}
			else
			{
				if (StockChartManager.chart.getYAxis().equals(axis))
				{										
					NumberRange yRange = (NumberRange) axis.getCurrentDisplayedRange();
					double value = (Double)tickMark.getValue();

					// With volume shown, the bottom quarter of the price axis has no labels; for a
					// displayed range of 100 to 140 (span 40), only ticks above 110 get text.
					if (!controller.showVolume ||
							value > yRange.getMinimum()+0.25* yRange.getSpan())
					{						
						tickMark.setLabelText(controller.roundValue(value)+"");
					}
					else
					{
						tickMark.setLabelText("");//empty tick label
					}
				}
				else if (controller.showVolume &&
						StockChartManager.chart.getYAxisForSeries(StockChartManager.risingVolumeSeries).equals(axis))
				{	
					NumberRange yRange = (NumberRange) axis.getCurrentDisplayedRange();
					int value = ((Double)tickMark.getValue()).intValue();
					
					// Only ticks up to a fifth of the axis maximum are labeled; with a maximum of
					// 5,000,000, ticks above 1,000,000 are blanked.
					if (value > yRange.getMaximum()/5.0)
					{
						tickMark.setLabelText("");//empty tick label
					}
					else
					{
						// Integer division truncates, so 2,500,000 gives "2 M" and 1,000,000
						// itself gives "1000 K"; values of 1000 or less keep the chart's own
						// label.
						if (value > 1000000)
						{
							value = (int)(value/1000000);
							tickMark.setLabelText(value+" "+"M");
						}
						else if (value > 1000)
						{
							value = (int)(value/1000);
							tickMark.setLabelText(value+" "+"K");
						}
					}
				}
			}
		}
	}

}
