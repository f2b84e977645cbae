/*
 * Loads a message thumbnail off the UI thread and places it in an ImageView. doInBackground
 * fetches the bitmap by thumb URL and message id into a field, and onPostExecute, on the UI
 * thread, sets it on the view only when it is not null.
 */
package com.alvobex.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.alvobex.model.IMMessage;
import com.alvobex.util.ImageUtils;

public final class ImageLoadTask extends AsyncTask<IMMessage, Integer, Object> {
	
	private IMMessage message;
	private ImageView target;
	private Bitmap bitmap;
	
	public ImageLoadTask(ChatAdapter chatAdapter, ImageView imageView) {
		this.target = imageView;
	}

	@Override
	protected Object doInBackground(IMMessage... params) {
		message = params[0];
		bitmap = ImageUtils.loadMessageThumb(message.thumbUrl, message.id);
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if(null != bitmap)
			target.setImageBitmap(bitmap);
	}

}
