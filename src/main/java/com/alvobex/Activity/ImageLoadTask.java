/*
 * Loads one image for ImageViewerActivity off the UI thread. doInBackground reads the activity's
 * photoPath when that file exists, and otherwise downloads IMAGE_BASE_URL plus the first argument.
 * onPostExecute then runs on the UI thread, hides the loading bar and, if a bitmap was decoded,
 * shows it fitted through the activity's matrix.
 */
package com.alvobex.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.io.InputStream;

import com.alvobex.network.HttpConnection;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.FileStore;
import com.alvobex.util.Logger2;

public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private ImageViewerActivity activity;

    @Override
    protected final Bitmap doInBackground(String... images) {

        return loadBitmap(images);
    }

    @Override
    protected final void onPostExecute(Bitmap image) {

        // The bar is hidden even when loading failed, so a null result leaves no spinner behind.
        activity.loadingBar.setVisibility(View.GONE);
        if (image != null) {

            activity.imageView.setImageBitmap(image);
            // fitToScreen runs first, so the matrix applied next is the one left after fitting
            // this bitmap.
            activity.fitToScreen(image);
            activity.imageView.setImageMatrix(activity.imageMatrix);
        }
    }

    // Prefers the local file when it exists, otherwise downloads the image
    private Bitmap loadBitmap(String... images) {

        Bitmap image = null;
        // Only images[0] is read. When it is null nothing is loaded, not even the local file, and
        // null is returned.
        if (images[0] != null) {

            try {

                if (!TextUtils.isEmpty(activity.photoPath) && FileStore.exists(activity.photoPath)) {

                    Logger2.debug("Touch", "Loading image from: " + activity.photoPath);
                    image = BitmapFactory.decodeFile(activity.photoPath);
                }
                else {

                    Logger2.debug("Touch", "Download image from: " + ApiUrls.IMAGE_BASE_URL + images[0]);
                    InputStream stream = HttpConnection.downloadStream(ApiUrls.IMAGE_BASE_URL + images[0]);
                    // The finally closes the stream even when decoding throws.
                    try {

                        image = BitmapFactory.decodeStream(stream);
                    }
                    finally {

                        if (stream != null) {

                            stream.close();
                        }
                    }
                }
            }
            catch (Exception e) {

                // Any failure in the download, decode or close is only printed. image keeps
                // whatever was decoded before the failure, which is null if decoding never
                // finished.
                e.printStackTrace();
            }
        }

        return image;
    }

    public ImageLoadTask(ImageViewerActivity activity) {

        this.activity = activity;
    }


}
