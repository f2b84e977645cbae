/*
 * Stores SNSMessage objects in sns_message_tab and rebuilds them from it, with toContentValues as
 * the single mapping from message fields to columns. Messages without an author are never written,
 * since that mapping reads author fields. Replacing wipes the table and rewrites it, saving
 * updates only rows whose sns_message_id already exists, and the two wall queries return lists
 * with the highest message id first. The static reads use the inherited static database, so an
 * instance must have been created before they run.
 */
package com.alvobex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alvobex.model.SNSMessage;
import com.alvobex.model.SNSMessageList;
import com.alvobex.alvobex.TBApplication;

/**
 * DataStore class to save SNSMesage and get SNSMessage from local storage.
 *
 */
public final class SnsMessageStore extends DataStore {
    /**
     * Separate from DataStore's own singleton field, so clearAllTables does not reset it.
     */
    private static SnsMessageStore instance;

    private SnsMessageStore (Context context) {
    	super(context);
    }

    public static synchronized SnsMessageStore getSnsInstance(Context context) {
		if (instance == null) {
		    instance = new SnsMessageStore(context);
		}
    	return instance;
    }

    /**
     * Replace old sns messages in local storage with the given messages.
     *
     * @param messages All sns messages need to be replaced
     */
    public final synchronized void replaceSnsMessages(SNSMessageList messages) {
        // Deletes every row with a positive _id; the inserts run outside a transaction, and
        // insertOrThrow throws on a failed insert, leaving the rows already inserted in place.
        database.delete("sns_message_tab", "_id > 0", null);
        for (int i = 0; i < messages.messages.size(); i++) {
            SNSMessage message = messages.messages.get(i);
            // Skipped here because toContentValues dereferences the author.
            if (message.author != null) {
        		ContentValues values = toContentValues(message);
                database.insertOrThrow("sns_message_tab", null, values);
            }
        }
    }

    /**
     * Update a stored SNSMessage; messages not yet stored are left out.
     *
     * @param message Target SNSMessage need to be saved.
     */
    public final void saveSnsMessage(SNSMessage message) {
        if (message.author == null) {
        	return;
        }
    	ContentValues values = toContentValues(message);
        String selectQuery = "SELECT * FROM sns_message_tab WHERE sns_message_id='"
        		+ message.messageId + "'";
        Cursor c = database.rawQuery(selectQuery, null);
        c.moveToFirst();
        boolean exists = false;
        // A count of zero means no stored row, and then nothing is written at all.
        if (c.getCount() == 0) {
        	c.close();
        } else {
        	exists = true;
        	c.close();
        }
        if (exists) {
            database.update("sns_message_tab", values,
            		"sns_message_id='" + message.messageId + "'", null);
        }
    }

    /**
     * @return All sns messages with target type Wall in local storage.
     */
    public final static SNSMessageList getWallMessages() {
    	SNSMessageList wallList = new SNSMessageList();
        String querySql = "SELECT * FROM sns_message_tab"
        		+ " WHERE sns_target_type='Wall' ORDER BY sns_message_id DESC";
        Cursor cursor = database.rawQuery(querySql, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // Reads until past the last row, so an empty result gives an empty list rather than
            // null.
            while (cursor.isAfterLast() == false) {
            	SNSMessage sm = new SNSMessage(cursor);
            	wallList.messages.add(sm);
                cursor.moveToNext();
            }
            cursor.close();
            return wallList;
        }
        return null;
    }

    public final static SNSMessageList getMyWallMessages() {
    	SNSMessageList wallList = new SNSMessageList();
    	// Needs a logged-in current user.
    	String userId = TBApplication.getCurrentUser().getUserId();
        String querySql = "SELECT * FROM sns_message_tab WHERE sns_user_id=?"
        		+ " AND sns_target_type='Wall' ORDER BY sns_message_id DESC";
        Cursor cursor = database.rawQuery(querySql, new String[] { String.valueOf(userId) });

        if (cursor != null) {
        	// Placeholder entry with id 0 at the head of the list
        	SNSMessage camera = new SNSMessage();
        	// The entry with id 0 always comes first, so the list holds one more entry than the
        	// matching rows: three of the user's wall posts give four entries.
        	camera.messageId = 0L;
        	wallList.messages.add(camera);

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
            	SNSMessage sm = new SNSMessage(cursor);
            	wallList.messages.add(sm);
                cursor.moveToNext();
            }
            cursor.close();
            return wallList;
        }
        return null;
    }

    /**
     * The author must be non-null; isBuzzed is stored as 1 or 0, and all other fields are copied
     * as they are.
     */
    private static ContentValues toContentValues(SNSMessage message) {
        ContentValues values = new ContentValues();

        values.put("sns_message_id", message.messageId);
        values.put("sns_user_id", message.author.getUserId());
        values.put("sns_user_fullname", message.author.fullName);
        values.put("sns_user_avatar", message.author.avatar);

        values.put("sns_content", message.content);
        values.put("sns_bull", message.bull);
        values.put("sns_bear", message.bear);
        values.put("sns_buzz", message.buzz);
        values.put("sns_content_type", message.contentType);
        values.put("sns_target_type", message.targetType);

        values.put("sns_create_at", message.createdAt);
        values.put("sns_replies_count", message.repliesCount);

        values.put("title", message.title);
        values.put("sns_share_number", message.shareNum);

        values.put("belong_circle_id", message.belongCircleId);
        values.put("photo_list", message.photos);

        values.put("is_buzz", message.isBuzzed ? 1 : 0);
        return values;
    }
}
