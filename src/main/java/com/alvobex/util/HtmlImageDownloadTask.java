/*
 * Downloads an image from a URL off the main thread, then scales it and swaps it into a
 * placeholder that an HtmlImageGetter has already given to a TextView. doInBackground fetches and
 * decodes the stream. onPostExecute runs on the UI thread: it sizes the image, makes it the
 * placeholder's inner drawable, records it in the getter's drawables list and grows the TextView
 * so the image fits. A failed download yields null and leaves the placeholder showing its default
 * picture.
 */
package com.alvobex.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.alvobex.alvobex.TBApplication;

import java.io.InputStream;
import java.net.URL;

public final class HtmlImageDownloadTask extends AsyncTask {
    private HtmlImageGetter imageGetter;
    private PlaceholderDrawable placeholder;

    @Override
    protected final Object doInBackground(Object[] args) {
        // Callers must pass a String array, and only its first element, the URL, is used.
        String[] paras = (String[]) args;
        Logger2.debug("URLImageParser", "ImageGetterAsyncTask running, para is : " + paras[0]);
        return fetchDrawable(paras[0]);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Drawable result = (Drawable) o;

        if (result != null) {
            // Pixel size is the intrinsic size times displayDensity, so a 200x100 image at density
            // 2.0 becomes 400x200. The height/width ratio is kept so height can be recomputed if
            // the width is capped.
            int width = (int) (result.getIntrinsicWidth() * TBApplication.displayDensity);
            int height = (int) (result.getIntrinsicHeight() * TBApplication.displayDensity);
            float ratio = (float) (result.getIntrinsicHeight()) / result.getIntrinsicWidth();

            // A width above TBApplication.unreadCount becomes unreadCount minus 60 density-scaled
            // pixels, and height follows the ratio: cap 720, density 2.0 and ratio 0.5 give
            // 600x300.
            if (width > TBApplication.unreadCount) {
                width = (int) (TBApplication.unreadCount - 60.0
                        * TBApplication.displayDensity);
                height = (int) (width * ratio);
            }

            this.placeholder.setBounds(0, 0, width, height);
            // The cast requires the decoded drawable to be a BitmapDrawable.
            Bitmap orgImage = ((BitmapDrawable) result).getBitmap();
            BitmapDrawable scaledImage = new BitmapDrawable(TBApplication.appContext.getResources(),
                    Bitmap.createScaledBitmap(orgImage, width, height, true));
            scaledImage.setBounds(0, 0, width, height);
            this.placeholder.placeholder = scaledImage;

            this.imageGetter.drawables.add(scaledImage);

            this.imageGetter.textView.invalidate();

            // Adds the image height to the view's current height and turns off ellipsizing so the
            // taller text is not cut short.
            this.imageGetter.textView.setHeight(height + this.imageGetter.textView.getHeight());
            this.imageGetter.textView.setEllipsize(null);
        }
    }

    public HtmlImageDownloadTask(HtmlImageGetter imageGetter, PlaceholderDrawable placeholder) {
        super();
        this.imageGetter = imageGetter;
        this.placeholder = placeholder;
    }

    private static Drawable fetchDrawable(String url) {
        Drawable drawable = null;

        try {
            // Any failure, including a stream that does not decode (createFromStream returns null,
            // so setBounds throws), ends in the catch and returns null.
            InputStream is = (InputStream) new URL(url).getContent();
            drawable = Drawable.createFromStream(is, "src");
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            is.close();
        } catch (Exception e) {
            drawable = null;
        }

        return drawable;
    }
}
