/*
 * Drawable handed to Html in place of a remote image. It draws its inner drawable: first the
 * ic_pic resource at its own size, later the scaled image that HtmlImageDownloadTask assigns.
 */
package com.alvobex.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

public final class PlaceholderDrawable extends BitmapDrawable {
    protected Drawable placeholder;

    public PlaceholderDrawable() {
        Drawable drawable = TBApplication.appContext.getResources().getDrawable(
                R.drawable.ic_pic);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.placeholder = drawable;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Drawing only delegates. The outer bounds set by the download task are what the text
        // layout measures.
        if (this.placeholder != null) {
            this.placeholder.draw(canvas);
        }
    }
}
