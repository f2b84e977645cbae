/*
 * Lays out a vertical axis drawn right of its bounds: values map bottom to top as for the normal
 * position, ticks extend right from bounds.right, and the title sits right of them centred on
 * bounds.top. layoutAxis builds the tick rectangles around bounds.top; layoutLabelRect and
 * positionTitlePoint slide them down the axis by offset, so layoutAxis must run first.
 */
package com.rentavan.charts;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewGroup;

class VerticalReverseAxisLayout extends AxisLayout {

    ///////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////

    protected VerticalReverseAxisLayout(Axis<?, ?> axis) {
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
        titleRect.left = axisRect.right - offset + position - titleWidth;
        titleRect.top = axisRect.top;
        titleRect.right = axisRect.right - offset + position;
        titleRect.bottom = axisRect.bottom;
    }

    @Override
    void layoutAdjacentRect(Rect boundingRect, Rect rect, float offset, int drawWidth, float centrePoint) {
        boundingRect.left = rect.right - drawWidth;
        boundingRect.right = scaleOffset(rect.right - drawWidth, offset);
        boundingRect.top = scaleOffset(rect.top, -centrePoint);
        boundingRect.bottom = scaleOffset(rect.bottom, offset);
    }

    @Override
    void layoutLabelRect(Rect boundingRect, Axis.LayoutState thatRenderer, int offset, boolean largest) {
        boundingRect.left = thatRenderer.tickRect.left;
        if(largest) {
            boundingRect.right = thatRenderer.tickRect.right;
        } else {
            boundingRect.right = thatRenderer.minorTickRect.right;
        }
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
        // Tick positions count from bounds.right: secondaryTickSize - tickInset - tickLength to
        // secondaryTickSize - tickInset for major ticks, with minor ticks ending halfway, all then
        // moved left by axisOffset.
        final float secondaryTickSize = thisRenderer.lineExtent + thisRenderer.labelExtent - thisRenderer.tickLabelExtent;

        // Half the line width, in pixels
        thisRenderer.halfLineWidth = scaleOffset(0, thisRenderer.lineWidth / 2f);

        // tick start
        thisRenderer.tickRect.left = (int) (scaleOffset(thisRenderer.bounds.right,
                secondaryTickSize - thisRenderer.tickInset - thisRenderer.tickLength) - thisRenderer.axisOffset);

        // major tick end
        thisRenderer.tickRect.right = (int) (scaleOffset(thisRenderer.bounds.right,
                secondaryTickSize - thisRenderer.tickInset) - thisRenderer.axisOffset);

        // minor tick end
        thisRenderer.minorTickRect.right = (int) (scaleOffset(thisRenderer.bounds.right,
                secondaryTickSize - thisRenderer.tickInset - (thisRenderer.tickLength * .5f)) - thisRenderer.axisOffset);

        // tick width
        thisRenderer.tickRect.top = scaleOffset(thisRenderer.bounds.top, -thisRenderer.tickWidth / 2f);
        thisRenderer.tickRect.bottom = scaleOffset(thisRenderer.bounds.top, thisRenderer.tickWidth / 2f);

        // The title box starts title_x right of bounds.right. Example: title 20x80 with title_x 30
        // gives the centre (right + 40, top). Overlapping shifts it right by tickLabelExtent.
        final float title_x = scaleOffset(0,
                thisRenderer.lineExtent + thisRenderer.labelExtent - thisRenderer.tickLabelExtent) - thisRenderer.axisOffset;
        float title_l = title_x;
        float title_t = -(float) thisRenderer.titleDimensions.y / 2f;
        float title_r = title_l + (float) thisRenderer.titleDimensions.x;
        float title_b = title_t + (float) thisRenderer.titleDimensions.y;
        if (thisRenderer.titleOverlapsTickLabels) {
            title_l += thisRenderer.tickLabelExtent;
            title_r += thisRenderer.tickLabelExtent;
        }
        // Centre x is measured from bounds.right, where the normal vertical layout measures from
        // bounds.left.
        thisRenderer.titleCentre.x = (int) (thisRenderer.bounds.right + ((title_l + title_r) / 2f));
        thisRenderer.titleCentre.y = (int) (thisRenderer.bounds.top + ((title_t + title_b) / 2f));
    }
}
