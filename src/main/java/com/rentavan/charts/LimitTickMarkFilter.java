/*
 * Tick mark filter that reports any mark whose value is strictly above the axis range maximum as
 * visible, and leaves every other mark to the TickMarkFilter checks.
 */
package com.rentavan.charts;

class LimitTickMarkFilter extends TickMarkFilter {

    @Override
    boolean isMarkVisible(TickMark mark, Axis.PositionData axisData, Axis<?, ?> axis, double margin) {
        if (exceedsLimit(mark.value, axis.range.maximum, 0)) {
            return true;
        }
        return super.isMarkVisible(mark, axisData, axis, margin);
    }

    @Override
    boolean isLabelVisible(TickMark mark, Axis.PositionData axisData, Axis<?, ?> axis, double margin) {
        if (exceedsLimit(mark.value, axis.range.maximum, 0)) {
            return true;
        }
        return super.isLabelVisible(mark, axisData, axis, margin);
    }

    @Override
    boolean isMarkVisibleBetween(TickMark before, Axis.PositionData axisPositionData, Axis<?, ?> owner,
            boolean majorMarks, boolean forTesting) {
        if (exceedsLimit(before.value, owner.range.maximum, 0)) {
            return true;
        }
        return super.isMarkVisibleBetween(before, axisPositionData, owner, majorMarks, forTesting);
    }

    /**
     * The comparison is strict: with a maximum of 100, a mark at 100 is not over the limit and
     * goes to the superclass check, while 100.5 is over it; every caller passes a margin of 0.
     */
    private boolean exceedsLimit(double mark, double limit, double margin) {
        return mark > (limit + margin);
    }

}
