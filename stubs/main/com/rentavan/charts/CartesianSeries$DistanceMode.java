// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** How the distance to a data point is measured in a hit test. */
enum CartesianSeries$DistanceMode {
    CROW_FLIES,
    HORIZONTAL,
    VERTICAL
}
