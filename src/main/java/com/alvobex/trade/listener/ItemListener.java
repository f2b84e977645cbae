package com.alvobex.trade.listener;

import com.soldanor.ls_client.UpdateInfo;

/**
 * Updates and connection states of PushClient's trading push connection.
 */
public interface ItemListener {
    void onItemUpdate(String itemName, UpdateInfo info);

    void onStatusChanged(int status);
}
