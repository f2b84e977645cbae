/*
 * Runs on a background thread from BuzzListFragment's onPause and onSaveInstanceState. It passes
 * only the first list argument to SnsMessageStore.replaceSnsMessages, and the constructor keeps no
 * reference to the fragment.
 */
package com.alvobex.Fragments.list;

import android.os.AsyncTask;

import com.alvobex.database.SnsMessageStore;
import com.alvobex.model.SNSMessageList;
import com.alvobex.alvobex.TBApplication;

/**
 * Stores the given message list in the local database.
 */
final class BuzzUpdateTask extends AsyncTask<SNSMessageList, Void, Void> {
    BuzzUpdateTask(BuzzListFragment fragment) {
    }

    @Override
    protected final Void doInBackground(SNSMessageList... filter) {
        SnsMessageStore.getSnsInstance(TBApplication.appContext).replaceSnsMessages(filter[0]);
        return null;
    }
}
