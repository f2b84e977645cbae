/*
 * Lays out a vertical axis drawn left of its bounds: values map bottom to top, ticks extend left
 * from bounds.left, and the title sits left of them centred on bounds.top. Tick rectangles are
 * built around bounds.top in layoutAxis and slid down the axis by the offset given to
 * layoutLabelRect and positionTitlePoint, so layoutAxis must run first.
 */
package com.rentavan.charts;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewGroup;

class VerticalNormalAxisLayout extends AxisLayout {

    ///////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////

    protected VerticalNormalAxisLayout(Axis<?, ?> axis) {
        super(axis);
    }

    ///////////////////////////////////////////////////////
    // Methods - package
    ///////////////////////////////////////////////////////

    @Override
    int titleSize(Title.Position position) {
        return position.forVerticalAxis();
    }

    @Override
    double toPosition(double value, int offset, int rendererSize) {
        return valueToPositionInverted(value, rendererSize, axis.displayedRange.minimum, axis.displayedRange.span());
    }

    @Override
    double toValue(double pixelPosition, Rect clientRect) {
        return positionToValueInverted(pixelPosition, clientRect, axis.displayedRange.minimum, axis.displayedRange.span());
    }

    @Override
    void drawGridLine(Path line, Axis.LayoutState thisRenderer, int position, Paint gridPaint) {
        drawHorizontalLine(line, thisRenderer, position, gridPaint);
    }

    @Override
    void getBounds(Rect boundingRect, Axis.LayoutState thisRenderer, PointF startPoint, PointF endPoint) {
        super.verticalBounds(boundingRect, thisRenderer, startPoint, endPoint);
    }

    @Override
    void layoutTitle(Rect axisRect, int position, int offset, Title title, Rect titleRect) {
        final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        final int titleWidth = (title.getMeasuredWidth() + p.leftMargin + p.rightMargin);
        titleRect.left = axisRect.left - offset - position;
        titleRect.top = axisRect.top;
        titleRect.right = axisRect.left - offset - position + titleWidth;
        titleRect.bottom = axisRect.bottom;
    }

    @Override
    void layoutAdjacentRect(Rect boundingRect, Rect rect, float offset, int drawWidth, float centrePoint) {

        boundingRect.left = scaleOffset((rect.left - drawWidth), -offset);
        boundingRect.right = rect.left - drawWidth;
        boundingRect.top = scaleOffset((rect.top), -centrePoint);
        boundingRect.bottom = scaleOffset((rect.bottom), offset);
    }

    @Override
    void layoutLabelRect(Rect boundingRect, Axis.LayoutState thatRenderer, int offset, boolean largest) {
        if(largest) {
            boundingRect.left = thatRenderer.tickRect.left;
        } else {
            boundingRect.left = thatRenderer.minorTickRect.left;
        }
        boundingRect.right = thatRenderer.tickRect.right;
        boundingRect.top = thatRenderer.tickRect.top + offset;
        boundingRect.bottom = thatRenderer.tickRect.bottom + offset;
    }

    @Override
    void positionTitlePoint(Point pointRect, Axis.LayoutState thisRenderer, int offset) {
        pointRect.x = thisRenderer.titleCentre.x;
        pointRect.y = thisRenderer.titleCentre.y + offset;
    }

    @Override
    void layoutAxis(Axis.LayoutState thisRenderer) {
        // secondaryTickSize negates line and label extents so the ticks lie left of bounds.left:
        // major ticks span inset to inset + tickLength from there, minor ticks start halfway, and
        // axisOffset pushes all further left.
        final float secondaryTickSize = -(thisRenderer.lineExtent + thisRenderer.labelExtent - thisRenderer.tickLabelExtent);

        // Half the line width, in pixels
        thisRenderer.halfLineWidth = scaleOffset(0, thisRenderer.lineWidth / 2f);

        // major tick start
        thisRenderer.tickRect.left = (int) (scaleOffset(thisRenderer.bounds.left, secondaryTickSize
                + thisRenderer.tickInset) - thisRenderer.axisOffset);

        // minor tick start
        thisRenderer.minorTickRect.left = (int) (scaleOffset(thisRenderer.bounds.left, secondaryTickSize
                        + thisRenderer.tickInset + (thisRenderer.tickLength * .5f)) - thisRenderer.axisOffset);

        // tick end
        thisRenderer.tickRect.right = (int) (scaleOffset(thisRenderer.bounds.left,
                secondaryTickSize + thisRenderer.tickInset + thisRenderer.tickLength) - thisRenderer.axisOffset);

        // tick width
        thisRenderer.tickRect.top = scaleOffset(thisRenderer.bounds.top, -thisRenderer.tickWidth / 2f);
        thisRenderer.tickRect.bottom = scaleOffset(thisRenderer.bounds.top, thisRenderer.tickWidth / 2f);

        // title_x puts the title box's right edge at the scaled extents minus axisOffset; the box
        // is centred on bounds.top. Example: title 20x80, scaled extents -30, axisOffset 0 give
        // title_l -50, title_r -30 and centre (left - 40, top); overlapping tick labels moves it
        // left by tickLabelExtent.
        final float title_x = scaleOffset(0,
                -(thisRenderer.lineExtent + thisRenderer.labelExtent - thisRenderer.tickLabelExtent))
                - thisRenderer.axisOffset - thisRenderer.titleDimensions.x;
        float title_l = title_x;
        float title_t = -(float) thisRenderer.titleDimensions.y / 2f;
        float title_r = title_l + (float) thisRenderer.titleDimensions.x;
        float title_b = title_t + (float) thisRenderer.titleDimensions.y;
        if (thisRenderer.titleOverlapsTickLabels) {
            title_l -= thisRenderer.tickLabelExtent;
            title_r -= thisRenderer.tickLabelExtent;
        }
        thisRenderer.titleCentre.x = (int) (thisRenderer.bounds.left + ((title_l + title_r) / 2f));
        thisRenderer.titleCentre.y = (int) (thisRenderer.bounds.top + ((title_t + title_b) / 2f));
    }
}
