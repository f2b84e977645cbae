/*
 * Wraps the server's content endpoints as fire-and-forget static calls. Each method starts its own
 * thread, builds a fresh parameter list from newParamList and sends it through one of the
 * inherited getForm, putForm, postFormWithToken or deleteForm helpers, then wraps the JSON reply
 * in an ApiResponse. The outcome is delivered only through sendResultBroadcast, tagged with the
 * caller's action string, so callers return at once and must listen for that action; concurrent
 * calls finish in no set order. List loaders broadcast a UserList when getDataArray yields an
 * array and the ApiResponse otherwise, and single-item calls always broadcast the ApiResponse.
 * Only loadAll writes to local storage.
 */
package com.alvobex.network;

import com.alvobex.database.DataStore;
import com.alvobex.model.UserList;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentApi extends HttpConnection {

	/**
	 * Loads the full list from friendsUrl with get_all=true, stores it as the local friends set,
	 * then broadcasts it.
	 */
	public static void loadAll(final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("get_all", "true"));

				JSONObject result = getForm(ApiUrls.friendsUrl + "?", params);

				ApiResponse parser = new ApiResponse(result, "data",
						3, "callback " + action
								+ " return error ", true);

				JSONArray array = parser.getDataArray();

				// When getDataArray yields null, nothing is stored and the ApiResponse goes out in
				// place of a list, so receivers of this action must handle both types.
				if (array == null) {
					sendResultBroadcast(parser, action);
				} else {
					UserList users = new UserList();
					users.addUsers(array);

					// keep a local copy of the loaded users
					DataStore.getInstance(TBApplication.appContext);
					// replaceFriends is static and follows a getInstance call whose return value
					// is unused, so keep that call first; the store is written before the
					// broadcast is sent.
					DataStore.replaceFriends(users);

					sendResultBroadcast(users, action);

				}
			}

		}).start();
	}

	/**
	 * Same flow against strangersUrl, but entries are parsed with addStrangers instead of addUsers
	 * and nothing is stored locally.
	 */
	public static void loadAllParsed(final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("get_all", "true"));

				JSONObject result = getForm(ApiUrls.strangersUrl + "?", params);

				ApiResponse parser = new ApiResponse(result, "data",
						3, "callback " + action
								+ " return error ", true);

				JSONArray array = parser.getDataArray();

				if (array != null) {
					UserList users = new UserList();
					users.addStrangers(array);
					sendResultBroadcast(users, action);

				} else {
					sendResultBroadcast(parser, action);
				}
			}

		}).start();
	}

	/**
	 * Same flow against feedUrl with addUsers; the result is only broadcast, never stored.
	 */
	public static void loadAllFeed(final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("get_all", "true"));

				JSONObject result = getForm(ApiUrls.feedUrl + "?", params);

				ApiResponse parser = new ApiResponse(result, "data",
						3, "callback " + action
								+ " return error ", true);

				JSONArray array = parser.getDataArray();

				if (array == null) {
					sendResultBroadcast(parser, action);

				} else {
					UserList users = new UserList();
					users.addUsers(array);

					sendResultBroadcast(users, action);
				}
			}

		}).start();
	}

	/**
	 * Sends an empty putForm to postItemUrl with the id appended, so id "17" gives postItemUrl +
	 * "17". No data key is read (null is passed), and itemId is copied onto the response so a
	 * receiver can tell which item the broadcast is about.
	 */
	public static void postItem(final String itemId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = putForm(ApiUrls.postItemUrl + itemId,
						params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);
				parser.itemId = itemId;

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	/**
	 * Same putForm pattern on fetchItemUrl, but itemId is not set on the response, so receivers
	 * get no id back from this call.
	 */
	public static void fetchItem(final String itemId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = putForm(ApiUrls.fetchItemUrl + itemId,
						params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	/**
	 * Uses a tokened POST on detailUrl plus the id and tags the response with itemId.
	 */
	public static void fetchDetail(final String itemId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = postFormWithToken(
						ApiUrls.detailUrl + itemId, params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);
				parser.itemId = itemId;

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	/**
	 * Sends a putForm to updateItemUrl plus statusId and passes true as the last ApiResponse
	 * argument, unlike postItem and fetchItem; itemId carries statusId.
	 */
	public static void updateItem(final String statusId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = putForm(ApiUrls.updateItemUrl + statusId,
						params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", true);
				parser.itemId = statusId;

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	public static void deleteItem(final String itemId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();
				// The deletion goes out as a tokened POST carrying _method=DELETE rather than as
				// an HTTP DELETE request.
				params.add(new BasicNameValuePair("_method", "DELETE"));

				JSONObject result = postFormWithToken(ApiUrls.deleteItemUrl
						+ itemId, params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	/**
	 * Loads every child under childrenUrl + itemId with get_all=true; a UserList is broadcast on
	 * success, otherwise the ApiResponse.
	 */
	public static void loadChildren(final String itemId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("get_all", "true"));

				JSONObject result = getForm(ApiUrls.childrenUrl + itemId + "?",
						params);

				ApiResponse parser = new ApiResponse(result, "data",
						3, "callback " + action
								+ " return error ", true);

				JSONArray array = parser.getDataArray();
				if (array != null) {
					UserList users = new UserList();
					users.addUsers(array);

					sendResultBroadcast(users, action);
				} else {
					sendResultBroadcast(parser, action);
				}
			}

		}).start();
	}

	public static void loadAllRoot(final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("get_all", "true"));

				// rootUrl is passed without the "?" suffix that the friends, strangers, feed and
				// children URLs get.
				JSONObject result = getForm(ApiUrls.rootUrl, params);

				ApiResponse parser = new ApiResponse(result, "data",
						3, "callback " + action
								+ " return error ", true);

				JSONArray array = parser.getDataArray();
				if (array != null) {
					UserList users = new UserList();
					users.addUsers(array);

					sendResultBroadcast(users, action);
				} else {
					sendResultBroadcast(parser, action);
				}
			}

		}).start();
	}

	/**
	 * Sends a tokened POST to itemUrl + statusId and broadcasts the response.
	 */
	public static void saveItem(final String statusId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = postFormWithToken(ApiUrls.itemUrl
						+ statusId, params);

				ApiResponse response = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", true);

				// on HTTP 200 the id is handed back with the response
				if (response.statusCode == 200) {
					// errorMessage is reused as a carrier for the id. With statusId "42" and
					// status 200 it becomes "42"; on any other status it keeps whatever
					// ApiResponse set.
					response.errorMessage = statusId;
				}

				sendResultBroadcast(response, action);
			}

		}).start();
	}

	/**
	 * Sends deleteForm to the same itemUrl + id that saveItem posts to, and broadcasts the
	 * response unchanged.
	 */
	public static void patchItem(final String itemId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = deleteForm(ApiUrls.itemUrl + itemId, params);

				ApiResponse response = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", true);

				sendResultBroadcast(response, action);
			}

		}).start();
	}

	/**
	 * Loads topUrl with no get_all parameter and passes false as the last ApiResponse argument,
	 * unlike the other list loaders.
	 */
	public static void loadTop(final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = getForm(ApiUrls.topUrl, params);

				ApiResponse parser = new ApiResponse(result, "data",
						3, "callback " + action
								+ " return error ", false);

				JSONArray array = parser.getDataArray();
				if (array == null) {
					sendResultBroadcast(parser, action);
				} else {
					UserList users = new UserList();
					users.addUsers(array);

					sendResultBroadcast(users, action);
				}
			}

		}).start();
	}

}
