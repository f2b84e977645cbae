/*
 * Loads and caches images for avatars, circle covers and chat message thumbnails, decoding bitmaps
 * from IMAGE_BASE_URL plus a relative path. Cached copies live under getCacheDir or getMediaDir
 * with names built from ids. Each loader decodes the cached file when it exists and fetches the
 * image otherwise. Thumbnails download on the calling thread through openImageStream and
 * decodeImageStream. Avatars go to NestedScrollHelper.loadFriendImage, and circle covers start an
 * ImageDownloadTask that calls sendDownloadBroadcast when it succeeds.
 */
package com.alvobex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alvobex.model.Circle;
import com.alvobex.model.Photo;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.image.NestedScrollHelper;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageUtils extends FileStore
{
  /**
   * Receivers registered for the given action get an ApiResponse with status 200 under
   * "TBNetConnectionResult".
   */
  static void sendDownloadBroadcast(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(paramString);
    localIntent.putExtra("TBNetConnectionResult", new ApiResponse(200, ""));
    TBApplication.appContext.sendBroadcast(localIntent);
  }

  /**
   * Keeps the text before the first dot and adds "-small.png", so "photo.jpg" becomes
   * IMAGE_BASE_URL + "photo-small.png". A name without a dot gets the suffix appended whole.
   */
  public static String getSmallImageUrl(String paramString)
  {
    String str = paramString.split("\\.")[0] + "-small.png";
    return ApiUrls.IMAGE_BASE_URL + str;
  }

  /**
   * A null user or an empty personalUrl does nothing. A cached userId_avatar file is decoded into
   * the view, and a null view only skips display. Otherwise the relative small-image name, without
   * IMAGE_BASE_URL, and the cache path go to NestedScrollHelper.loadFriendImage.
   */
  public static void loadAvatar(UserInfo paramUserInfo, ImageView paramImageView)
  {
    if (paramUserInfo != null)
    {
      Context localContext = TBApplication.appContext;
      String str1 = getCacheDir() + paramUserInfo.getUserId() + "_" + "avatar";
      if ((paramUserInfo.personalUrl != null) && (paramUserInfo.personalUrl.length() > 0))
      {
        String str2 = paramUserInfo.personalUrl.split("\\.")[0] + "-small.png";
        if (fileExists(str1))
        {
          if (paramImageView != null)
            paramImageView.setImageBitmap(BitmapFactory.decodeFile(str1));
        }
        else
          NestedScrollHelper.loadFriendImage(str2, str1, paramImageView);
      }
    }
  }

  /**
   * Without a cached file the default cover is returned. If the circle has a non-empty cover path,
   * an unforced ImageDownloadTask also saves the image to the cache path and broadcasts action
   * "28", so a later call finds the file.
   */
  public static Bitmap loadCircleCover(Circle paramCircle, boolean paramBoolean)
  {
    Context localContext = TBApplication.appContext;
    String str = getCacheDir() + paramCircle.id + "_" + "circle_cover";
    Bitmap localBitmap;
    if (fileExists(str))
    {
      localBitmap = BitmapFactory.decodeFile(str);
    }
    else if ((paramCircle.cover != null) && (paramCircle.cover.length() > 0))
    {
      // show the default cover while the real one downloads in the background
      localBitmap = BitmapFactory.decodeResource(TBApplication.appContext.getResources(), R.drawable.circle_default_cover);
      String cover = paramCircle.cover;
      if (fileExists(str))
        BitmapFactory.decodeFile(str);
      else
        new ImageDownloadTask(new ImageUtils(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { cover, str, "28" });
    }
    else
    {
      localBitmap = BitmapFactory.decodeResource(TBApplication.appContext.getResources(), R.drawable.circle_default_cover);
    }
    return localBitmap;
  }

  /**
   * Scales the bitmap so its longer side equals the limit, keeping the aspect ratio: 800x400 with
   * a limit of 200 gives f = 0.25 and a 200x100 result. A bitmap within the limit on both sides is
   * returned unchanged.
   */
  public static Bitmap scaleBitmap(Bitmap paramBitmap, int paramInt)
  {
    if ((paramBitmap.getHeight() > paramInt) || (paramBitmap.getWidth() > paramInt))
    {
      float f = (float)paramInt / (paramBitmap.getHeight() > paramBitmap.getWidth() ? paramBitmap.getHeight() : paramBitmap.getWidth());
      paramBitmap = Bitmap.createScaledBitmap(paramBitmap, (int)(paramBitmap.getWidth() * f), (int)(f * paramBitmap.getHeight()), false);
    }
    return paramBitmap;
  }

  /**
   * The cache name includes the current user's id. An empty url only reads the cache and returns
   * null if nothing is stored. Otherwise a missing cache triggers a blocking download whose result
   * is saved. Exceptions are printed, and the method returns null when the download itself threw.
   */
  public static Bitmap loadMessageThumb(String paramString, long paramLong)
  {
    Bitmap localBitmap = null;
    Context localContext = TBApplication.appContext;
    String str = getMediaDir() + paramLong + "_" + TBApplication.getCurrentUser().getUserId() + "_" + "msg_thumb";
    if (TextUtils.isEmpty(paramString))
    {
      if (fileExists(str))
        localBitmap = BitmapFactory.decodeFile(str);
    }
    else
    {
      try
      {
        if ((!TextUtils.isEmpty(str)) && (fileExists(str)))
        {
          localBitmap = BitmapFactory.decodeFile(str);
        }
        else
        {
          localBitmap = decodeImageStream(ApiUrls.IMAGE_BASE_URL + paramString);
          saveBitmap(localBitmap, str);
        }
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return localBitmap;
  }

  /**
   * Expects a JSON array of objects with id, tmb and photo. Each thumbnail is read from the cache
   * or downloaded and saved under id_msg_thumb, without the user id that loadMessageThumb uses.
   * Null or empty input, or an exception on any element, returns null rather than a partial list.
   */
  public static ArrayList<Photo> parseImageMessages(String paramString)
  {
    ArrayList<Photo> localArrayList;
    if ((paramString != null) && (paramString.length() != 0))
    {
      try
      {
        localArrayList = new ArrayList<>();
        JSONArray localJSONArray = new JSONArray(paramString);
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          JSONObject localJSONObject = localJSONArray.getJSONObject(i);
          Context localContext = TBApplication.appContext;
          String str = getMediaDir() + localJSONObject.getLong("id") + "_" + "msg_thumb";
          Photo localPhoto = new Photo();
          localPhoto.thumbnail = localJSONObject.getString("tmb");
          localPhoto.photo = localJSONObject.getString("photo");
          if ((!TextUtils.isEmpty(str)) && (fileExists(str)))
          {
            localPhoto.bitmap = BitmapFactory.decodeFile(str);
          }
          else
          {
            localPhoto.bitmap = decodeImageStream(ApiUrls.IMAGE_BASE_URL + localPhoto.thumbnail);
            saveBitmap(localPhoto.bitmap, str);
          }
          localArrayList.add(localPhoto);
        }
        return localArrayList;
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      localArrayList = null;
    }
    else
    {
      localArrayList = null;
    }
    return localArrayList;
  }

  /**
   * The flag chooses whether the full bitmap or its createThumbnail result is saved to the given
   * path and returned. A null decode skips saving, and any exception is printed; both cases return
   * null.
   */
  public static Bitmap downloadImage(String paramString1, String paramString2, boolean paramBoolean)
  {
    Bitmap localBitmap = null;
    try
    {
      Bitmap localBitmap1 = decodeImageStream(ApiUrls.IMAGE_BASE_URL + paramString1);
      if (localBitmap1 != null)
      {
        if (paramBoolean)
        {
          Bitmap localBitmap2 = createThumbnail(localBitmap1);
          saveBitmap(localBitmap2, paramString2);
          localBitmap = localBitmap2;
        }
        else
        {
          saveBitmap(localBitmap1, paramString2);
          localBitmap = localBitmap1;
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localBitmap;
  }

  /**
   * The stream is closed in the finally block whether decoding returns or throws.
   */
  private static Bitmap decodeImageStream(String paramString)
    throws Exception
  {
    InputStream localInputStream = openImageStream(paramString);
    try
    {
      return BitmapFactory.decodeStream(localInputStream);
    }
    finally
    {
      if (localInputStream != null)
        localInputStream.close();
    }
  }

  private static InputStream openImageStream(String paramString)
    throws Exception
  {
    HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
    localHttpURLConnection.setConnectTimeout(5000);
    localHttpURLConnection.setRequestMethod("GET");
    // Only a 200 status yields a stream; any other status disconnects and returns null. The
    // connect timeout is 5 s.
    if (localHttpURLConnection.getResponseCode() == 200)
      return localHttpURLConnection.getInputStream();
    localHttpURLConnection.disconnect();
    return null;
  }
}
