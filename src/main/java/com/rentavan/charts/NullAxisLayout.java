/*
 * Layout for axes that createLayout cannot place: every method does nothing or returns 0, so such
 * an axis reserves no title space, draws no grid lines and maps every value and pixel to 0. Its
 * overrides never read the axis field, so it can be built with null.
 */
package com.rentavan.charts;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

final class NullAxisLayout extends AxisLayout {

    ///////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////

    NullAxisLayout(Axis axis) {
        super(axis);
    }

    ///////////////////////////////////////////////////////
    // Methods - package
    ///////////////////////////////////////////////////////

    @Override
    final int titleSize(Title.Position position) {
        // Zero title size keeps an unplaced axis from claiming room for a title.
        return 0;
    }

    @Override
    final void layoutAxis(Axis.LayoutState thisRenderer) {
    }

    @Override
    final void layoutAdjacentRect(Rect boundingRect, Rect rect, float offset, int drawWidth, float centrePoint) {

    }

    @Override
    final void layoutLabelRect(Rect boundingRect, Axis.LayoutState thatRenderer, int offset, boolean largest) {

    }

    @Override
    final void positionTitlePoint(Point pointRect, Axis.LayoutState thisRenderer, int offset) {

    }

    @Override
    final double toPosition(double value, int offset, int rendererSize) {
        // Every value maps to pixel 0, and every pixel back to value 0.
        return 0;
    }

    @Override
    final double toValue(double pixelPosition, Rect clientRect) {
        return 0;
    }

    @Override
    final void drawGridLine(Path line, Axis.LayoutState thisRenderer, int position, Paint gridPaint) {

    }

    @Override
    final void getBounds(Rect boundingRect, Axis.LayoutState thisRenderer, PointF startPoint, PointF endPoint) {

    }

    @Override
    final void layoutTitle(Rect axisRect, int position, int offset, Title title, Rect titleRect) {
    }
}
