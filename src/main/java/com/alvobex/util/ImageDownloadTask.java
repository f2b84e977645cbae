package com.alvobex.util;

import android.os.AsyncTask;

/**
 * Parameters are the image URL, the target file path and the broadcast action.
 */
final class ImageDownloadTask extends AsyncTask
{
  private boolean force = false;

  public ImageDownloadTask(ImageUtils paramImageUtils, boolean paramBoolean)
  {
    this.force = paramBoolean;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    String[] arrayOfString = (String[])paramArrayOfObject;
    String str1 = arrayOfString[0];
    String str2 = arrayOfString[1];
    String str3 = arrayOfString[2];
    // a cached file is only downloaded again when forced; no broadcast then
    if ((FileStore.fileExists(str2)) && (!this.force))
    {
      str3 = null;
    }
    else
    {
      Logger2.info("TBImageUtils", "Downloading image from : " + str1);
      // The action is returned only when downloadImage produced a bitmap.
      if (ImageUtils.downloadImage(str1, str2, false) == null)
        str3 = null;
    }
    return str3;
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    paramObject = (String)paramObject;
    super.onPostExecute(paramObject);
    // A null result, from a cached unforced file, sends no broadcast.
    if (paramObject != null)
      ImageUtils.sendDownloadBroadcast((String)paramObject);
  }
}
