// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.widget.FrameLayout;

/** The crosshair's tooltip: a DefaultTooltipView placed at a data point. */
public class Tooltip extends FrameLayout {
    private final DefaultTooltipView view;
    private DataPoint<?, ?> center;

    Tooltip(Context context) {
        super(context);
        view = new DefaultTooltipView(context);
        addView(view);
    }

    public void setCenter(DataPoint<?, ?> center) {
        this.center = center;
    }

    public DefaultTooltipView getView() {
        return view;
    }
}
