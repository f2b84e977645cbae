package com.alvobex.network.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alvobex.util.ImageUtils;

/**
 * Downloads an image (a path under ApiUrls.IMAGE_BASE_URL) off the UI thread, saves it to a file
 * and then shows it in a view.
 */
public final class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {
    private final String url;
    private final String path;
    private final ImageView view;

    private ImageDownloader(String url, String path, ImageView view) {
        this.url = url;
        this.path = path;
        this.view = view;
    }

    /**
     * A null view only saves the file.
     */
    public static void download(String url, String path, ImageView view) {
        new ImageDownloader(url, path, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageUtils.downloadImage(url, path, false);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && view != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
