/*
 * Receives incoming SMS broadcasts and decodes each PDU carried in the intent into an SmsMessage.
 * It then logs every message's sender and body at debug level, while also assembling a labelled
 * text of all messages in a StringBuilder.
 */
package com.alvobex.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.alvobex.util.Logger2;

public class SMS_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();// 得到 action

        // Any other action delivered to this receiver is ignored.
        if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {

            Bundle bundle = intent.getExtras();// 取的相關訊息，傳來的簡訊資料會放在 pdus 這個 key 裡面

            if (bundle != null) {

                // The SMS_RECEIVED broadcast carries its raw messages under the pdus extra, one
                // byte array per PDU. A long message split across several PDUs yields several
                // entries here, each decoded and logged separately.
                Object[] pdusObj = (Object[]) bundle.get("pdus");

                SmsMessage[] messages = new SmsMessage[pdusObj.length];



                for (int i = 0; i < pdusObj.length; i++) {

                    messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

                }

                // 透過迴圈將簡訊內容丟入 stringBuilder

                StringBuilder stringBuilder = new StringBuilder();

                for (SmsMessage message : messages) {

                    stringBuilder.append("收到來自：").append("\n\n");

                    stringBuilder.append(message.getDisplayOriginatingAddress() + "\n\n");

                    stringBuilder.append("內容為：").append("\n\n");

                    stringBuilder.append(message.getDisplayMessageBody());

                    Logger2.debug("SMS_Receiver", "Receive SMS message: "+message.getDisplayOriginatingAddress()+" "+message.getDisplayMessageBody());

                }

            }

        }
    }
}
