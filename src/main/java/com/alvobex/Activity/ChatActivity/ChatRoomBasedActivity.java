/*
 * Runs a chat screen for one room chosen by an intent extra. onCreate resolves a private or group
 * room and wires the input, image picker, message list and pull-to-refresh views, and onResume
 * builds the message adapter once and restores the draft. Older history is read from the database
 * in growing pages, first through the list's scroll listener and the refresh view, and the server
 * is asked when the database has nothing older. Picked photos are decoded, rotated and scaled on a
 * worker thread before being sent. Adapter updates and the keyboard scroll are posted to the
 * static handler created in onResume, so onResume must have run before appendMessage or
 * showMessages is called.
 */
package com.alvobex.Activity.ChatActivity;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvobex.Activity.TBBaseActivity;
import com.alvobex.View.OnLoadMoreListener;
import com.alvobex.View.RefreshableView;
import com.alvobex.adapter.ChatMessageAdapter;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.database.DataStore;
import com.alvobex.model.IMMessage;
import com.alvobex.model.Photo;
import com.alvobex.model.UserInfo;
import com.alvobex.chatroom.ChatRoom;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.Logger2;
import com.alvobex.util.NotifyUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class ChatRoomBasedActivity extends TBBaseActivity {
    /**
     * Mirrors the DAO page size; each history load asks for the number of rows already shown plus
     * this many.
     */
    static final int pageSize = ChatRoomDao.pageSize;
    /**
     * Shared by every instance and created lazily in onResume; all adapter updates and the
     * keyboard scroll are posted through it.
     */
    protected static Handler handler = null;
    /**
     * Stays null when the intent carried neither room extra; most later steps check for that and
     * skip their work.
     */
    protected ChatRoom chatRoom;
    EditText contentEdit;
    protected RefreshableView refreshableView;
    private Menu optionsMenu;
    private LinearLayout attachToolbar;
    private ChatRoomDao dataManager = ChatRoomDao.getInstance(TBApplication.appContext);
    protected ListView messageList = null;
    protected Button sendButton = null;
    private Button moreButton = null;
    private ImageView addPhotoView = null;
    /**
     * Cleared in onResume; onCreateOptionsMenu shows the progress spinner while it is false, and
     * GroupChatActivity sets it once room details arrive.
     */
    boolean refreshing = false;
    /**
     * Holds the last keyboard state seen by the layout listener, so the scroll to the bottom is
     * posted only on the change from hidden to shown.
     */
    boolean keyboardVisible = false;
    protected ChatMessageAdapter chatAdapter = null;

    /**
     * Titles longer than 20 characters are cut to their first 20 plus "...", so a 25-character
     * name shows as 20 characters and an ellipsis. The emptiness check reads the room's stored
     * title rather than the argument, so an empty stored title blanks the bar whatever is passed.
     */
    private void updateTitle(String title) {
        if (TextUtils.isEmpty(this.chatRoom.title)) {
            title = "";
        }

        if (title.length() > 20) {
            title = title.substring(0, 20) + "...";
        }

        this.getSupportActionBar().setTitle(title);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat_based);
        Intent intent = this.getIntent();
        this.setupToolbar(R.drawable.btn_back);
        // A private-room extra carries a user id; when no friend record matches, a UserInfo with
        // empty name fields is used so a room can still be found or created.
        if (intent.hasExtra("TBPush_chat_priveroom")) {
            String userId = intent.getStringExtra("TBPush_chat_priveroom");
            Logger2.debug(this.className, "PERSONAL_ROOM id :" + userId);
            DataStore.getInstance(this);
            UserInfo userInfo = DataStore.getFriend(userId);
            if (userInfo == null) {
                Logger2.debug(this.className, "mUserInfo is null with UserID : " + userId);
                userInfo = new UserInfo(userId, "", "");
            }

            this.chatRoom = this.dataManager.findOrCreateUserRoom(userInfo);
            intent.removeExtra("TBPush_chat_priveroom");
            this.updateTitle(this.chatRoom.title);
        } else if (intent.hasExtra("TBPush_chat_custroom")) {
            String groupId = intent.getStringExtra("TBPush_chat_custroom");
            this.chatRoom = this.dataManager.findOrCreateGroupRoom(groupId, "");
            intent.removeExtra("TBPush_chat_custroom");
            this.updateTitle(this.chatRoom.title);
        }

        LinearLayout chatLayout = (LinearLayout) findViewById(R.id.ll_chat_layout);
        final LinearLayout real_view = chatLayout;
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                // the soft keyboard is treated as shown when it takes more than 100dp of the window
                float density = ChatRoomBasedActivity.this.getResources().getDisplayMetrics().density;
                // The gap is the part of the root view this layout doesn't fill; with density 2.0
                // the threshold is 200 px, so a 600 px gap counts as the keyboard being shown.
                int heightDiff = real_view.getRootView().getHeight() - real_view.getHeight();
                if ((float) heightDiff > density * 100.0F) {
                    if (!ChatRoomBasedActivity.this.keyboardVisible) {
                        // Posted only on the hidden-to-shown change and delayed 100 ms; while the
                        // keyboard stays up, further layouts post nothing.
                        ChatRoomBasedActivity.handler.postDelayed(new ScrollToBottom(ChatRoomBasedActivity.this), 100L);
                    }

                    ChatRoomBasedActivity.this.keyboardVisible = true;
                } else if (ChatRoomBasedActivity.this.keyboardVisible) {
                    ChatRoomBasedActivity.this.keyboardVisible = false;
                }

            }
        });
        this.sendButton = (Button) this.findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                String inputText = ChatRoomBasedActivity.this.contentEdit.getText().toString();
                // Empty input shows a toast and sends nothing; with no room a tap is ignored and
                // the typed text stays.
                if (TextUtils.isEmpty(inputText)) {
                    ChatRoomBasedActivity.this.showToast(R.string.reply_is_null, Toast.LENGTH_LONG);
                } else if (ChatRoomBasedActivity.this.chatRoom != null) {
                    ChatRoomBasedActivity.this.chatRoom.sendText(inputText);
                    ChatRoomBasedActivity.this.contentEdit.setText("");
                    android.support.v4.app.c.a(ChatRoomBasedActivity.this, "chat界面点击", "发送");
                }

            }
        });

        // The more button and the photo icon both start the same image picker with request code
        // 1000, which onActivityResult handles.
        this.moreButton = (Button) this.findViewById(R.id.btn_more);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                android.support.v4.app.c.a(ChatRoomBasedActivity.this, "chat界面点击", "选择图片");
                Intent pickIntent = new Intent("android.intent.action.PICK");
                pickIntent.setType("image/*");
                ChatRoomBasedActivity.this.startActivityForResult(pickIntent, 1000);
            }
        });

        this.addPhotoView = (ImageView) this.findViewById(R.id.iv_add_photo);
        this.addPhotoView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                android.support.v4.app.c.a(ChatRoomBasedActivity.this, "chat界面点击", "选择图片");
                Intent pickIntent = new Intent("android.intent.action.PICK");
                pickIntent.setType("image/*");
                ChatRoomBasedActivity.this.startActivityForResult(pickIntent, 1000);
            }
        });

        this.messageList = (ListView) this.findViewById(android.R.id.list);
        this.messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept from the latest onScroll so the reload can put the same row back on screen
            // after older rows are inserted above it.
            private int firstVisibleItem = 0;
            // Armed by onScroll and cleared only after a reload actually ran.
            private boolean needsLoad = false;

            // When the scroll state changes with a load armed, the adapter gets a cursor of count
            // plus pageSize rows and the list is moved by the number of rows added. For example,
            // with 20 rows shown and 35 returned, added is 15, and with firstVisibleItem 1 the
            // list selects row 16, the row that was at that position before.
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                if (this.needsLoad) {
                    int count;
                    if (ChatRoomBasedActivity.this.chatAdapter == null) {
                        return;
                    }

                    ChatMessageAdapter adapter = ChatRoomBasedActivity.this.chatAdapter;
                    // A negative offset is clamped to 0 and then read as nothing more to load.
                    if (adapter.offset < 0L) {
                        adapter.offset = 0L;
                    }

                    if (ChatRoomBasedActivity.this.chatAdapter.offset > 0L) {
                        count = ChatRoomBasedActivity.this.chatAdapter.getCount();
                        Cursor c = ChatRoomDao.getInstance(getApplicationContext()).getMessagesPage(chatRoom, count + pageSize);
                        ChatRoomBasedActivity.this.chatAdapter.changeCursor(c);
                        int added = ChatRoomBasedActivity.this.chatAdapter.getCount() - count;
                        messageList.setSelection(added + this.firstVisibleItem);
                        this.needsLoad = false;
                    }
                }

            }

            // The load is armed while the second row (index 1) is at the top of the list.
            public final void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                if (firstVisible == 1) {
                    this.needsLoad = true;
                }

                this.firstVisibleItem = firstVisible;
            }
        });
        this.refreshableView = (RefreshableView) this.findViewById(R.id.refreshable_view);
        this.refreshableView.setOnLoadMoreListener(new OnLoadMoreListener() {
            // Tries the database first: when the bigger page holds more rows than are shown, the
            // cursor goes to showMessages and the method returns; otherwise the cursor is closed.
            // For example, with 40 rows shown the query asks for 40 plus pageSize, and a result of
            // exactly 40 means nothing older is stored locally.
            public final void onLoadMore() {
                // load more messages
                if (chatAdapter != null) {
                    int count = chatAdapter.getCount();
                    Cursor cursor = ChatRoomDao.getInstance(getApplicationContext()).getMessagesPage(chatRoom, count + pageSize);
                    if (cursor != null) {
                        Logger2.debug(ChatRoomBasedActivity.this.className, "get more msg from db, wish: " + (count + pageSize) + ", in fact: " + cursor.getCount());
                        if (cursor.getCount() > count) {
                            showMessages(cursor);
                            return;
                        } else {
                            cursor.close();
                        }
                    }
                }
                // Reached with no adapter, a null cursor or no older local rows. Without an
                // adapter the indicator is stopped here; otherwise loadRoomInfo is called with the
                // oldest shown message id and the indicator is left for the result handling to
                // stop.
                if (chatAdapter == null) {
                    refreshableView.stopRefresh();
                    return;
                }
                Logger2.debug(ChatRoomBasedActivity.this.className, "get more msg from server.");
                String oldestMsgId = ChatRoomBasedActivity.this.chatAdapter.getFirstMsgId();
                chatRoom.loadRoomInfo(oldestMsgId);
            }
        });
        this.contentEdit = (EditText) this.findViewById(R.id.et_content);
        this.contentEdit.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                // Action 0 is ACTION_DOWN; returning false lets the EditText still handle the
                // touch itself.
                if (event.getAction() == 0) {
                    hideAttachToolbar();
                }

                return false;
            }
        });
        this.attachToolbar = (LinearLayout) this.findViewById(R.id.ll_attach_toolbar);
        // The attachment toolbar starts hidden, and nothing in this class makes it visible again.
        this.attachToolbar.setVisibility(View.GONE);
    }

    public void onPause() {
        super.onPause();
        // Clears the channel marker that onResume sets, so it names this room only between
        // onResume and onPause.
        TBApplication.simSerial = null;
    }

    public void onResume() {
        super.onResume();
        this.refreshing = false;
        // The static handler is created on the first resume and reused by later instances.
        if (handler == null) {
            handler = new Handler();
        }

        if (this.chatRoom != null) {
            // The adapter is built once per activity from the recent messages and the room's total
            // count, and the list jumps to the last row; later resumes keep the existing adapter
            // and position.
            if (this.chatAdapter == null) {
                ChatRoomDao.getInstance(this);
                int totalMessages = ChatRoomDao.countMessages(this.chatRoom);
                chatAdapter = new ChatMessageAdapter(this, ChatRoomDao.getInstance(this).getRecentMessages(this.chatRoom), chatRoom, totalMessages);
                this.messageList.setAdapter(this.chatAdapter);

                int msgCount = this.chatAdapter.getCount();
                this.messageList.setSelection(msgCount);
            }

            // Restores the draft kept in the default shared preferences under the channel id, or
            // empty text when none is stored.
            this.contentEdit.setText(PreferenceManager.getDefaultSharedPreferences(TBApplication.appContext).getString(this.chatRoom.channelId, ""));
            TBApplication.simSerial = this.chatRoom.channelId;
            ChatRoomDao.getInstance(this);
            // The room is read again from the database so the title comes from the stored record
            // rather than the object held here.
            ChatRoom currentRoom = ChatRoomDao.queryRoom(this.chatRoom.channelId, this.chatRoom.getRoomType());
            this.updateTitle(currentRoom.title);
        }

        // The default notification is cancelled on every resume, even when no room was resolved.
        NotificationManager notificationManager = (NotificationManager) TBApplication.appContext.getSystemService("notification");
        notificationManager.cancel(NotifyUtils.defaultNotificationId);
    }

    /**
     * The room is left first; a non-empty draft is then saved and the adapter's cursor is replaced
     * with null so the adapter no longer holds it.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.chatRoom != null) {
            this.chatRoom.leave();
            if (this.contentEdit.getText().length() > 0) {
                this.chatRoom.saveDraft(this.contentEdit.getText().toString());
            }

            if (this.chatAdapter != null) {
                this.chatAdapter.changeCursor(null);
            }
        }

    }

    /**
     * Keeps the menu for setRefreshing; because onResume clears refreshing, the first menu
     * creation shows the spinner until refreshing is set and the spinner hidden.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        setRefreshing(!refreshing);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the EXIF orientation: codes 3, 6 and 8 map to 180, 90 and 270 degrees, and any other
     * code or an unreadable file gives 0. With a non-empty path a new bitmap is always created,
     * even at 0 degrees; an empty or null path returns the input unchanged.
     */
    private static Bitmap rotateByExif(String path, Bitmap bitmap) {
        if (!TextUtils.isEmpty(path)) {
            ExifInterface exif;
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
                exif = null;
            }
            int degrees = 0;
            if (exif != null) {
                switch (exif.getAttributeInt("Orientation", 0)) {
                    case 3:
                        degrees = 180;
                        break;
                    case 6:
                        degrees = 90;
                        break;
                    case 8:
                        degrees = 270;
                    default:
                }
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * Only request 1000 from the image picker is handled, and only when a result intent came back;
     * a null result does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent result) {
        switch (requestCode) {
            case 1000:
                if (result != null) {
                    hideAttachToolbar();
                    // GroupChatActivity dismisses this loading toast when action 161 arrives.
                    showLoadingToast(R.string.upload_photo);
                    (new Thread(new Runnable() {
                        public final void run() {
                            Uri data = result.getData();
                            if (data != null) {
                                try {
                                    InputStream in = ChatRoomBasedActivity.this.getContentResolver().openInputStream(data);
                                    Bitmap bitmap;
                                    try {
                                        // The stream is closed in finally whether or not decoding
                                        // succeeds.
                                        bitmap = BitmapFactory.decodeStream(in);
                                    } finally {
                                        if (in != null) {
                                            in.close();
                                        }
                                    }
                                    // The path comes from the provider's _data column and is used
                                    // only to read EXIF; when no row is found the path stays null
                                    // and the image is sent without rotation.
                                    Cursor cursor = ChatRoomBasedActivity.this.getContentResolver().query(data, null, null, null, null);
                                    String path = null;
                                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                    }

                                    if (cursor != null) {
                                        cursor.close();
                                    }

                                    Bitmap rotated = rotateByExif(path, bitmap);
                                    Photo photo = new Photo();
                                    photo.bitmap = ImageUtils.scaleBitmap(rotated, 1280);
                                    chatRoom.sendPhoto(photo);
                                } catch (Exception e) {
                                    e.toString();
                                }

                            }
                        }
                    })).start();
                }

            default:
        }
    }

    /**
     * Queues an adapter update for one message with zero delay, so it runs on the handler's thread
     * after the current work; messageCount is passed through unchanged.
     */
    protected final void appendMessage(IMMessage message, int messageCount) {
        ChatRoomBasedActivity.handler.postDelayed(new AdapterCursorUpdater(this, this.chatAdapter, message, messageCount), 0L);
    }

    /**
     * Hands a new cursor to the adapter through the same handler queue; onLoadMore uses it for
     * pages read from the database.
     */
    protected void showMessages(Cursor new_cursor) {
        handler.postDelayed(new ChatCursorUpdater(this, new_cursor), 0L);
    }

    /**
     * Swaps the refresh item's action view between an indeterminate progress layout and nothing;
     * does nothing before the menu exists or when the menu has no refresh item.
     */
    protected final void setRefreshing(boolean show) {
        if (this.optionsMenu != null) {
            MenuItem refreshItem = this.optionsMenu.findItem(R.id.menuRefresh);
            if (refreshItem != null) {
                if (show) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }

            }
        }
    }

    /**
     * Starts the fade-out and hides the toolbar in the same step; called on a touch down in the
     * input field and after an image is picked.
     */
    protected final void hideAttachToolbar() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        this.attachToolbar.setAnimation(animation);
        this.attachToolbar.setVisibility(View.GONE);
    }
}
