package com.alvobex.message.adapter;

import com.alvobex.model.SNSMessage;

import java.util.Comparator;

final class DescendingIdComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        SNSMessage msg1 = (SNSMessage) o1;
        SNSMessage msg2 = (SNSMessage) o2;
        // Larger ids sort first. Ids are compared directly rather than by subtraction,
        // so ids of any distance apart compare with the correct sign.
        return msg2.messageId > msg1.messageId ? 1 : (msg2.messageId < msg1.messageId ? -1 : 0);
    }

    DescendingIdComparator(BaseMessageAdapter baseMessageAdapter) {
    }
}
