/*
 * Fire-and-forget entry points for the app's server calls. Each public method starts one new
 * Thread running a Runnable from this package and returns at once, so callers get nothing back
 * directly. Each runnable builds a form or multipart request and sends it through HttpConnection's
 * static helpers. It wraps the reply in an ApiResponse or a model object and passes that to
 * HttpConnection.sendResultBroadcast along with the caller's callback string, which is how the
 * result reaches the caller. No fields are shared and nothing queues the threads, so two calls
 * made back to back may finish in either order.
 */
package com.alvobex.network;

import android.graphics.Bitmap;

import com.alvobex.model.Circle;
import com.alvobex.model.UserInfo;
import com.alvobex.util.ApiUrls;

import java.util.ArrayList;

public final class AsyncApi extends HttpConnection {

    /**
     * POSTs to UrlFormat filled with Id0 and, when given, Id1 on a new thread.
     */
    private static void runPost(final String UrlFormat, final String Id0,
                                final String Id1, final String Callback) {
        // PostRunnable takes the optional id first, so Id1 goes into its optional slot and Id0
        // into its resource slot. When Id1 is null or empty, only Id0 is formatted into the URL
        // and Id0 is reported back as the item id.
        new Thread(new PostRunnable(Id1, UrlFormat, Id0, Callback)).start();
    }

    public static void postItem(final String userOrCircleId,
                                final String productId, final String callback) {

        // Two-id form: the URL format is filled with userOrCircleId and then productId, and
        // productId comes back as the response's item id.
        runPost(ApiUrls.C, userOrCircleId, productId, callback);
    }

    public static void postEntry(final String circleId, final String messageId,
                                 final String callback) {
        runPost(ApiUrls.E, circleId, messageId, callback);
    }

    public static void postMedia(final String userOrCircleId,
                                 final String productId, final String callback) {
        runPost(ApiUrls.H, userOrCircleId, productId, callback);
    }

    public static void sendBatch(final String circleId,
                                 final ArrayList<UserInfo> toIds, final String callback) {
        // All recipients are handled on this one thread, one request per user, in list order.
        new Thread(new PostRunnable_batch(toIds, circleId, callback)).start();
    }

    public static void postShortcut(final String productId,
                                    final String callback) {
        // Single-id form: the null second id makes PostRunnable format only productId and report
        // it as the item id.
        runPost(ApiUrls.T, productId, null, callback);
    }

    public static void postVote(final String productId, final String callback) {
        runPost(ApiUrls.V, productId, null, callback);
    }

    public static void postFollow(final String userId, final String callback) {
        runPost(ApiUrls.Y, userId, null, callback);
    }

    /**
     * Sends a DELETE (as POST with "_method") to UrlFormat filled with Id0 and,
     * when given, Id1 on a new thread.
     */
    private static void runDelete(final String UrlFormat, final String Id0,
                                  final String Id1, final String Callback) {
        // Same argument swap as runPost: Id1 becomes DeleteRunnable's optional id and Id0 its
        // resource id.
        new Thread(new DeleteRunnable(Id1, UrlFormat, Id0, Callback))
                .start();
    }

    public static void deleteItem(final String listId,
                                  final String productId, final String callback) {
        // listId fills the first placeholder and productId the second, and productId is reported
        // as the item id.
        runDelete(ApiUrls.D, listId, productId, callback);
    }

    public static void deleteEntry(final String circleId,
                                   final String messageId, final String callback) {
        runDelete(ApiUrls.I, circleId, messageId, callback);
    }

    public static void deleteMedia(final String listId,
                                   final String productId, final String callback) {
        runDelete(ApiUrls.U, listId, productId, callback);
    }

    public static void deleteVote(final String productId,
                                  final String callback) {
        // Only productId is formatted in, and it is reported as the item id.
        runDelete(ApiUrls.M, productId, null, callback);
    }

    public static void putItem(final String userId, final String productId,
                               final String callback) {
        String UrlFormat = ApiUrls.P;
        // productId goes into PutRunnable's optional slot and userId into its resource slot. The
        // URL is therefore formatted as (userId, productId), or with userId alone when productId
        // is empty.
        new Thread(new PutRunnable(productId, UrlFormat, userId, callback))
                .start();
    }

    public static void loadEntryList(final String circleId, final String callback) {
        new Thread(new LoadUsersInCircle(circleId, callback)).start();
    }

    public static void loadHistoryList(final String productId,
                                       final String callback) {
        new Thread(new LoadUsersInHistory(productId, callback)).start();
    }

    public static void sendUpdate(final String messageId,
                                  final String circleId, final String callback) {
        // messageId and circleId fill the URL in that order.
        new Thread(new SendUpdateRunnable(messageId, circleId, callback))
                .start();
    }

    public static void uploadTopic(final Circle circle, final Bitmap photo,
                                   final Bitmap cover, final String callback) {
        // Either bitmap may be null; only non-null images are compressed and attached.
        new Thread(new UploadCircleRunnable(circle, photo, cover, callback))
                .start();
    }

    public static void submitNameType(final String uuid, final String channel,
                                      final String callback) {
        // uuid is posted as the "name" field and channel as the "type" field.
        new Thread(new SubmitNameTypeRunnable(uuid, channel, callback))
                .start();
    }

    public static void loadProfile(final String userId, final String callback) {
        new Thread(new LoadProfileRunnable(userId, callback)).start();
    }

    public static void loadDetail(final String productId, final String callback) {
        new Thread(new LoadDetailRunnable(productId, callback)).start();
    }

    public static void publishContent(final String userId,
                                      final String content, final long[] photos, final String callback) {
        // The runnable's constructor takes content and photos first, so the order differs from
        // this method's. photos may be null, in which case only the content field is sent.
        new Thread(new PublishContentRunnable(content, photos, userId, callback))
                .start();
    }

    public static void loadRecentPosts(final String userId,
                                       final String callback) {
        new Thread(new LoadRecentPostsRunnable(userId, callback)).start();
    }

    public static void loadPhotos(final String userId, final long before,
                                  final String callback) {
        // before is formatted into the URL after userId. userId must parse as a long, or the
        // worker thread throws while building the message list.
        new Thread(new LoadPhotoContentsRunnable(userId, before, callback))
                .start();
    }

    public static void loadPhotosCount(final String userId, final long before,
                                       final String callback) {
        new Thread(new LoadPhotosCountRunnable(userId, before, callback))
                .start();
    }

    public static void loadFeedOne(final String callback) {
        new Thread(new LoadMyCirclesRunnable(callback)).start();
    }

    public static void loadFeedZero(final String callback) {
        new Thread(new LoadRecommendedCirclesRunnable(callback)).start();
    }

    public static void loadFeedTwo(final String callback) {
        new Thread(new LoadUpdateCircleRunnable(callback)).start();
    }

    public static void loadAllItems(final long userId, final String callback) {
        // userId is a long here, unlike the string ids taken by the other loaders.
        new Thread(new LoadAllItemsRunnable(userId, callback)).start();
    }

    public static void loadTopic(final String circleId, final String callback) {
        new Thread(new LoadCircleInfoRunnable(circleId, callback)).start();
    }

    public static void updateName(final String name, final String callback) {
        new Thread(new UpdateNameRunnable(name, callback)).start();
    }

    public static void loadFeedFour(final String callback) {
        new Thread(new LoadReviewedCircleTask(callback)).start();
    }
}
