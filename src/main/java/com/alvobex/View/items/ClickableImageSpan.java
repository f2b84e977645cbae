/*
 * Makes an inline image in HTML message text tappable. On a tap it looks up the drawable at its
 * stored index in the owner's image getter, re-encodes it as PNG bytes and opens
 * ImageViewerActivity with those bytes and a null photo URL.
 */
package com.alvobex.View.items;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;

import com.alvobex.Activity.ImageViewerActivity;
import com.alvobex.util.Logger2;

import java.io.ByteArrayOutputStream;

final class ClickableImageSpan extends ClickableSpan implements OnClickListener
{
	/**
	 * Index into the owner's imageGetter.drawables list, assigned by ImageTagHandler from its img
	 * tag count.
	 */
	private int index;
	private MessageListItem owner;

	public ClickableImageSpan(MessageListItem item, int index)
	{
		owner = item;
		this.index = index;
	}

	@Override
	public final void onClick(View v)
	{
		Logger2.log("onClick", "Has click image in TextView");

		Drawable drawable = this.owner.imageGetter.drawables.get(this.index);
		// The cast only succeeds when the getter stored a BitmapDrawable at this index; any other
		// Drawable type throws ClassCastException.
		Bitmap bmap = ((BitmapDrawable) drawable).getBitmap();
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		// PNG is lossless, so compress ignores this quality value for that format.
		int quality = 95;
		bmap.compress(format, quality, outstr);
		byte[] b = outstr.toByteArray();

		Intent intent = new Intent(this.owner.activity, ImageViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("picture", b);
		intent.putExtra("photoURL", (String) null);
		this.owner.activity.startActivity(intent);
	}
}
