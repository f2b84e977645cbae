// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Shows marks and labels whose value lies within the axis range, widened by the margin. */
class TickMarkFilter {
    boolean isMarkVisible(TickMark mark, Axis.PositionData axisData, Axis<?, ?> axis, double margin) {
        return inRange(mark.value, axis, margin);
    }

    boolean isLabelVisible(TickMark mark, Axis.PositionData axisData, Axis<?, ?> axis, double margin) {
        return inRange(mark.value, axis, margin);
    }

    boolean isMarkVisibleBetween(TickMark before, Axis.PositionData axisPositionData, Axis<?, ?> owner,
            boolean majorMarks, boolean forTesting) {
        return inRange(before.value, owner, 0);
    }

    private static boolean inRange(double value, Axis<?, ?> axis, double margin) {
        return axis.range != null && value >= axis.range.minimum - margin && value <= axis.range.maximum + margin;
    }
}
