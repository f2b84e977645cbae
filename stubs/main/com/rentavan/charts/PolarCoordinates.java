// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Angles around the centre of a pie, in radians from 0 to 2 pi. */
class PolarCoordinates {
    private static final double TWO_PI = 2 * Math.PI;

    /** Angle of the point (x, y) from the centre. */
    float angleOf(double x, double y) {
        return (float) normalise(Math.atan2(y, x));
    }

    /** A slice's start angle turned by the rotation. */
    float angleOf(float rotation, float angle) {
        return (float) normalise(rotation + angle);
    }

    /** A slice's end angle turned by the rotation; a full turn stays 2 pi. */
    float endAngleOf(float rotation, float angle) {
        double a = normalise(rotation + angle);
        return (float) (a == 0 && angle != 0 ? TWO_PI : a);
    }

    private static double normalise(double angle) {
        angle %= TWO_PI;
        return angle < 0 ? angle + TWO_PI : angle;
    }
}
