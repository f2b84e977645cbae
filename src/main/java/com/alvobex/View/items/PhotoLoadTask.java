/*
 * Parses a message's photo list off the UI thread, then fills the container with one thumbnail per
 * photo. doInBackground stores the ImageUtils.parseImageMessages result in a field that
 * onPostExecute reads on the UI thread. A null result hides the container and an empty list shows
 * a progress spinner. Otherwise each photo gets a size-capped ImageView tagged with its photo URL
 * that opens the viewer on tap.
 */
package com.alvobex.View.items;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alvobex.model.Photo;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ImageUtils;

import java.util.ArrayList;

public final class PhotoLoadTask extends AsyncTask
{
	private ArrayList<Photo> photos;
	private LinearLayout container;
	private MessageListItem owner;

	public PhotoLoadTask(MessageListItem item, LinearLayout photoList)
	{
		owner = item;
		container = photoList;
	}

	@Override
	protected final Object doInBackground(Object[] args)
	{
		photos = ImageUtils.parseImageMessages(((String[]) args)[0]);
		// The return value is not read; onPostExecute uses the photos field instead.
		return true;
	}

	@Override
	protected final void onPostExecute(Object object)
	{
		if (photos != null)
		{
			ProgressBar pBar = new ProgressBar(owner.activity);

			container.setVisibility(View.VISIBLE);
			container.setBackgroundColor(0xFFCCCCCC);

			// Clears thumbnails from an earlier binding of a recycled row before adding new ones.
			if (container.getChildCount() > 0)
			{
				container.removeAllViews();
			}

			if ((photos != null) && (photos.size() != 0))
			{
				for (int i = 0; i < photos.size(); i++)
				{
					ImageView imgView = new ImageView(owner.activity);

					imgView.setScaleType(ScaleType.FIT_CENTER);
					imgView.setAdjustViewBounds(true);

					// At a display density of 2.0, each thumbnail is capped at 200 pixels per
					// side.
					double maxWidth = TBApplication.displayDensity * 100.0;
					imgView.setMaxHeight((int) maxWidth);
					imgView.setMaxWidth((int) maxWidth);

					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					// A 2 dp margin is 4 pixels at density 2.0; the cast truncates, so density
					// 0.75 gives 1.
					int margin = (int) (2.0 * TBApplication.displayDensity);

					linearParams.setMargins(margin, margin, margin, margin);

					imgView.setLayoutParams(linearParams);

					imgView.setImageBitmap(photos.get(i).bitmap);
					// ImageClickListener reads this tag back as the photo URL string.
					imgView.setTag(photos.get(i).photo);

					// FIT_CENTER keeps the image scaled within the max size caps set above.
					imgView.setScaleType(ScaleType.FIT_CENTER);

					imgView.setOnClickListener(new ImageClickListener(owner));

					container.addView(imgView);
				}
			}
			else
			{
				container.addView(pBar);
			}
		}
		else
		{
			container.setVisibility(View.GONE);
		}
	}
}
