/*
 * Supplies images for Html rendering: each img source gets a placeholder at once, while an
 * HtmlImageDownloadTask fetches the real image and later fills that placeholder in and enlarges
 * textView.
 */
package com.alvobex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.util.ArrayList;

public final class HtmlImageGetter implements Html.ImageGetter {
    TextView textView;
    public ArrayList<Drawable> drawables;

    public HtmlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.drawables = new ArrayList<Drawable>();
    }

    @Override
    public final Drawable getDrawable(String source) {
        PlaceholderDrawable placeholder = new PlaceholderDrawable();

        // THREAD_POOL_EXECUTOR lets several images download in parallel instead of queuing on the
        // serial executor.
        new HtmlImageDownloadTask(this, placeholder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{source});

        return placeholder;
    }
}
