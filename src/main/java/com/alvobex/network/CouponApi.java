/*
 * Wraps coupon endpoints in the same thread-per-call style: each method builds parameters, calls
 * an inherited form helper, parses the reply with ApiResponse and broadcasts the result under the
 * caller's action. URL templates from ApiUrls are filled with String.format, so argument order
 * must match the template's placeholders; revokeUrl and redeemUrl, for example, take couponId then
 * userId. List calls broadcast a CouponList, or the ApiResponse when the data array is null.
 * Create and count calls always broadcast a Coupon built from getDataObject, and the rest
 * broadcast the ApiResponse.
 */
package com.alvobex.network;

import com.alvobex.model.Coupon;
import com.alvobex.model.CouponList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CouponApi extends HttpConnection {

	public static void loadCoupons(final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();
				params.add(new BasicNameValuePair("get_all", "true"));
				JSONObject result = getForm(ApiUrls.couponListUrl + "?",
						params);

				// The list is built before the reply is checked, but it is only filled and sent
				// when an array came back.
				CouponList list = new CouponList();

				ApiResponse parser = new ApiResponse(result, "data",
						3, "callback " + action
								+ " return error ", true);

				JSONArray coupons = parser.getDataArray();

				if (coupons == null) {
					sendResultBroadcast(parser, action);
					// This return is needed: without it the empty list would also be broadcast
					// after the ApiResponse.
					return;
				} else {
					list.parseCoupons(coupons);
				}

				sendResultBroadcast(list, action);
			}
		}).start();
	}

	/**
	 * count is sent as text ("" + 5 gives "5"), and expire_date is always added, even when
	 * expireDate is null.
	 */
	public static void createCoupons(final int count, final String expireDate,
			final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("count", ""
						+ count));
				params.add(new BasicNameValuePair("expire_date",
						expireDate));
				JSONObject result = postFormWithToken(
						ApiUrls.createCouponsUrl + "?", params);

				ApiResponse parser = new ApiResponse(result, "data",
						2, "callback " + action
								+ " return error ", false);

				// No status check precedes this line: a Coupon is built from getDataObject on
				// every reply, and the ApiResponse itself is never broadcast.
				Coupon coupon = new Coupon(parser.getDataObject());

				sendResultBroadcast(coupon, action);
			}
		}).start();
	}

	public static void createCouponBatch(final String batch, final int count, final String expireDate,
			final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("count", ""
						+ count));
				// expire_date is left out when null, unlike in createCoupons.
				if(expireDate != null){
				params.add(new BasicNameValuePair("expire_date",
						expireDate));
				}
				// batchUrl is a format template filled with the batch argument and sent with
				// putForm.
				JSONObject result = putForm(String.format(ApiUrls.batchUrl, batch), params);

				ApiResponse parser = new ApiResponse(result, "data",
						2, "callback " + action
								+ " return error ", false);

				Coupon coupon = new Coupon(parser.getDataObject());

				sendResultBroadcast(coupon, action);
			}
		}).start();
	}

	/**
	 * Removes the coupon with putForm on the deleteUrl template, not with an HTTP DELETE.
	 */
	public static void deleteCoupon(final String couponId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = putForm(String.format(ApiUrls.deleteUrl,
						couponId), params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	public static void disableCoupon(final String couponId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = putForm(String.format(ApiUrls.disableUrl,
						couponId), params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	/**
	 * couponId and userId fill revokeUrl in that order; the raw ApiResponse is broadcast.
	 */
	public static void revokeCoupon(final String couponId,
			final String userId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = putForm(String.format(ApiUrls.revokeUrl,
						couponId, userId), params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	/**
	 * Same shape as revokeCoupon, using the redeemUrl template.
	 */
	public static void redeemCoupon(final String couponId,
			final String userId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = putForm(String.format(ApiUrls.redeemUrl,
						couponId, userId), params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	public static void createCouponsFor(final String creatorId,
			final String ownerId, final int count, final String expireDate,
			final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("count", ""
						+ count));
				if (expireDate != null) {
					params.add(new BasicNameValuePair(
							"expire_date", expireDate));
				}
				// creatorId and ownerId fill createForUrl in that order.
				JSONObject result = putForm(String.format(ApiUrls.createForUrl,
						creatorId, ownerId), params);

				ApiResponse parser = new ApiResponse(result, "data",
						2, "callback " + action
								+ " return error ", false);

				Coupon coupon = new Coupon(parser.getDataObject());

				sendResultBroadcast(coupon, action);
			}
		}).start();
	}

	public static void addCouponCount(final String couponId, final int count,
			final String date, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				params.add(new BasicNameValuePair("count", ""
						+ count));
				// "" + date turns a null date into the text "null", so expire_date is always sent.
				params.add(new BasicNameValuePair("expire_date", ""
						+ date));
				JSONObject result = postFormWithToken(
						String.format(ApiUrls.addCountUrl + "?", couponId),
						params);

				ApiResponse parser = new ApiResponse(result, "data",
						2, "callback " + action
								+ " return error ", false);

				Coupon coupon = new Coupon(parser.getDataObject());

				sendResultBroadcast(coupon, action);
			}
		}).start();
	}
	
	/**
	 * Sends a GET to the fetchUrl template; the data key is null, so the ApiResponse is broadcast
	 * as received.
	 */
	public static void fetchCoupon(final String couponId, final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();

				JSONObject result = getForm(String.format(ApiUrls.fetchUrl,
						couponId), params);

				ApiResponse parser = new ApiResponse(result, null,
						1, "callback " + action
								+ " return error ", false);

				sendResultBroadcast(parser, action);
			}
		}).start();
	}

	/**
	 * Works like loadCoupons but on ownerUrl filled with ownerId; the early return keeps the empty
	 * list from also being sent.
	 */
	public static void loadCouponsByOwner(final String ownerId,
			final String action) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();
				params.add(new BasicNameValuePair("get_all", "true"));
				JSONObject result = getForm(
						String.format(ApiUrls.ownerUrl + "?", ownerId), params);

				CouponList list = new CouponList();

				ApiResponse parser = new ApiResponse(result, "data",
						3, "callback " + action
								+ " return error ", true);

				JSONArray coupons = parser.getDataArray();

				if (coupons == null) {
					sendResultBroadcast(parser, action);
					return;
				} else {
					list.parseCoupons(coupons);
				}

				sendResultBroadcast(list, action);
			}
		}).start();
	}
}
