/*
 * Handles a tap on a vote row's bear icon by reading the SNSMessage from the icon's tag and
 * passing it to ApiClient.fetchMessage with a fixed vote code. It then plays the entry animation
 * on the tapped view.
 */
package com.alvobex.View.items;

import android.view.View;

import com.alvobex.model.SNSMessage;
import com.alvobex.network.ApiClient;

final class BearClickListener
        implements View.OnClickListener
{
    private VoteHolder owner;

    BearClickListener(VoteHolder voteHolder)
    {
        this.owner = voteHolder;
    }

    @Override
    public final void onClick(View view)
    {
        Object tag = view.getTag();
        String voteCode = "122";
        ApiClient.fetchMessage((SNSMessage)tag, voteCode);
        VoteHolder.playEntryAnimation(view);
    }
}
