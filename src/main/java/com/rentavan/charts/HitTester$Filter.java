package com.rentavan.charts;

/**
 * Which series hitTest considers. Hidden series are skipped regardless.
 */
enum HitTester$Filter {
    CROSSHAIR_ENABLED,
    SELECTION_MODE_NOT_NONE;
}
