// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.view.View;

/** A view placed at an x/y value of two axes (a null value spans that axis). */
public class Annotation {
    public enum Position { BEHIND_DATA, IN_FRONT_OF_DATA }

    final View view;
    final Object xValue, yValue;
    final Axis<?, ?> xAxis, yAxis;
    Position position = Position.IN_FRONT_OF_DATA;

    Annotation(View view, Object xValue, Object yValue, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        this.view = view;
        this.xValue = xValue;
        this.yValue = yValue;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }
}
