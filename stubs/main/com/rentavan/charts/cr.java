// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Something the renderer updates before a frame that needs calculations. */
interface cr {
    void a();
}
