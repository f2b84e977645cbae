// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Error handler handed to the GL drawer. */
class SChartGLErrorHandler {
}
