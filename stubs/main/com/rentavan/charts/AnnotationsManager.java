// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Holds the chart's annotations, measures them and lays them out at their values. */
public class AnnotationsManager {
    private final List<Annotation> annotations = new ArrayList<Annotation>();

    public Annotation addViewAnnotation(View view, Object xValue, Object yValue, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        Annotation annotation = new Annotation(view, xValue, yValue, xAxis, yAxis);
        annotations.add(annotation);
        return annotation;
    }

    public void removeAnnotation(Annotation annotation) {
        annotations.remove(annotation);
    }

    void measureAnnotations(int widthMeasureSpec, int heightMeasureSpec, Annotation.Position position) {
        for (Annotation a : annotations) {
            if (a.position == position) {
                a.view.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Centres each view on its value inside the plot bounds. A null value, or a view whose layout
     * width or height is MATCH_PARENT, spans the plot bounds on that axis.
     */
    void layoutAnnotations(int left, int top, int right, int bottom, Annotation.Position position) {
        for (Annotation a : annotations) {
            if (a.position != position) {
                continue;
            }
            int w = a.view.getMeasuredWidth();
            int h = a.view.getMeasuredHeight();
            int l = left, r = right, t = top, b = bottom;
            boolean fillWidth = a.view.getLayoutParams() != null && a.view.getLayoutParams().width == -1;
            boolean fillHeight = a.view.getLayoutParams() != null && a.view.getLayoutParams().height == -1;
            if (a.xValue != null && a.xAxis != null && a.xAxis.displayedRange != null && !fillWidth) {
                NumberRange range = a.xAxis.displayedRange;
                int x = left + (int) AxisLayout.valueToPosition(a.xAxis.translatePoint(a.xValue), right - left, range.minimum, range.span());
                l = x - w / 2;
                r = l + w;
            }
            if (a.yValue != null && a.yAxis != null && a.yAxis.displayedRange != null && !fillHeight) {
                NumberRange range = a.yAxis.displayedRange;
                int y = bottom - (int) AxisLayout.valueToPosition(a.yAxis.translatePoint(a.yValue), bottom - top, range.minimum, range.span());
                t = y - h / 2;
                b = t + h;
            }
            a.view.layout(l, t, r, b);
        }
    }
}
