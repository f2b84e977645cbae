package com.alvobex.push;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.alvobex.network.UserApi;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver  {
  
  /**
   * Order matters. The loop in onMessage stops at the first parser returning false, so parsers
   * after ChatPushParser never see a message it rejects.
   */
  private PushParser[] parsers = { 
      new ChatPushParser(TBApplication.appContext), 
      new PriceAlertPushParser(TBApplication.appContext), 
      new OrderPushParser(TBApplication.appContext),
      new OrderFilledPushParser(TBApplication.appContext),
      new MailSignalPushParser(TBApplication.appContext)
      };

  /**
   * 绑定请求的结果通过onBind返回。
   * 
   * @param context
   *          BroadcastReceiver的执行Context
   * @param errorCode
   *          绑定接口返回值
   * @param appid
   *          应用id
   * @param userId
   *          应用user id
   * @param channelId
   *          应用channel id
   * @param requestId
   *          向服务端发起的请求id
   */
  @Override
  public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
    // errorCode is logged; the steps below run only when it is 0.
    String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId
        + " requestId=" + requestId;
    // The channel id is stored before the login check, so it is kept even when nothing is sent to
    // the server.
    Logger2.info("BaiduPushMessageReceive", responseString);
    if (errorCode != 0) {
      return;
    }

    	// 保存 channel id 到應用端
      TBApplication.savePushToken(channelId);
    	
    	// 通知 server
    	if (TBApplication.getCurrentUser() != null) {
          // Registration is sent only for a logged-in user, with the device type sent as the
          // string "26".
          int deviceType = 26;
          UserApi.registerPushToken(channelId, String.valueOf(deviceType));
      }
   }

  /**
   * 接收透传消息的函数。
   * 
   * @param context
   *          上下文
   * @param message
   *          推送的消息
   * @param customContentString
   *          自定义内容
   */
  @Override
  public void onMessage(Context context, String message, String customContentString) {
  	// A message is handled only if it parses as a JSON object. Otherwise it is logged and dropped.
  	Log.d("BaiduPushMessageReceive", "onMessage");
    String msg = message;

    Logger2.info("BaiduPushMessageReceive", "get push : " + msg);
    
    /* 
     * 如果已經被設為全局靜音則訊息不顯示
     */
    if (android.support.v4.app.c.h(TBApplication.appContext)) {
        // When this check is true, the message is logged and dropped before any parser runs.
        Logger2.info("BaiduPushMessageReceive", "Has enable all mute mode, don't show notification");
        return;
    }
    
    try {
      JSONObject json = new JSONObject(msg);
      
	      // Each parser handles its own NoticeType. A false return ends the chain for this
	      // message.
	      for (PushParser parser : parsers) {
	        if (false == parser.parse(json))
	          break;
	      }
      
    } catch (JSONException e) {
      // On malformed JSON no parser runs and nothing else is reported.
      Logger2.info("BaiduPushMessageReceive", "Parse json error!!!!, str is : " + msg + "error:" + e.toString());
    }
  }

  /**
   * 接收通知点击的函数。
   * 
   * @param context
   *          上下文
   * @param title
   *          推送的通知的标题
   * @param description
   *          推送的通知的描述
   * @param customContentString
   *          自定义内容
   */
  @Override
  public void onNotificationClicked(Context context, String title, String description, String customContentString) {
    // Clicks are only logged; this receiver opens nothing.
    String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
    Logger2.info("BaiduPushMessageReceive", notifyString);
  }

  /**
   * 接收通知到达的函数。
   * 
   * @param context
   *          上下文
   * @param title
   *          推送的通知的标题
   * @param description
   *          推送的通知的描述
   * @param customContentString
   *          自定义内容
   */
  @Override
  public void onNotificationArrived(Context context, String title, String description, String customContentString) {
    // The arrival, tag and unbind callbacks from here on only log.
    String notifyString = "onNotificationArrived title=\"" + title + "\" description=\"" + description + "\" customContent="
        + customContentString;
    Logger2.info("BaiduPushMessageReceive", notifyString);
  }

  /**
   * setTags() 的回调函数。
   * 
   * @param context
   *          上下文
   * @param errorCode
   *          错误码
   * @param sucessTags
   *          设置成功的tag
   * @param failTags
   *          设置失败的tag
   * @param requestId
   *          请求的id
   */
  @Override
  public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
    String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
        + requestId;
    Logger2.info("BaiduPushMessageReceive", responseString);

    Logger2.info("BaiduPushMessageReceive", "updateContent");
  }

  /**
   * delTags() 的回调函数。
   * 
   * @param context
   *          上下文
   * @param errorCode
   *          错误码
   * @param sucessTags
   *          成功删除的tag
   * @param failTags
   *          删除失败的tag
   * @param requestId
   *          请求的id
   */
  @Override
  public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
    String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
        + requestId;
    Logger2.info("BaiduPushMessageReceive", responseString);

    Logger2.info("BaiduPushMessageReceive", "updateContent");
  }

  /**
   * listTags() 的回调函数。
   * 
   * @param context
   *          上下文
   * @param errorCode
   *          错误码
   * @param tags
   *          当前应用设置的所有tag。
   * @param requestId
   *          请求的id
   */
  @Override
  public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
    Logger2.info("BaiduPushMessageReceive", responseString);

    Logger2.info("BaiduPushMessageReceive", "updateContent");
  }

  /**
   * PushManager.stopWork() 的回调函数。
   * 
   * @param context
   *          上下文
   * @param errorCode
   *          错误码
   * @param requestId
   *          请求的id
   */
  @Override
  public void onUnbind(Context context, int errorCode, String requestId) {
    String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
    Logger2.info("BaiduPushMessageReceive", responseString);
  }

}
