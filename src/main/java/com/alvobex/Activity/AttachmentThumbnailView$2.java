package com.alvobex.Activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.alvobex.network.ApiClient;

final class AttachmentThumbnailView$2 implements View.OnClickListener {

    private AttachmentThumbnailView attachment;

    @Override
    public final void onClick(View v) {

        ApiClient.uploadPhoto(((BitmapDrawable) attachment.imageView.getDrawable()).getBitmap(), attachment.imageId, "161", false);
    }

    AttachmentThumbnailView$2(AttachmentThumbnailView attachment) {
        this.attachment = attachment;
    }
}
