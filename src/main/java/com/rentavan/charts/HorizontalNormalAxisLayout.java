/*
 * Lays out a horizontal axis drawn below its bounds: values map left to right from
 * displayedRange.minimum, ticks hang down from bounds.bottom, and the title sits below them
 * centred on bounds.left. Tick rectangles are built once around bounds.left and then slid along
 * the axis by the offset given to layoutLabelRect and positionTitlePoint, so layoutAxis must run
 * first.
 */
package com.rentavan.charts;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewGroup;

class HorizontalNormalAxisLayout extends AxisLayout {

    ///////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////

    protected HorizontalNormalAxisLayout(Axis<?, ?> axis) {
        super(axis);
    }

    ///////////////////////////////////////////////////////
    // Methods - package
    ///////////////////////////////////////////////////////

    @Override
    int titleSize(Title.Position position) {
        return position.forHorizontalAxis();
    }

    @Override
    void positionTitlePoint(Point pointRect, Axis.LayoutState thisRenderer, int offset) {
        pointRect.x = thisRenderer.titleCentre.x + offset;
        pointRect.y = thisRenderer.titleCentre.y;
    }

    @Override
    double toPosition(double value, int offset, int rendererSize) {
        return valueToPosition(value, offset, axis.displayedRange.minimum, axis.displayedRange.span());
    }

    @Override
    double toValue(double pixelPosition, Rect clientRect) {
        return positionToValue(pixelPosition, clientRect, axis.displayedRange.minimum, axis.displayedRange.span());
    }

    @Override
    void drawGridLine(Path line, Axis.LayoutState thisRenderer, int position, Paint gridPaint) {
        drawVerticalLine(line, thisRenderer, position, gridPaint);
    }

    @Override
    void getBounds(Rect boundingRect, Axis.LayoutState thisRenderer, PointF startPoint, PointF endPoint) {
        super.horizontalBounds(boundingRect, thisRenderer, startPoint, endPoint);
    }

    @Override
    void layoutTitle(Rect axisRect, int position, int offset, Title title, Rect titleRect) {
        final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        final int titleHeight = (title.getMeasuredHeight() + p.topMargin + p.bottomMargin);
        titleRect.left = axisRect.left;
        titleRect.top = axisRect.bottom + offset + position - titleHeight;
        titleRect.right = axisRect.right;
        titleRect.bottom = axisRect.bottom + offset + position;
    }

    @Override
    void layoutAdjacentRect(Rect boundingRect, Rect rect, float offset, int drawWidth, float centrePoint) {
        boundingRect.left = rect.left;
        boundingRect.right = rect.right;
        boundingRect.top = rect.bottom + drawWidth;
        boundingRect.bottom = scaleOffset(rect.bottom + drawWidth, offset);
    }

    @Override
    void layoutLabelRect(Rect boundingRect, Axis.LayoutState thatRenderer, int offset, boolean largest) {
        boundingRect.left = thatRenderer.tickRect.left + offset;
        boundingRect.right = thatRenderer.tickRect.right + offset;
        boundingRect.top = thatRenderer.tickRect.top;
        if(largest) {
            boundingRect.bottom = thatRenderer.tickRect.bottom;
        } else {
            boundingRect.bottom = thatRenderer.minorTickRect.bottom;
        }
    }

    @Override
    void layoutAxis(Axis.LayoutState thisRenderer) {
        // Tick positions count down from bounds.bottom: size - tickInset - tickLength to size -
        // tickInset for major ticks, with minor ticks ending halfway, all then moved by
        // axisOffset.
        final float size = thisRenderer.lineExtent + thisRenderer.labelExtent + thisRenderer.tickLabelExtent;

        // Half the line width, in pixels
        thisRenderer.halfLineWidth = scaleOffset(0, thisRenderer.lineWidth / 2f);

        // tick width
        thisRenderer.tickRect.left = scaleOffset(thisRenderer.bounds.left, -thisRenderer.tickWidth / 2f);
        thisRenderer.tickRect.right = scaleOffset(thisRenderer.bounds.left, thisRenderer.tickWidth / 2f);

        // tick start
        thisRenderer.tickRect.top = (int) (scaleOffset(thisRenderer.bounds.bottom,
                size - thisRenderer.tickInset - thisRenderer.tickLength) + thisRenderer.axisOffset);

        // major tick end
        thisRenderer.tickRect.bottom = (int) (scaleOffset(thisRenderer.bounds.bottom,
                size - thisRenderer.tickInset) + thisRenderer.axisOffset);

        // minor tick end
        thisRenderer.minorTickRect.bottom = (int) (scaleOffset(thisRenderer.bounds.bottom,
                size - thisRenderer.tickInset - (thisRenderer.tickLength * .5f)) + thisRenderer.axisOffset);

        // The title box starts title_h below bounds.bottom and is centred on bounds.left. Example:
        // title 80x20 with title_h 30 gives centre (left, bottom + 40); overlapping tick labels
        // lifts it by tickLabelExtent.
        final float title_h = scaleOffset(0,
                thisRenderer.lineExtent + thisRenderer.labelExtent + thisRenderer.tickLabelExtent) + thisRenderer.axisOffset;
        float title_l = -(float) thisRenderer.titleDimensions.x / 2f;
        float title_t = title_h;
        float title_r = title_l + (float) thisRenderer.titleDimensions.x;
        float title_b = title_t + (float) thisRenderer.titleDimensions.y;
        if (thisRenderer.titleOverlapsTickLabels) {
            title_t -= thisRenderer.tickLabelExtent;
            title_b -= thisRenderer.tickLabelExtent;
        }
        thisRenderer.titleCentre.x = (int) (thisRenderer.bounds.left + ((title_l + title_r) / 2f));
        thisRenderer.titleCentre.y = (int) (thisRenderer.bounds.bottom + ((title_t + title_b) / 2f));
    }


}
