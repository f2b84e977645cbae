// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.widget.TextView;

/** An axis title. */
class Title extends TextView {
    /** Where the title sits; its value is how much of the axis size the title takes (0 or 1). */
    enum Position {
        CENTER(1), HIDDEN(0);

        private final int size;

        Position(int size) {
            this.size = size;
        }

        int forHorizontalAxis() {
            return size;
        }

        int forVerticalAxis() {
            return size;
        }
    }

    Title(Context context) {
        super(context);
    }
}
