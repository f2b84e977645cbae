/*
 * Maps axis values to pixels and back, and places an axis's ticks, title, labels, grid lines and
 * neighbouring areas. There is one subclass for each pairing of horizontal or vertical orientation
 * with normal or reverse position. createLayout picks the subclass from the axis; a null axis, or
 * one lacking an orientation or position, gets a single shared NullAxisLayout whose methods do
 * nothing. Subclasses write into the Axis.LayoutState passed in: layoutAxis fills halfLineWidth,
 * tickRect, minorTickRect and titleCentre, which drawGridLine, layoutLabelRect and
 * positionTitlePoint later read, so layoutAxis must run on a state before those. Scaled sizes go
 * through scaleOffset and so through the axis's scalingContext.
 */
package com.rentavan.charts;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Abstract class that implement all the methods that require %age based
 * calculations
 */
abstract class AxisLayout {

    protected Axis<?, ?> axis;

    abstract void layoutAxis(Axis.LayoutState thisRenderer);

    protected AxisLayout(Axis<?, ?> axis) {
        this.axis = axis;
    }

    /**
     * An orientation or position outside the listed constants fails with AssertionError rather
     * than falling back, so any new enum constant needs its own branch here.
     */
    static AxisLayout createLayout(Axis<?, ?> axis) {
        AxisLayout layout;
        if (axis == null || axis.orientation == null || axis.position == null) {
            layout = nullLayout;
        } else if (axis.orientation == Axis.Orientation.HORIZONTAL) {
            if (axis.position == Axis.Position.NORMAL) {
                layout = new HorizontalNormalAxisLayout(axis);
            } else if (axis.position == Axis.Position.REVERSE) {
                layout = new HorizontalReverseAxisLayout(axis);
            } else {
                throw new AssertionError("Axis Position invalid:" + axis.position);
            }
        } else if (axis.orientation == Axis.Orientation.VERTICAL) {
            if (axis.position == Axis.Position.NORMAL) {
                layout = new VerticalNormalAxisLayout(axis);
            } else if (axis.position == Axis.Position.REVERSE) {
                layout = new VerticalReverseAxisLayout(axis);
            } else {
                throw new AssertionError("Axis Position invalid:" + axis.position);
            }
        } else {
            throw new AssertionError("Axis Orientation invalid:" + axis.orientation);
        }
        return layout;
    }

    /**
     * Shared by every axis that createLayout cannot place; it is built with a null axis, and
     * NullAxisLayout's overrides never read that field.
     */
    private static AxisLayout nullLayout = new NullAxisLayout(null);

    abstract double toPosition(double value, int offset, int rendererSize);

    abstract double toValue(double pixelPosition, Rect clientRect);

    abstract void getBounds(Rect boundingRect, Axis.LayoutState thisRenderer, PointF startPoint, PointF endPoint);

    abstract void layoutAdjacentRect(Rect boundingRect, Rect rect, float offset, int drawWidth, float centrePoint);

    abstract void layoutTitle(Rect boundingRect, int bodyWidth,
                              int titleWidth, Title title, Rect layoutRect);

    abstract void layoutLabelRect(Rect boundingRect, Axis.LayoutState thisRenderer,
                                  int offset, boolean largest);

    abstract void positionTitlePoint(Point boundingRect, Axis.LayoutState thisRenderer,
                                     int offset);
    abstract int titleSize(Title.Position position);
    abstract void drawGridLine(Path line, Axis.LayoutState thisRenderer, int position, Paint gridPaint);

    /**
     * Delegates to PixelScaler.offset with this axis's scalingContext; subclasses pass 0 as
     * basePoint where they want a scaled length on its own, as for halfLineWidth.
     */
    int scaleOffset(int basePoint, float percentSize) {
        return PixelScaler.offset(axis.scalingContext, basePoint, percentSize);
    }

    /**
     * Builds a full-height line at bounds.left + offset. Where it lies closer than halfLineWidth
     * to the left or right edge, the stroke is narrowed by the shortfall and the path moved half
     * of it inward, so the stroke's outer edge meets the bound instead of spilling past. Example:
     * halfLineWidth 3, a 6 px stroke and offset 1 give correction 2, a 4 px stroke centred at left
     * + 2, spanning left to left + 4. The narrowed width stays set on linePaint after the call.
     */
    void drawVerticalLine(Path line, Axis.LayoutState thisRenderer, int offset, Paint linePaint) {
        line.reset();
        final int x = thisRenderer.bounds.left + offset;
        line.moveTo(x, thisRenderer.bounds.top);
        line.lineTo(x, thisRenderer.bounds.bottom);
        final int d1 = x - thisRenderer.bounds.left;
        if (d1 < thisRenderer.halfLineWidth) {
            final float correction = (thisRenderer.halfLineWidth - d1);
            linePaint.setStrokeWidth(linePaint.getStrokeWidth() - correction);
            line.offset(correction / 2f, 0);
        }
        final int d2 = thisRenderer.bounds.right - x;
        if (d2 < thisRenderer.halfLineWidth) {
            final float correction = (thisRenderer.halfLineWidth - d2);
            linePaint.setStrokeWidth(linePaint.getStrokeWidth() - correction);
            line.offset(-correction / 2f, 0);
        }
    }

    /**
     * Same trimming as drawVerticalLine for a full-width line at bounds.top + offset, checking the
     * bottom edge first and then the top; near the bottom the path moves up, near the top it moves
     * down.
     */
    void drawHorizontalLine(Path line, Axis.LayoutState thisRenderer, int offset, Paint linePaint) {
        line.reset();
        final int y = thisRenderer.bounds.top + offset;
        line.moveTo(thisRenderer.bounds.left, y);
        line.lineTo(thisRenderer.bounds.right, y);
        final int d1 = thisRenderer.bounds.bottom - y;
        if (d1 < thisRenderer.halfLineWidth) {
            final float correction = (thisRenderer.halfLineWidth - d1);
            linePaint.setStrokeWidth(linePaint.getStrokeWidth() - correction);
            line.offset(0, -correction / 2f);
        }
        final int d2 = y - thisRenderer.bounds.top;
        if (d2 < thisRenderer.halfLineWidth) {
            final float correction = (thisRenderer.halfLineWidth - d2);
            linePaint.setStrokeWidth(linePaint.getStrokeWidth() - correction);
            line.offset(0, correction / 2f);
        }
    }

    /**
     * Horizontal axis area: x from the start and end points, truncated to int, and y from
     * bounds.top down to bounds.bottom moved by the scaled axisOffset.
     */
    void horizontalBounds(Rect boundingRect, Axis.LayoutState thisRenderer, PointF startPoint, PointF endPoint) {
        boundingRect.left = (int)startPoint.x;
        boundingRect.right = (int)endPoint.x;
        boundingRect.top = thisRenderer.bounds.top;
        boundingRect.bottom = scaleOffset(thisRenderer.bounds.bottom, thisRenderer.axisOffset);
    }

    /**
     * Vertical axis area: the full width of bounds, with endPoint.y as top and startPoint.y as
     * bottom, so the start point has to be the lower one on screen for a positive height.
     */
    void verticalBounds(Rect boundingRect, Axis.LayoutState thisRenderer, PointF startPoint, PointF endPoint) {
        boundingRect.left = thisRenderer.bounds.left;
        boundingRect.right = thisRenderer.bounds.right;
        boundingRect.top = (int)endPoint.y;
        boundingRect.bottom = (int)startPoint.y;
    }

    /**
     * Linear map with pixel 0 at minRange; maxRange is used as the span, not the upper end,
     * matching callers that pass displayedRange.span(). Example: value 25, minRange 0, maxRange
     * 100, rendererCoord 400 gives 100.
     */
    static double valueToPosition(double value, int rendererCoord, double minRange, double maxRange) {
        return (value - minRange) * rendererCoord / maxRange;
    }

    /**
     * Inverse of valueToPosition over the rect's width: pixel 100 in a 400-wide rect with minRange
     * 0 and maxRange 100 gives 25. A zero-width rect yields an infinite or NaN value rather than
     * an exception.
     */
    static double positionToValue(double pixelCoord, Rect chartCoords, double minRange, double maxRange) {
        final int w = chartCoords.right - chartCoords.left;
        return minRange + (pixelCoord * maxRange / w);
    }

    /**
     * Same map measured back from rendererCoord, so minRange lands at the far end: the example
     * above gives 400 - 100 = 300.
     */
    static double valueToPositionInverted(double value, int rendererCoord, double minRange, double maxRange) {
        return rendererCoord - (value - minRange) * rendererCoord / maxRange;
    }

    /**
     * Inverse of valueToPositionInverted over the rect's height: pixel 300 in a 400-high rect
     * gives 0 + (1 - 0.75) * 100 = 25.
     */
    static double positionToValueInverted(double pixelCoord, Rect chartCoords, double minRange, double maxRange) {
        final int h = chartCoords.bottom - chartCoords.top;
        return minRange + ((1 - (pixelCoord / h)) * maxRange);
    }

    /**
     * Adds the extent of each axis in group.a whose position is the given one, compared by
     * identity; an empty array gives 0.
     */
    static int sumAxisSize(AxisGroup group, Axis.Position position) {
        int sum = 0;
        for(int i = 0; i < group.a.length; i++) {
            final Axis<?,?> axis = group.a[i];
            if(position == axis.position) {
                sum += axis.extent;
            }
        }
        return sum;
    }

}
