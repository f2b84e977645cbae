package com.alvobex.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvobex.util.Logger2;
import com.alvobex.network.ApiResponse;

public class TBBaseActivity$TBReceiver extends BroadcastReceiver
{
    private TBBaseActivity activity;
    public TBBaseActivity$TBReceiver(TBBaseActivity activity)
    {
        super();
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The broadcast action carries the request type
        String action = intent.getAction();
        Logger2.debug(activity.className, "network callback: " + action);
        int requestType = Integer.parseInt(action);
        ApiResponse result = (ApiResponse) intent.getSerializableExtra("TBNetConnectionResult");

        activity.handleResult(requestType, result);
    }
}
