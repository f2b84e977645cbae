/*
 * Builds one attachment tile for the message composer: a FrameLayout that stacks the picked
 * bitmap, a translucent progress spinner, a corner delete button and a centred sync icon. The tile
 * keeps its owning AddMessageActivity so its two click listeners can act on that screen. One
 * listener drops the tile from the owner's attachments list and imageContainer. The other re-sends
 * the shown bitmap through ApiClient.uploadPhoto under the tile's imageId. Within this class
 * neither listener is attached, and both icons start hidden.
 */
package com.alvobex.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvobex.alvobex.R;
import com.alvobex.network.ApiClient;

public final class AttachmentThumbnailView extends FrameLayout {

    public long index;

    /**
     * Id sent with the bitmap to ApiClient.uploadPhoto when RetryUploadClickListener runs.
     */
    public long imageId;
    ImageView imageView;
    ProgressBar progressBar;
    ImageView deleteButton;
    ImageView syncIcon;

    public AttachmentThumbnailView (final AddMessageActivity owner, Context context, Bitmap image, long imageId) {
        super(context);

        this.owner = owner;
        this.imageId = imageId;
        progressBar = new ProgressBar(getContext());
        imageView = new ImageView(getContext());
        deleteButton = new ImageView(getContext());
        syncIcon = new ImageView(getContext());

        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteParams.gravity = Gravity.RIGHT | Gravity.TOP;
        deleteButton.setImageResource(R.drawable.iv_delete);
        // GONE both hides the button and keeps it out of layout until something makes it visible.
        deleteButton.setVisibility(GONE);
        deleteButton.setLayoutParams(deleteParams);

        FrameLayout.LayoutParams syncParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        syncParams.gravity = Gravity.CENTER;
        syncIcon.setImageResource(android.R.drawable.stat_notify_sync);
        syncIcon.setVisibility(GONE);
        syncIcon.setLayoutParams(syncParams);

        imageView.setImageBitmap(image);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParams);
        // The spinner keeps the View default of VISIBLE, so a new tile starts out looking busy, at
        // 80% opacity over a fully transparent background.
        progressBar.setAlpha(0.8f);
        progressBar.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // Children are drawn in the order they are added, so the delete button and sync icon sit
        // above the picture and the spinner. imageView has no params of its own and gets
        // FrameLayout's defaults, which fill the tile.
        addView(imageView);
        addView(progressBar);
        addView(deleteButton);
        addView(syncIcon);
    }

    /**
     * Set once in the constructor. Both listeners reach the screen's attachments list and
     * imageContainer through it.
     */
    final AddMessageActivity owner;

    /**
     * Removes the tile from the owner's list and from its container; doing both keeps the list and
     * the screen in step.
     */
    static final class RemoveClickListener implements View.OnClickListener {

        private AttachmentThumbnailView attachment;

        RemoveClickListener(AttachmentThumbnailView attachment) {
            this.attachment = attachment;
        }

        @Override
        public final void onClick(View v) {

            attachment.owner.attachments.remove(attachment);
            attachment.owner.imageContainer.removeView(attachment);
        }
    }

    static final class RetryUploadClickListener implements View.OnClickListener {

        private AttachmentThumbnailView attachment;

        @Override
        public final void onClick(View v) {

            // The cast holds because the constructor set the picture with setImageBitmap, which
            // wraps it in a BitmapDrawable. Any other drawable put on imageView later would make
            // this throw ClassCastException. "161" is the request type string passed along with
            // the upload.
            ApiClient.uploadPhoto(((BitmapDrawable) attachment.imageView.getDrawable()).getBitmap(), attachment.imageId, "161", false);
        }

        RetryUploadClickListener(AttachmentThumbnailView attachment) {
            this.attachment = attachment;
        }
    }
}
