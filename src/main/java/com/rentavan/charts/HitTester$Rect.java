package com.rentavan.charts;

/**
 * Mutable rectangle in data values. Width and height may be negative until normalised.
 */
class HitTester$Rect {
    double x, y, width, height;
}
