// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The tooltip's text view. */
public class DefaultTooltipView extends TextView {
    public DefaultTooltipView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(220, 255, 255, 255));
        setTextColor(Color.BLACK);
    }
}
