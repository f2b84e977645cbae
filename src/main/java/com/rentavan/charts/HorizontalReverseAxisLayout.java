/*
 * Lays out a horizontal axis drawn above its bounds: values map left to right as for the normal
 * position, ticks rise from bounds.top, and the title sits above them centred on bounds.left.
 * layoutAxis builds the tick rectangles around bounds.left, and layoutLabelRect and
 * positionTitlePoint later slide them along the axis by offset, so layoutAxis must run first.
 */
package com.rentavan.charts;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewGroup;

class HorizontalReverseAxisLayout extends AxisLayout {

    ///////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////

    protected HorizontalReverseAxisLayout(Axis<?, ?> axis) {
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
        titleRect.top = axisRect.top + offset - position;
        titleRect.right = axisRect.right;
        titleRect.bottom = axisRect.top + offset - position + titleHeight;
    }

    @Override
    void layoutAdjacentRect(Rect boundingRect, Rect rect, float offset, int drawWidth, float centrePoint) {
        boundingRect.left = rect.left;
        boundingRect.right = rect.right;
        boundingRect.top = scaleOffset(rect.top + drawWidth, -offset);
        boundingRect.bottom = rect.top + drawWidth;
    }

    @Override
    void layoutLabelRect(Rect boundingRect, Axis.LayoutState thatRenderer, int offset, boolean largest) {
        boundingRect.left = thatRenderer.tickRect.left + offset;
        boundingRect.right = thatRenderer.tickRect.right + offset;
        if(largest) {
            boundingRect.top = thatRenderer.tickRect.top;
        } else {
            boundingRect.top = thatRenderer.minorTickRect.top;
        }
        boundingRect.bottom = thatRenderer.tickRect.bottom;
    }

    @Override
    void layoutAxis(Axis.LayoutState thisRenderer) {
        // size negates line and label extents so the ticks sit above bounds.top; major ticks span
        // inset + size to inset + size + tickLength, minor ticks start halfway, all moved by
        // axisOffset.
        final float size = -thisRenderer.lineExtent - thisRenderer.labelExtent + thisRenderer.tickLabelExtent;

        // Half the line width, in pixels
        thisRenderer.halfLineWidth = scaleOffset(0, thisRenderer.lineWidth / 2f);

        // tick width
        thisRenderer.tickRect.left = scaleOffset(thisRenderer.bounds.left, -thisRenderer.tickWidth / 2f);
        thisRenderer.tickRect.right = scaleOffset(thisRenderer.bounds.left, thisRenderer.tickWidth / 2f);

        // major tick start
        thisRenderer.tickRect.top = (int) (scaleOffset(thisRenderer.bounds.top,
                thisRenderer.tickInset + size) + thisRenderer.axisOffset);

        // minor tick start
        thisRenderer.minorTickRect.top = (int) (scaleOffset(thisRenderer.bounds.top,
                thisRenderer.tickInset + size + (thisRenderer.tickLength * .5f)) + thisRenderer.axisOffset);

        // tick end
        thisRenderer.tickRect.bottom = (int) (scaleOffset(thisRenderer.bounds.top,
                size + thisRenderer.tickInset + thisRenderer.tickLength) + thisRenderer.axisOffset);

        // ypos is the title's bottom edge relative to bounds.top; the box rises titleDimensions.y
        // from it and is centred on bounds.left. Example: title 80x20 and ypos -30 give centre
        // (left, top - 40); overlapping tick labels moves it up a further tickLabelExtent.
        final float ypos = scaleOffset(0,
                -thisRenderer.lineExtent - thisRenderer.labelExtent + thisRenderer.tickLabelExtent) + thisRenderer.axisOffset;
        float title_l = -(float) thisRenderer.titleDimensions.x / 2f;
        float title_t = ypos - (float) thisRenderer.titleDimensions.y;
        float title_r = title_l + (float) thisRenderer.titleDimensions.x;
        float title_b = title_t + (float) thisRenderer.titleDimensions.y;
        if (thisRenderer.titleOverlapsTickLabels) {
            title_t -= thisRenderer.tickLabelExtent;
            title_b -= thisRenderer.tickLabelExtent;
        }
        thisRenderer.titleCentre.x = (int) (thisRenderer.bounds.left + ((title_l + title_r) / 2f));
        thisRenderer.titleCentre.y = (int) (thisRenderer.bounds.top + ((title_t + title_b) / 2f));
    }
}
