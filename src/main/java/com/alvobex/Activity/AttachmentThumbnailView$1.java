package com.alvobex.Activity;

import android.view.View;

 final  class AttachmentThumbnailView$1 implements View.OnClickListener {

    private AttachmentThumbnailView attachment;

    AttachmentThumbnailView$1(AttachmentThumbnailView attachment) {
        this.attachment = attachment;
    }

    @Override
    public final void onClick(View v) {

        attachment.owner.attachments.remove(attachment);
        attachment.owner.imageContainer.removeView(attachment);
    }
}
