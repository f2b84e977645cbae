package com.alvobex.Activity;

import android.os.Handler;
import android.os.Message;

final class TutorialActivity$2 extends Handler {

    @Override
    public final void handleMessage(Message msg) {

        activity.vp.setCurrentItem(activity.pendingPage);
    }

    private TutorialActivity activity;

    TutorialActivity$2(TutorialActivity activity) {

        this.activity = activity;
    }
}
