package com.alvobex.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvobex.network.ApiResponse;
import com.alvobex.util.Logger2;

public class TBBaseFragment$TBReceiver extends BroadcastReceiver{
	private TBBaseFragment activity;
	
	public TBBaseFragment$TBReceiver(TBBaseFragment reciver) { activity = reciver; }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger2.debug(activity.logTag, "network callback: " + action);
		int callNetworkType = Integer.parseInt(action);
		ApiResponse responseResult =
				(ApiResponse)intent.getSerializableExtra("TBNetConnectionResult");
		activity.onNetworkResult(callNetworkType, responseResult);
		
	}

	
}
