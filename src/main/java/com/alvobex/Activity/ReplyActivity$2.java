package com.alvobex.Activity;

import android.text.TextUtils;
import android.view.View;

import com.alvobex.network.CommentRequests;
import com.alvobex.alvobex.R;

import java.util.Map;

final class ReplyActivity$2 implements View.OnClickListener {
	private ReplyActivity activity;

	ReplyActivity$2(ReplyActivity replyactivity) {
		activity = replyactivity;
	}

	/**
	 * Emptiness is checked on the raw text, but the HTML-escaped copy is posted: "a<b" is sent as
	 * "a&lt;b". Whitespace-only text passes the check.
	 */
	public final void onClick(View view) {
		String s2 = activity.contentEdit.getText().toString();
		String s3 = TextUtils.htmlEncode(s2.toString());
		if (TextUtils.isEmpty(s2)) {
			activity.showToast(R.string.reply_is_null, 1);
		} else {
			Map<String, Object> map = android.support.v4.app.c.a();
			map.put("sns_msg_id", activity.buzzMessage.messageId);
			android.support.v4.app.c.a("\u52A8\u6001\u56DE\u590D\u754C\u9762\u70B9\u51FB", "\u53D1\u9001\u6309\u94AE", map);
			activity.showLoadingToast(R.string.loading);
			// "36" routes the result to handleResult case 36.
			CommentRequests.postComment("" + activity.buzzMessage.messageId, s3, "36");
		}
	}
}
