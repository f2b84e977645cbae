/*
 * Receives Volley ImageLoader results and crops each delivered bitmap to a circle. Each circled
 * bitmap is saved under the cache key through FileStore and, when a view was given, shown in it; a
 * listener without a view only saves.
 */
package com.alvobex.network.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.alvobex.util.FileStore;

final class ImageResponseListener implements ImageLoader.ImageListener {
	private ImageView imageView;
	private String cacheKey;
	private int placeholderResId;
	private int	errorResId;
	
	
	public ImageResponseListener(ImageView imageView, String cacheKey, int placeholderResId, int errorResId) {
		this.imageView = imageView;
		this.placeholderResId = placeholderResId;
		this.errorResId = errorResId;
		this.cacheKey = cacheKey;
	}

	@Override
  public final void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
		if (imageView != null) {
			// ImageLoader first calls onResponse with a null bitmap when the image is not in
			// memory, so the placeholder shows until the real response arrives; a resource id of 0
			// skips the placeholder.
			if (imageContainer.getBitmap() != null) {
				Bitmap circleBitmap = FileStore.toCircleBitmap(imageContainer.getBitmap());
				FileStore.saveBitmap(circleBitmap, cacheKey);
				imageView.setImageBitmap(circleBitmap);
			} else {
				if (placeholderResId != 0)
					imageView.setImageResource(placeholderResId);
			}
		} else {
			if (imageContainer.getBitmap() != null) {
				Bitmap circleBitmap = FileStore.toCircleBitmap(imageContainer.getBitmap());
				FileStore.saveBitmap(circleBitmap, cacheKey);
			}
		}
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
  	// An id of 0 leaves whatever image the view already shows.
  	if (errorResId != 0 && imageView != null)
  		imageView.setImageResource(errorResId);
  }
}
