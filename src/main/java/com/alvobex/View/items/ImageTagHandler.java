/*
 * Attaches a ClickableImageSpan to the text produced for each closing img tag that reaches
 * handleTag. The span sits over the last character written so far, and the handler numbers the
 * spans with a running counter.
 */
package com.alvobex.View.items;

import android.text.Editable;
import android.text.Html.TagHandler;
import android.text.Spannable;

import org.xml.sax.XMLReader;

public final class ImageTagHandler implements TagHandler
{
	private int imageCount;
	private int imageEnd;
	private MessageListItem owner;

	public ImageTagHandler(MessageListItem item)
	{
		owner = item;
		imageCount = 0;
		imageEnd = 0;
	}

	@Override
	public final void handleTag(boolean opening, String tag, Editable output,
			XMLReader reader)
	{
		if (tag.toLowerCase().equals("img"))
		{
			if (opening)
			{
				output.length();
			}
			else
			{
				imageEnd = output.length();
				ClickableImageSpan is = new ClickableImageSpan(owner, imageCount);
				output.setSpan(is, imageEnd - 1, imageEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The counter rises on both the opening and the closing call, so with two images the
			// spans get indices 1 and 3.
			imageCount++;
		}
	}
}
