/*
 * Lays out stacked bar or column series. prepareSeries sizes each series' BarColumnRenderer
 * buffers, then walks the point groups shared across the stack and writes each point's stacked top
 * and bottom into its renderer. calculate handles a series drawn alone, copying plot positions
 * with no baseline offsets. The accumulate methods grow a value range to cover every stacked total
 * plus the value axis baseline, and all of this relies on cumulativeOffset, which sums values down
 * the chain given by previousStackedSeries.
 */
package com.rentavan.charts;

import java.util.List;

class StackedBarColumnRenderer extends SeriesLayoutBase {

    StackedBarColumnRenderer(BarColumnSeries<?> series) {
       super(true, series);
    }

    @Override
    void prepareSeries(List<CartesianSeries<?>> stackedSeries) {
       // Buffers must be sized, baselines set and vertexCount reset before stackPoints appends to
       // them.
       initSeriesBuffers(stackedSeries);
       stackPoints(stackedSeries);
    }
    
    @Override
    void calculate() {
      BarColumnRenderer renderer = (BarColumnRenderer) series.renderer;
      renderer.baseline = (float) series.valueAxis.baselineFor(series);
      renderer.vertexCount = 0;
      // Room for two floats per point, x then y, so 4 points need 8 slots.
      renderer.ensureFillCapacity(series.pointData.count() * 2);
      // Only one series so set baseline offsets to null
            renderer.baselineOffsets = null;
      // Calculate all the points
            for(int i = 0; i < series.pointData.points.length; i++) {
                final InternalDataPoint dataPoint = series.pointData.points[i];
                // Plot positions are copied unchanged; nothing from other series is added here.
                renderer.fillVertices[renderer.vertexCount++] = (float) dataPoint.plotX;
                renderer.fillVertices[renderer.vertexCount++] = (float) dataPoint.plotY;
            }
    }
    
    private static void initSeriesBuffers(List<CartesianSeries<?>> stackedSeries) {
      for (CartesianSeries<?> series : stackedSeries) {
         BarColumnRenderer renderer = (BarColumnRenderer) series.renderer;
         renderer.baseline = (float) series.valueAxis.baselineFor(series);
         renderer.ensureFillCapacity(series.pointData.count() * 2); 
         renderer.ensureBaselineCapacity(series.pointData.count());
         renderer.vertexCount = 0;
      }
    }

    private static void stackPoints(List<CartesianSeries<?>> stackedSeries) {
      
      SeriesGroupIterator iterator = new SeriesGroupIterator (stackedSeries, false);
      
      while (iterator.hasNext()) {
        SeriesGroupIterator.SeriesGroup group = iterator.nextGroup();
         
         // Move stacked vertices into the next location and add the offset
         CartesianSeries<?> series = stackedSeries.get(stackedSeries.size() - 1);
         
         // Walks from the last series in the list back through previousStackedSeries until it
         // reaches null, handling each series' point in this group.
         do {
            SeriesGroupIterator.GroupPoint groupPoint = group.pointFor(series);
            if (groupPoint.exists()) {
               BarColumnRenderer renderer =(BarColumnRenderer) series.renderer;
               InternalDataPoint dataPoint = series.pointData.points[groupPoint.index];
               
               double key = (series.orientation == Series.Orientation.HORIZONTAL) ? dataPoint.x : dataPoint.y;
               // Only points whose key exactly equals the group key are stacked; for HORIZONTAL
               // series the key is x and the value is y, otherwise the reverse.
               if (key == group.key) {
                  // offset is the stacked top: the baseline plus this series' value and every
                  // earlier series' value at this key. With baseline 0, A = 3 and B = 5 stacked on
                  // A, A's top is 3 and B's is 8.
                  double offset = cumulativeOffset (series, group);

                  // Add the new point and baseline offset to the buffer.
                  if (series.orientation == Series.Orientation.HORIZONTAL) {
                     renderer.fillVertices[renderer.vertexCount++] = (float) dataPoint.plotX;
                     renderer.fillVertices[renderer.vertexCount++] = (float) offset;

                     // The bar's bottom is its top minus its own value, so 0 for A and 3 for B in
                     // that example, stored at the point's index; plotY is then overwritten with
                     // the stacked top.
                     renderer.baselineOffsets[groupPoint.index] = (float) (offset - dataPoint.y);

                     dataPoint.plotY = offset;
                  } else {
                     renderer.fillVertices[renderer.vertexCount++] = (float) offset;
                     renderer.fillVertices[renderer.vertexCount++] = (float) dataPoint.plotY;

                     renderer.baselineOffsets[groupPoint.index] = (float) (offset - dataPoint.x);

                     dataPoint.plotX = offset;
                  }
               }
            }
            
            series = series.previousStackedSeries();
         } while (series != null);
      }
    }

    @Override
    void accumulateReversed(List<CartesianSeries<?>> seriesInGroup, SeriesGroupIterator.SeriesGroup group,
            NumberRange bounds) {
           
        CartesianSeries<?> series = seriesInGroup.get(seriesInGroup.size() - 1);
        
        do {
            // Hidden series are skipped, and each stacked total is widened by 1%, so a total of
            // 200 adds 202; for a total of -200 the factor gives -202, pushing the bound further
            // down.
            if (!series.hidden && group.pointFor(series).exists()) {
               // Extend the bounds 1% beyond the stacked total.
               bounds.include(cumulativeOffset (series, group) * 1.01);
            }
            
            series = series.previousStackedSeries();
         } while (series != null);
        
        // Include the baseline in the bounds.
        CartesianSeries<?> firstSeries = seriesInGroup.get(0);
        bounds.include(firstSeries.valueAxis.baselineFor(firstSeries));
    }

    @Override
    void accumulate(List<CartesianSeries<?>> allStackedSeries, SeriesGroupIterator.SeriesGroup group,
            NumberRange valueBounds) {
           
        CartesianSeries<?> series = allStackedSeries.get(allStackedSeries.size() - 1);
        do {           
           // Unlike accumulateReversed, hidden series are counted here and totals are added
           // without widening.
           if(group.pointFor(series).exists()) {
              valueBounds.include(cumulativeOffset (series, group));
           }
           
           series = series.previousStackedSeries();
        } while (series != null);
        
       valueBounds.include(allStackedSeries.get(0).valueAxis.baselineFor(allStackedSeries.get(0)));
    }
    
    /**
     * Recurses to the first series in the chain, whose offset starts at its renderer's baseline,
     * then on the way back adds each series' value when that series has a point whose key matches
     * group.key; a series without such a point adds nothing but still passes the total on. Only
     * the first series' baseline is used, and it must already be set on its renderer, as
     * initSeriesBuffers does.
     */
    private static double cumulativeOffset (CartesianSeries<?> currentSeries, SeriesGroupIterator.SeriesGroup group) {
       double offset;
       
       CartesianSeries<?> previousSeries = currentSeries.previousStackedSeries();
       
       BarColumnRenderer renderer =(BarColumnRenderer) currentSeries.renderer;
       
       if (previousSeries == null) {
          offset = renderer.baseline;
       } else {
          offset = cumulativeOffset (previousSeries, group);
       }
       
       SeriesGroupIterator.GroupPoint groupPoint = group.pointFor(currentSeries);
       
       if (groupPoint.exists()) {
          InternalDataPoint dataPoint = currentSeries.pointData.points[groupPoint.index];
          
          double key =   (currentSeries.orientation == Series.Orientation.HORIZONTAL) ? dataPoint.x : dataPoint.y;
          double value = (currentSeries.orientation == Series.Orientation.HORIZONTAL) ? dataPoint.y : dataPoint.x;
             
          if (key == group.key) {
             offset += value;
          }
       }
         
       return offset;
    }
}
