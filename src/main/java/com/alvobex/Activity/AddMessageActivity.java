package com.alvobex.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.alvobex.model.Photo;
import com.alvobex.network.ApiClient;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes a new buzz: text, an optional "friends only" flag and photos. Each photo is uploaded as
 * soon as it is picked ("161"); the post then carries the ids of the uploaded photos ("160").
 * A picture handed over in the "ImageForShare" extra (a file path, e.g. a chart snapshot) starts
 * as the first photo.
 */
public class AddMessageActivity extends TBBaseActivity {

    private static final int PICK_PHOTO = 10001;
    // Photos are scaled so their longer side is at most this many pixels before upload.
    private static final int MAX_PHOTO_SIZE = 1280;

    ArrayList<AttachmentThumbnailView> attachments = new ArrayList<AttachmentThumbnailView>();
    LinearLayout imageContainer;

    private EditText contentEdit;
    private CheckBox friendOnlyBox;
    // Local keys sent as uploadPhoto's messageId, so each "161" reply finds its thumbnail.
    private long nextKey = 1;
    private boolean sending = false;
    // Thumbnails whose upload the server accepted; their imageId is now the server's photo id.
    private ArrayList<AttachmentThumbnailView> uploaded = new ArrayList<AttachmentThumbnailView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        setupToolbar(R.drawable.btn_back);
        getSupportActionBar().setTitle(R.string.title_activity_add_message);

        contentEdit = (EditText) findViewById(R.id.et_content);
        friendOnlyBox = (CheckBox) findViewById(R.id.cb_friend_only);
        imageContainer = (LinearLayout) findViewById(R.id.ll_image_container);
        findViewById(R.id.iv_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crop.pickImage(AddMessageActivity.this, PICK_PHOTO);
            }
        });

        String sharedPath = getIntent().getStringExtra("ImageForShare");
        if (sharedPath != null) {
            Bitmap shared = BitmapFactory.decodeFile(sharedPath);
            if (shared != null) {
                addPhoto(ImageUtils.scaleBitmap(shared, MAX_PHOTO_SIZE));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send:
                send();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && result != null) {
            Uri uri = result.getData();
            try {
                Bitmap picked = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                if (picked != null) {
                    addPhoto(ImageUtils.scaleBitmap(picked, MAX_PHOTO_SIZE));
                }
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the photo as a thumbnail (with a spinner) and uploads it.
     */
    private void addPhoto(Bitmap bitmap) {
        long key = nextKey++;
        AttachmentThumbnailView thumbnail = new AttachmentThumbnailView(this, this, bitmap, key);
        thumbnail.index = key;
        int size = (int) (80 * TBApplication.displayDensity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 10, 0, size / 10, 0);
        thumbnail.setLayoutParams(params);
        attachments.add(thumbnail);
        imageContainer.addView(thumbnail);
        ApiClient.uploadPhoto(bitmap, key, "161", false);
    }

    private AttachmentThumbnailView findAttachment(String key) {
        if (key == null) {
            return null;
        }
        for (AttachmentThumbnailView thumbnail : attachments) {
            if (String.valueOf(thumbnail.index).equals(key)) {
                return thumbnail;
            }
        }
        return null;
    }

    private void send() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) && attachments.isEmpty()) {
            showToast(R.string.message_empty, Toast.LENGTH_SHORT);
            return;
        }
        // Only photos the server has accepted are posted.
        ArrayList<Long> ids = new ArrayList<Long>();
        for (AttachmentThumbnailView thumbnail : attachments) {
            if (thumbnail.progressBar.getVisibility() == View.VISIBLE) {
                showToast(R.string.photo_uploading, Toast.LENGTH_SHORT);
                return;
            }
            if (uploaded.contains(thumbnail)) {
                ids.add(thumbnail.imageId);
            }
        }
        if (TextUtils.isEmpty(content) && ids.isEmpty()) {
            showToast(R.string.message_empty, Toast.LENGTH_SHORT);
            return;
        }
        long[] photoIds = new long[ids.size()];
        for (int i = 0; i < photoIds.length; i++) {
            photoIds[i] = ids.get(i);
        }
        if (sending) {
            return;
        }
        sending = true;
        showLoadingToast(R.string.loading);
        ApiClient.postStatus(content, photoIds, "160", friendOnlyBox.isChecked());
    }

    @Override
    protected final void handleResult(int requestCode, ApiResponse response) {
        switch (requestCode) {
            case 161: {
                AttachmentThumbnailView thumbnail = findAttachment(response.itemId);
                if (thumbnail == null) {
                    break;
                }
                thumbnail.progressBar.setVisibility(View.GONE);
                if (response instanceof Photo) {
                    thumbnail.imageId = ((Photo) response).id;
                    uploaded.add(thumbnail);
                    thumbnail.syncIcon.setVisibility(View.GONE);
                    thumbnail.deleteButton.setVisibility(View.VISIBLE);
                    thumbnail.deleteButton.setOnClickListener(new AttachmentThumbnailView.RemoveClickListener(thumbnail));
                } else {
                    // Tapping the sync icon uploads the photo again.
                    thumbnail.syncIcon.setVisibility(View.VISIBLE);
                    thumbnail.syncIcon.setOnClickListener(new AttachmentThumbnailView.RetryUploadClickListener(thumbnail));
                    thumbnail.deleteButton.setVisibility(View.VISIBLE);
                    thumbnail.deleteButton.setOnClickListener(new AttachmentThumbnailView.RemoveClickListener(thumbnail));
                }
                break;
            }
            case 160:
                sending = false;
                dismissLoadingToast();
                if (response.networkStatus == 200 && response.statusCode == 200) {
                    setResult(RESULT_OK);
                    finish();
                } else if (response.networkStatus != 200) {
                    showErrorToast(response.networkStatus);
                } else {
                    showToast(response.errorMessage, Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void registerActionReceiver() {
        receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("160");
        filter.addAction("161");
        registerReceiver(receiver, filter);
    }
}
