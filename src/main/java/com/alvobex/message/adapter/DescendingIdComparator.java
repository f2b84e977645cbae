package com.alvobex.message.adapter;

import com.alvobex.model.SNSMessage;

import java.util.Comparator;

final class DescendingIdComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        SNSMessage msg1 = (SNSMessage) o1;
        SNSMessage msg2 = (SNSMessage) o2;
        // Larger ids sort first. The long difference is cast to int, so ids more than 2^31 apart
        // can wrap and compare with the wrong sign.
        return (int) (msg2.messageId - msg1.messageId);
    }

    DescendingIdComparator(BaseMessageAdapter baseMessageAdapter) {
    }
}
