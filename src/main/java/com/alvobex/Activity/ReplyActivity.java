/*
 * Shows one post with its replies and lets the user post a reply. The post comes either from a
 * push-notification extra, in which case it is fetched by id under "162" and the adapter is built
 * when it arrives, or from the launching bundle, where the adapter is built at once. Replies are
 * loaded under "37". A successful send under "36" reloads them, raises repliesCount and saves the
 * post to SnsMessageStore, while a deletion under "40" lowers the count and removes the reply.
 * TBReceiver is registered for these ids and passes every result to handleResult, which dispatches
 * on the number.
 */
package com.alvobex.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvobex.database.SnsMessageStore;
import com.alvobex.message.adapter.ReplyAdapter;
import com.alvobex.model.ReplyMessageList;
import com.alvobex.model.SNSMessage;
import com.alvobex.network.ApiClient;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.CommentRequests;
import com.alvobex.alvobex.R;
import com.alvobex.util.Logger2;

import java.util.Map;

/**
 * 回复界面， 显示动态信息和来自这个动态的评论
 */

public class ReplyActivity extends TBBaseActivity{
	/**
	 * Static, so it is created once and shared by every instance. KeyboardLayoutListener posts its scroll
	 * task on it.
	 */
	static Handler handler = null; 
	
	/**
	 * 0 on the notification path, otherwise the bundle's "type" value. It is read only in the home
	 * handling.
	 */
	private int replyType = 0;
	/**
	 * Written by KeyboardLayoutListener so the scroll runs once each time the keyboard opens.
	 */
	boolean keyboardShown = false;
	/**
	 * Set by a successful send, so the next "37" result moves the list, and cleared right after.
	 * Ordinary reloads leave the scroll position alone.
	 */
	private boolean replySent = false;
	EditText contentEdit = null;

	/**
	 * The post on screen. A "162" response replaces it.
	 */
	SNSMessage buzzMessage = null;
	
	ListView listView = null;
	// button
	private Button sendButton = null;
	
	/**
	 * Null on the notification path until "162" arrives, which is why several cases check it
	 * first.
	 */
	ReplyAdapter replyAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.className = "ReplyActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		setupToolbar(R.drawable.btn_back);
		this.getSupportActionBar().setTitle(R.string.buzz_title);
	
		//页面元素
		listView = (ListView) findViewById(android.R.id.list);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.ll_reply_layout);
		// Watches layout changes to detect the soft keyboard. See KeyboardLayoutListener.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(ReplyActivity.this, layout));
			
		contentEdit = (EditText) findViewById(R.id.et_content);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new SendClickListener(this));

		//数据获取
		if (getIntent().hasExtra("TBPush_msg")) {// handle notification
			// The extra is removed after reading, so later hasExtra checks on this intent do not
			// see it.
			buzzMessage = (SNSMessage) getIntent().getSerializableExtra("TBPush_msg");
	        replyType = 0;
	        // The "162" result is treated in handleResult as the post itself.
	        ApiClient.loadUserFriends(buzzMessage.messageId, "162");
	        getIntent().removeExtra("TBPush_msg");
		} else {
			// The bundle must hold the post under SNSMessage.logTag. getInt returns 0 when "type"
			// is absent.
			Bundle b = getIntent().getExtras();
			// handle fromBuzz
			buzzMessage = (SNSMessage) b.getSerializable(SNSMessage.logTag);
			replyType = b.getInt("type");
			replyAdapter = new ReplyAdapter(ReplyActivity.this, buzzMessage);
			listView.setAdapter(replyAdapter);
			
			CommentRequests.loadAllEntries("" + buzzMessage.messageId, "37");
		}
					
		// Created only on the first onCreate. A Handler built with no arguments uses the calling
		// thread's looper.
		if (handler == null) {
			handler = new Handler();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the post under the same key that the notification path reads.
		ensureLoggedIn("TBPush_msg", buzzMessage);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean result = false;
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:		
			if(replyType == 0)			
				new Intent(this, MainActivity.class).putExtra("BUZZ", "");
		    if(replyType == 1)			
				new Intent(this, CircleActivity.class).putExtra("CIRCLE", "");
			this.finish();
			result = super.onOptionsItemSelected(item);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	protected final void handleResult(int function, ApiResponse response) {
		// Sends and loads show a loading toast, so a network failure dismisses it too.
		if (response.networkStatus != 200) {
			dismissLoadingToast();
			showErrorToast(response.networkStatus);
		} else {

			switch (function) {
			case 36: {
				dismissLoadingToast();
				// The keyboard is hidden after every send result, whether it succeeded or not.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				// Failure here is a statusCode of -1, unlike ProfileActivity, which checks for
				// 200.
				if (response.statusCode == -1) {
					showToast(response.errorMessage,
							Toast.LENGTH_LONG);
				} else {
					contentEdit.setText("");
					replySent = true;
					// 评论异步发送成功，更新数据库和UI
					CommentRequests.loadAllEntries("" + buzzMessage.messageId, "37");
					// The count is raised and saved locally rather than fetched again.
					buzzMessage.repliesCount++;
					SnsMessageStore.getSnsInstance(ReplyActivity.this).saveSnsMessage(buzzMessage);
				}
			}
				break;
			case 37:
				dismissLoadingToast();
				if (response.statusCode == -1) {
					showToast(response.errorMessage,
							Toast.LENGTH_LONG);
				} else {
					// Only a ReplyMessageList response refreshes the adapter.
					if (response instanceof ReplyMessageList) {
						ReplyMessageList replyList = (ReplyMessageList) response;
						replyAdapter.setData(replyList);
						if (replySent) {
							listView.setSelection(replyList.totalCount);
							replySent = false;
						}
					}
				}
				break;
			case 38: {

				dismissLoadingToast();
				if (response.statusCode == -1) {
					showToast(response.errorMessage,
							Toast.LENGTH_LONG);
				} else {
					if (response instanceof ReplyMessageList) {
						ReplyMessageList replyList = (ReplyMessageList) response;
						// An earlier page is put in front of the loaded replies, and the list then
						// scrolls to position 1.
						replyAdapter.prependData(replyList);
						listView.smoothScrollToPosition(1);
					}
				}
				break;
				} 
			case 40:{
				dismissLoadingToast();
				if (response.statusCode == -1) {
					showToast(response.errorMessage,
							Toast.LENGTH_LONG);
				} else {
					buzzMessage.repliesCount--;
					SnsMessageStore.getSnsInstance(ReplyActivity.this).saveSnsMessage(
							buzzMessage);
					replyAdapter.removeReply(response.itemId);
				}
			}
				break;
			// The post itself was deleted here: back to the list that asked for it (request 11)
			case 35:
				// itemId is compared as a string with the post id, so a deletion of any other post
				// is ignored.
				if (String.valueOf(buzzMessage.messageId).equals(response.itemId)) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 121:{
				if (response.statusCode == 200 && replyAdapter != null) {
					replyAdapter.markOlderLoaded();
				}
			}
				break;
			case 122:{
				if (response.statusCode == 200 && replyAdapter != null) {
					replyAdapter.markReplyLoaded();
				}
			}
				break;
			case 123:{
				// itemId is parsed before the status check, so it must be numeric even when the
				// request failed.
				long replyId = Long.valueOf(response.itemId);
				if (response.statusCode == 200) {
					replyAdapter.markReplyLiked(replyId);
				}
			}
				
				break;
			case 124:{
				if (response.statusCode == 200) {
					if (replyAdapter != null) {
						replyAdapter.markNewerLoaded();
					}
					SnsMessageStore.getSnsInstance(ReplyActivity.this).saveSnsMessage(buzzMessage);
				}
			}
				break;
			case 160:{
				// Only redraws the list from the adapter's current data.
				if (replyAdapter != null) {
					replyAdapter.notifyDataSetChanged();
				}
				break;
			}
			case 162:
				if (response instanceof SNSMessage) {
					// Follows the same steps as the bundle path: replace the post, build a new
					// adapter, then load its replies under "37".
					buzzMessage = (SNSMessage) response;
					replyAdapter = new ReplyAdapter(ReplyActivity.this, buzzMessage);
					listView.setAdapter(replyAdapter);
					 CommentRequests.loadAllEntries("" + buzzMessage.messageId, "37");
				}
				break;
			default:
				// Any id without a case is logged and otherwise ignored.
				Logger2.logError(className, "fatal error: unknown network callback function id: "
						+ function);
			} // end switch
		} // end else
		return;
	}

	/**
	 * Shown while earlier replies load ("38" dismisses it).
	 */
	public final void showLoadingMore() {
		showLoading();
	}

	@Override
	protected final void registerActionReceiver() {
		receiver = new TBReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("124");
		intentFilter.addAction("123");
		intentFilter.addAction("36");
		intentFilter.addAction("37");
		intentFilter.addAction("40");
		intentFilter.addAction("35");
		intentFilter.addAction("160");
		intentFilter.addAction("38");
		intentFilter.addAction("124");
		intentFilter.addAction("121");
		intentFilter.addAction("122");
		intentFilter.addAction("162");
		registerReceiver(receiver, intentFilter);
	}
	
	static final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private ReplyActivity activity;
		private LinearLayout layout;

		KeyboardLayoutListener(ReplyActivity replyactivity, LinearLayout linearlayout) {
			activity = replyactivity;
			layout = linearlayout;
		}

		public final void onGlobalLayout() {
			// i is how much shorter the layout is than the root view, and j is 100 dp in pixels.
			// For example, at density 3.0 j is 300, so a gap of 700 pixels counts as the keyboard
			// being open.
			int i = layout.getRootView().getHeight() - layout.getHeight();
			int j = (int) (100D * (double) activity.getResources().getDisplayMetrics().density);
			if (i > j) {
				// The scroll is posted only when the state goes from hidden to shown, with a delay
				// of 100 ms. Further layouts while the keyboard stays open post nothing.
				if (!activity.keyboardShown)
					ReplyActivity.handler.postDelayed(new ScrollToBottomTask(activity), 100L);
				activity.keyboardShown = true;
			} else if (activity.keyboardShown) {
				activity.keyboardShown = false;
			}
		}
	}

	static final class SendClickListener implements View.OnClickListener {
		private ReplyActivity activity;

		SendClickListener(ReplyActivity replyactivity) {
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
				activity.showToast(R.string.reply_is_null, Toast.LENGTH_LONG);
			} else {
				Map<String, Object> map = android.support.v4.app.c.a();
				map.put("sns_msg_id", activity.buzzMessage.messageId);
				android.support.v4.app.c.a("\u52A8\u6001\u56DE\u590D\u754C\u9762\u70B9\u51FB", "\u53D1\u9001\u6309\u94AE", map);
				activity.showLoadingToast(R.string.loading);
				// The reply is sent for the post's id under "36", which handleResult handles as a
				// send result.
				CommentRequests.postComment("" + activity.buzzMessage.messageId, s3, "36");
			}
		}
	}
}
