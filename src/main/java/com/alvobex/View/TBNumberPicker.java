package com.alvobex.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The app's number picker (the alert band percentage), usable from layouts.
 */
public class TBNumberPicker extends NumberPicker {

    public TBNumberPicker(Context context) {
        super(context);
    }

    public TBNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
