/*
 * Builds a multipart profile update from a UserInfo and an optional avatar bitmap, posts it to the
 * profile endpoint, and broadcasts either the returned UserInfo or, when no "data" object comes
 * back, the error ApiResponse. Flags become "1"/"0" text parts, and the full name is split on
 * spaces into name fields whose order depends on the device locale.
 */
package com.alvobex.network;

import android.graphics.Bitmap;

import com.alvobex.model.UserInfo;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

// 3.1 Update profile
final class ProfileUpdateTask implements Runnable {
		
	private UserInfo newUserInfo;
	private Bitmap userLocalBm;
	private String callbackName;
	
	ProfileUpdateTask(UserInfo newUserInfo, Bitmap bm, String callbackName) {
		this.newUserInfo = newUserInfo;
		this.userLocalBm = bm;
		this.callbackName = callbackName;
	}

	@Override
	public void run() {
		// 姓名处理方式
		String[] nameStr = newUserInfo.fullName.split(" ");
		// Prepare params
		// Multi encode
		MultipartEntityBuilder multipartEntityBuilder = HttpConnection.newMultipartBuilder();
		try {

			// language
			multipartEntityBuilder.addTextBody("lang_id", ""
					+ android.support.v4.app.c.e(TBApplication.appContext));

			// User setting

			// Birthday
			multipartEntityBuilder.addPart("birthday", new StringBody(newUserInfo.birthday));
			// 是否自动接受好友邀请
			String autoAccept = "0";
			if (newUserInfo.autoAcceptFriendInvitation == true)
				autoAccept = "1";
			else
				autoAccept = "0";
			multipartEntityBuilder.addTextBody("auto_accept_friend_invitation", autoAccept);
			// 是否自动接受圈子邀请
			if (newUserInfo.autoAcceptCircleInvitation == true)
				autoAccept = "1";
			else
				autoAccept = "0";
			multipartEntityBuilder.addTextBody("auto_accept_circle_invitation", autoAccept);
			// Gender
			if (newUserInfo.gender == null) {
				multipartEntityBuilder.addPart("gender", new StringBody("f"));
			} else if (newUserInfo.gender.equals("null")) {
				multipartEntityBuilder.addPart("gender", new StringBody("f"));
			} else {
				multipartEntityBuilder.addPart("gender", new StringBody(newUserInfo.gender));
			}

			// Avatar
			if (userLocalBm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The avatar is re-encoded as JPEG at quality 90 and sent as "upload.jpg"; with no
				// bitmap, no avatar part is added.
				userLocalBm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				byte[] bytes = baos.toByteArray();

				multipartEntityBuilder.addPart("avatar", new ByteArrayBody(bytes, "upload.jpg"));
			}
			// Introduction
			ContentType utf8Charset = ContentType.create("text/plain", "UTF-8");
			multipartEntityBuilder.addTextBody("introduce", newUserInfo.introduce, utf8Charset);

			// 语言区域设定
			Locale currentLocale = TBApplication.appContext.getResources().getConfiguration().locale;
			// Only locales equal to zh_CN or zh_TW match, so zh_HK takes the other branch. Here
			// the first piece is the family name: "Wang Wei" sends last_name Wang and first_name
			// Wei, and three or more pieces send no name fields.
			if (currentLocale.equals(Locale.CHINA) || currentLocale.equals(Locale.TAIWAN)
					|| currentLocale.equals(Locale.TRADITIONAL_CHINESE)
					|| currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
				if (nameStr.length == 1) {
					multipartEntityBuilder.addTextBody("last_name", nameStr[0], utf8Charset);
				} else if (nameStr.length == 2) {
					multipartEntityBuilder.addTextBody("last_name", nameStr[0], utf8Charset);
					multipartEntityBuilder.addTextBody("first_name", nameStr[1], utf8Charset);
				}

			} else {
				// "Mary Ann Lee" sends first_name Mary, m_name Ann and last_name Lee; four or more
				// pieces send no name fields.
				if (nameStr.length == 1) {
					multipartEntityBuilder.addTextBody("first_name", nameStr[0], utf8Charset);

				} else if (nameStr.length == 2) {
					multipartEntityBuilder.addTextBody("first_name", nameStr[0], utf8Charset);
					multipartEntityBuilder.addTextBody("m_name", nameStr[1], utf8Charset);
				} else if (nameStr.length == 3) {
					multipartEntityBuilder.addTextBody("first_name", nameStr[0], utf8Charset);
					multipartEntityBuilder.addTextBody("m_name", nameStr[1], utf8Charset);
					multipartEntityBuilder.addTextBody("last_name", nameStr[2], utf8Charset);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		JSONObject userInfoResultObject = HttpConnection.postMultipart(ApiUrls.profileUrl,
				multipartEntityBuilder);
		ApiResponse apiResponse = new ApiResponse(userInfoResultObject, "data", 2,
				"callback " + callbackName  + " return error " ,false);
		
		JSONObject userInfoJson = apiResponse.getDataObject();
		if(userInfoJson == null) {
			HttpConnection.sendResultBroadcast(apiResponse, callbackName);
		} else {
			HttpConnection.sendResultBroadcast(new UserInfo(userInfoJson), callbackName);
		}
	};
}
