/*
 * Opens the full-screen image viewer when a photo thumbnail is tapped. It passes the displayed
 * bitmap, re-encoded as PNG bytes, together with the photo URL kept in the view's tag.
 */
package com.alvobex.View.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.alvobex.Activity.ImageViewerActivity;

import java.io.ByteArrayOutputStream;

final class ImageClickListener implements OnClickListener
{
	private MessageListItem owner;

	ImageClickListener(MessageListItem item)
	{
		owner = item;
	}

	@Override
	public final void onClick(View v)
	{
		ImageView ivImage = (ImageView) v;
		// PhotoLoadTask sets this tag to the photo's URL string on each thumbnail it creates.
		String url = (String) ivImage.getTag();

		Drawable drawable = ivImage.getDrawable();
		// The cast holds for thumbnails filled through setImageBitmap, which wraps the bitmap in a
		// BitmapDrawable.
		Bitmap bmap = ((BitmapDrawable) drawable).getBitmap();
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		int quality = 95;
		bmap.compress(format, quality, outstr);
		byte[] b = outstr.toByteArray();

		Intent intent = new Intent(owner.activity, ImageViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("picture", b);
		intent.putExtra("photoURL", url);
		owner.activity.startActivity(intent);
	}
}
