/*
 * Turns a server reply, already parsed as a JSONObject, into a Serializable record of network
 * status, server status code, a display message and optional payload. A null reply stands for a
 * network failure and becomes networkStatus 1001; a network_Status of 401 or more is treated as a
 * transport error, and its message comes from applyNetworkError. Otherwise the main constructor
 * reads the first of statusCode, errCode, network_Status, error or access_token found in the
 * reply, sets a localized message through applyStatusMessage, and for some of these cases calls
 * parseData, which keeps the payload as JSON text. Callers read that payload back through
 * getDataObject or getDataArray, which parse the text again each time.
 */
package com.alvobex.network;

import android.preference.PreferenceManager;
import android.support.v4.app.c;

import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and written directly by callers such as ApiClient, which sets itemId after
 * construction.
 */
public class ApiResponse implements Serializable {
    /**
     * 网络状态码,默认为200
     */
    public int networkStatus = 200;

    /**
     * 当前请求的错误码
     */
    public int errCode = -1;

    /**
     * Stays -1 unless the reply held a status field or access_token; ApiClient compares it with
     * 200 and 204 to decide success.
     */
    public int statusCode = -1;

    /**
     * Not set by any constructor; callers fill it to tie a result to the item it concerns.
     */
    public String itemId = null;

    /**
     * 提示文本
     */
    public String errorMessage = "default error";

    /**
     * code only return
     */
    public static final int ONE_DATA = 1;

    /**
     * simple data return;may be String,JSONObject,
     * or subClass which can be constructed by JSONObject;
     */
    public static final int ONE_DATA_V2 = 2;

    /**
     * return a list,like SNSMessageList
     */
    public static final int ARRAY_ONLY = 3;

    /**
     * return the boolean type,like the response(true or false);
     */
    public static final int RESULT_ONLY = 4;

    /**
     * Payload kept as JSON text rather than a JSONObject; only ONE_DATA_V2 parsing fills it.
     */
    private String dataJson = null;
    /**
     * Filled only by ARRAY_ONLY parsing, from either the key's array or its nested "list" array.
     */
    private String listJson = null;

    /** The reply's true or false, for RESULT_ONLY parsing. */
    public boolean result = false;

    /**
     * Leaves every field at its default: networkStatus 200, statusCode and errCode -1,
     * errorMessage "default error".
     */
    public ApiResponse() {
    }

    /**
     * @param networkCode 网络状态码
     */
    public ApiResponse(int networkCode) {
        networkStatus = networkCode;
        // An empty message is passed, so for code 1002 the JSON parse in applyNetworkError fails
        // and the generic network error text is used; codes other than 1000, 500 and 1002 keep
        // "default error".
        applyNetworkError(networkStatus, "");
    }

    /**
     * statusCode设为200,并使用给定的提示文本
     *
     * @param errCode
     * @param errorMsg 提示文本
     */
    public ApiResponse(int errCode, String errorMsg) {
        // statusCode is forced to 200 whatever errCode is given, so ApiClient-style 200 checks
        // treat this as success.
        statusCode = 200;
        this.errCode = errCode;
        errorMessage = errorMsg;

    }

    /**
     * Expects the reply to carry network_Status; without it getInt throws, and the catch appends
     * the exception text to "default error".
     */
    public ApiResponse(JSONObject responseObject, int type) {
        try {
            // Null means no reply was received; 1001 marks that case.
            if (responseObject == null) {
                networkStatus = 1001;
                errorMessage = "Network error";
                return;
            }
            // 数据内容为错误信息
            if (responseObject.has("network_Status") && responseObject.getInt("network_Status") >= 401) {
                // Codes of 401 and above stop here, so no payload is kept for them.
                networkStatus = responseObject.getInt("network_Status");
                applyNetworkError(responseObject.getInt("network_Status"), responseObject.toString());
                return;
            } else {
                networkStatus = responseObject.getInt("network_Status");
            }
            // Only ONE_DATA_V2 keeps anything, and it keeps the whole reply rather than a field of
            // it; the other known types store nothing.
            switch (type) {
                case ONE_DATA:
                    break;
                case ONE_DATA_V2:
                    dataJson = responseObject.toString();
                    break;
                case ARRAY_ONLY:
                    break;
                case RESULT_ONLY:
                    break;
                default:
                    // Any type outside 1 to 4 only sets this message; networkStatus from the reply
                    // is kept.
                    errorMessage = "unknown data type from server.";
                    break;
            }
        } catch (JSONException e) {
            errorMessage += " parse JSONObject exception" + e.getMessage();
        }
    }

    /**
     * errorHead prefixes the message if parsing fails, and returnList picks the nested "list"
     * layout for ARRAY_ONLY payloads.
     */
    public ApiResponse(JSONObject requestObject, String partAction,
                       int type, String errorHead, boolean returnList) {
        try {
            // A missing reply gives networkStatus 1001 and statusCode -1, so ApiClient treats it
            // as a failure.
            if (requestObject == null) {
                networkStatus = 1001;
                errorMessage = "Network error";
                return;
            }

            // 数据内容为错误信息
            if (requestObject.has("network_Status")) {
                // Example: {"network_Status":500} stops here with networkStatus 500 and the server
                // error text, and statusCode stays -1.
                if (requestObject.getInt("network_Status") >= 401) {
                    networkStatus = requestObject.getInt("network_Status");
                    applyNetworkError(requestObject.getInt("network_Status"), requestObject.toString());
                    return;
                } else {
                    networkStatus = requestObject.getInt("network_Status");
                }
            } else
                networkStatus = 200;
            // The keys are checked in a fixed order and only the first one found is used, so a
            // reply with both statusCode and errCode is read by statusCode.
            if (requestObject.has("statusCode")) {
                // statusCode is set before parseData runs, so if the payload key is missing the
                // code survives while the catch replaces errorMessage.
                statusCode = requestObject.getInt("statusCode");
                applyStatusMessage(statusCode);
                // Example: {"statusCode":200,"data":[...]} with ARRAY_ONLY and returnList false
                // stores the array text and sets the success text.
                parseData(requestObject, partAction, type, returnList);
                return;
            } else if (requestObject.has("errCode")) {
                errCode = requestObject.getInt("errCode");
                statusCode = errCode;
                applyStatusMessage(errCode);
            } else if (requestObject.has("network_Status") && this.statusCode == -1) {
                statusCode = requestObject.getInt("network_Status");
                applyStatusMessage(statusCode);
                parseData(requestObject, partAction, type, returnList);
            } else if (requestObject.has("error")) {
                statusCode = -1;
                errCode = 1000;
                errorMessage = requestObject.getString("error_description");
            } else if (requestObject.has("access_token")) {
                // 登录成功后处理过程
                statusCode = 200;
                // Both token keys are required; if refresh_token is missing, getString throws
                // after statusCode is already 200, and the catch sets errorMessage.
                String token = requestObject.getString("access_token");
                String refleshToken = requestObject.getString("refresh_token");
                c.g(TBApplication.appContext, token);
                // The refresh token is saved under the key "reflesh_token", and commit writes it
                // synchronously on the calling thread.
                PreferenceManager.getDefaultSharedPreferences(TBApplication.appContext).edit()
                        .putString("reflesh_token", refleshToken).commit();
            }
        } catch (JSONException e) {
            // Replaces, rather than appends to, the current message; the two-argument constructor
            // appends instead.
            errorMessage = errorHead + " parse JSONObject exception" + e.getMessage();
        }
    }

    /**
     * Compares identity only, as Object does, so two responses with identical fields are not
     * equal.
     */
    @Override
    public boolean equals(Object e) {

        return this == e;
    }

    /**
     * Builds a new JSONObject from the stored text on each call; a JSONException or
     * NullPointerException is printed and yields null.
     */
    public final JSONObject getDataObject() {
        JSONObject object = null;
        try {
            object = new JSONObject(dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same pattern as getDataObject for the list text; null tells ApiClient's loaders to broadcast
     * this response instead of a message list.
     */
    public final JSONArray getDataArray() {
        JSONArray jArray = null;
        try {
            jArray = new JSONArray(listJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * Throws JSONException when the key is missing or has the wrong JSON type; the calling
     * constructor catches it.
     */
    private void parseData(JSONObject jsonObject, String key, int type, boolean ReturnList) throws JSONException {
        switch (type) {
            case ONE_DATA_V2:
                // Needs the key to hold an object, and ONE_DATA_V2 callers pass "data".
                dataJson = jsonObject.getJSONObject(key).toString();
                break;
            case ARRAY_ONLY:
                // 返回数据的时候,部分出现此类结构:"data": [  ]
                if (!ReturnList)
                    listJson = jsonObject.getJSONArray(key).toString();
                else
                    listJson = jsonObject.getJSONObject(key).getJSONArray("list").toString();

                // Example: with returnList true, {"data":{"list":[1,2]}} stores "[1,2]"; with
                // false, "data" itself must be the array.
                break;
            case RESULT_ONLY:
                // getBoolean also accepts the strings "true" and "false" from org.json; any other
                // value throws.
                result = jsonObject.getBoolean(key);
                break;
            default:
                break;

        }
    }

    // 根据服务器返回的状态码设置提示文本
    private void applyStatusMessage(int errCode) {
        // Every known code is mapped to a localized text from the app resources; an unknown code
        // leaves errorMessage as it was, often "default error".
        switch (errCode) {
            case 1:
                // Reads the strings through TBApplication.appContext, so this needs the
                // application context to be set.
                errorMessage = TBApplication.appContext.getString(R.string.common_error);
                break;
            case 2:
                errorMessage = TBApplication.appContext.getString(R.string.path_error);
                break;
            case 100:
                errorMessage = TBApplication.appContext.getString(R.string.user_not_exist);
                break;
            case 101:
                errorMessage = TBApplication.appContext.getString(R.string.parameter_error);
                break;
            case 102:
                errorMessage = TBApplication.appContext.getString(R.string.user_not_comfirm);
                break;
            // 200 also writes a text here, the success message, so errorMessage is not empty on
            // success.
            case 200:
                errorMessage = TBApplication.appContext.getString(R.string.status_success);
                break;
            case 1000:
                errorMessage = TBApplication.appContext.getString(R.string.login_failed);
                break;
            // 1002 and 102 share the same text; 1000 here means a failed login, while
            // applyNetworkError reads 1000 as a timeout.
            case 1002:
                errorMessage = TBApplication.appContext.getString(R.string.user_not_comfirm);
                break;
            case 1010:
                errorMessage = TBApplication.appContext.getString(R.string.register_failed);
                break;
            case 1020:
                errorMessage = TBApplication.appContext.getString(R.string.register_confirm_failed);
                break;
            case 1021:
                errorMessage = TBApplication.appContext.getString(R.string.register_confirm_validate_user_failed);
                break;
            case 1022:
                errorMessage = TBApplication.appContext.getString(R.string.register_confirmed_already);
                break;
            case 1030:
                errorMessage = TBApplication.appContext.getString(R.string.reset_pass_email_invalidated);
                break;
            case 1031:
                errorMessage = TBApplication.appContext.getString(R.string.reset_pass_failed);
                break;
            case 1032:
                errorMessage = TBApplication.appContext.getString(R.string.reset_pass_code_error);
                break;
            case 1100:
                errorMessage = TBApplication.appContext.getString(R.string.friend_invite_old_friend);
                break;
            case 1101:
                errorMessage = TBApplication.appContext.getString(R.string.friend_inviting_rejected_person);
                break;
            case 1102:
                errorMessage = TBApplication.appContext.getString(R.string.friend_invite_self);
                break;
            case 1103:
                errorMessage = TBApplication.appContext.getString(R.string.friend_inviter_invalid);
                break;
            case 1104:
                errorMessage = TBApplication.appContext.getString(R.string.friend_invitation_not_exist);
                break;
            case 1105:
                errorMessage = TBApplication.appContext.getString(R.string.friend_not_exist);
                break;
            case 1106:
                errorMessage = TBApplication.appContext.getString(R.string.friend_rejected_invitation_not_exist);
                break;
            case 1107:
                errorMessage = TBApplication.appContext.getString(R.string.friend_check_self);
                break;
            case 1108:
                errorMessage = TBApplication.appContext.getString(R.string.friend_invite_blocked);
                break;
            case 1200:
                errorMessage = TBApplication.appContext.getString(R.string.user_avatar_upload_error);
                break;
            case 1201:
                errorMessage = TBApplication.appContext.getString(R.string.user_oldpass_incorrect);
                break;
            case 1202:
                errorMessage = TBApplication.appContext.getString(R.string.user_identity_unavailable);
                break;
            case 1203:
                errorMessage = TBApplication.appContext.getString(R.string.user_identity_unchangeable);
                break;
            case 1204:
                errorMessage = TBApplication.appContext.getString(R.string.user_identity_not_change);
                break;
            case 2000:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_invite_become_friend);
                break;
            case 2001:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_invite_waite_response);
                break;
            case 2002:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_invite_reject);
                break;
            case 2003:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_invite_reject_cancel);
                break;
            case 2010:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_check_isfriend);
                break;
            case 2011:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_check_waiting_response);
                break;
            case 2012:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_check_waiting_accept);
                break;
            case 2013:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_check_reject);
                break;
            case 2014:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_check_nothing);
                break;
            case 2015:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_check_isblock);
                break;
            case 2020:
                errorMessage = TBApplication.appContext.getString(R.string.status_friend_check_removed);
                break;
            case 2100:
                errorMessage = TBApplication.appContext.getString(R.string.status_circle_join_success);
                break;
            case 2101:
                errorMessage = TBApplication.appContext.getString(R.string.status_circle_applied_join);
                break;
            case 2102:
                errorMessage = TBApplication.appContext.getString(R.string.status_circle_invite_success);
                break;
            case 2103:
                errorMessage = TBApplication.appContext.getString(R.string.status_circle_invitation_send);
                break;
            case 2104:
                errorMessage = TBApplication.appContext.getString(R.string.status_circle_application_accept);
                break;
            case 2300:
                errorMessage = TBApplication.appContext.getString(R.string.invitecode_not_exist);
                break;
            case 2301:
                errorMessage = TBApplication.appContext.getString(R.string.invitecode_invaild);
                break;
            case 2302:
                errorMessage = TBApplication.appContext.getString(R.string.invitecode_has_used);
                break;
            case 2303:
                errorMessage = TBApplication.appContext.getString(R.string.invitecode_incorrect);
                break;
            case 2304:
                errorMessage = TBApplication.appContext.getString(R.string.invitecode_has_disable);
                break;
            case 2305:
                errorMessage = TBApplication.appContext.getString(R.string.invitecode_has_enable);
                break;
            case 2306:
                errorMessage = TBApplication.appContext.getString(R.string.invitecode_user_has_blocked);
                break;
            case 3000:
                errorMessage = TBApplication.appContext.getString(R.string.msg_post_target_error);
                break;
            case 3001:
                errorMessage = TBApplication.appContext.getString(R.string.msg_sort_failed);
                break;
            case 3002:
                errorMessage = TBApplication.appContext.getString(R.string.msg_wall_invalidated);
                break;
            case 3003:
                errorMessage = TBApplication.appContext.getString(R.string.msg_unavailable);
                break;
            case 3004:
                errorMessage = TBApplication.appContext.getString(R.string.msg_already_buzzed);
                break;
            case 3005:
                errorMessage = TBApplication.appContext.getString(R.string.msg_not_buzz_yet);
                break;
            case 3006:
                errorMessage = TBApplication.appContext.getString(R.string.msg_already_bull_beared);
                break;
            case 3007:
                errorMessage = TBApplication.appContext.getString(R.string.msg_not_bull_bear_yet);
                break;
            case 3501:
                errorMessage = TBApplication.appContext.getString(R.string.rply_msg_invalidate);
                break;
            case 3502:
                errorMessage = TBApplication.appContext.getString(R.string.rply_sort_failed);
                break;
            case 3503:
                errorMessage = TBApplication.appContext.getString(R.string.rply_unavailable);
                break;
            case 3504:
                errorMessage = TBApplication.appContext.getString(R.string.rply_already_buzzed);
                break;
            case 3505:
                errorMessage = TBApplication.appContext.getString(R.string.reply_not_buzz_yet);
                break;
            case 3600:
                errorMessage = TBApplication.appContext.getString(R.string.blocklist_add_existed);
                break;
            case 3601:
                errorMessage = TBApplication.appContext.getString(R.string.blocklist_block_self);
                break;
            case 3602:
                errorMessage = TBApplication.appContext.getString(R.string.blocklist_remove_failed);
                break;
            case 3700:
                errorMessage = TBApplication.appContext.getString(R.string.circle_create_failed);
                break;
            case 3701:
                errorMessage = TBApplication.appContext.getString(R.string.circle_not_exist);
                break;
            case 3702:
                errorMessage = TBApplication.appContext.getString(R.string.circle_not_member);
                break;
            case 3703:
                errorMessage = TBApplication.appContext.getString(R.string.circle_not_admin);
                break;
            case 3704:
                errorMessage = TBApplication.appContext.getString(R.string.circle_must_have_one_admin);
                break;
            case 3705:
                errorMessage = TBApplication.appContext.getString(R.string.circle_already_joined);
                break;
            case 3706:
                errorMessage = TBApplication.appContext.getString(R.string.circle_application_pending);
                break;
            case 3707:
                errorMessage = TBApplication.appContext.getString(R.string.circle_member_not_exist);
                break;
            case 3708:
                errorMessage = TBApplication.appContext.getString(R.string.circle_is_admin_already);
                break;
            case 3710:
                errorMessage = TBApplication.appContext.getString(R.string.circle_removing_last_admin);
                break;
            case 3711:
                errorMessage = TBApplication.appContext.getString(R.string.circle_is_member_already);
                break;
            case 3712:
                errorMessage = TBApplication.appContext.getString(R.string.circle_user_is_blocking);
                break;
            case 3713:
                errorMessage = TBApplication.appContext.getString(R.string.circle_user_not_in_blocklist);
                break;
            case 3714:
                errorMessage = TBApplication.appContext.getString(R.string.circle_user_invited);
                break;
            case 3715:
                errorMessage = TBApplication.appContext.getString(R.string.circle_application_not_exist);
                break;
            case 3716:
                errorMessage = TBApplication.appContext.getString(R.string.circle_name_duplicated);
                break;
            case 3717:
                errorMessage = TBApplication.appContext.getString(R.string.circle_image_upload_error);
                break;
            case 3718:
                errorMessage = TBApplication.appContext.getString(R.string.circle_read_id_error);
                break;
            case 4000:
                errorMessage = TBApplication.appContext.getString(R.string.server_token_check_invalidated);
                break;
            case 4001:
                errorMessage = TBApplication.appContext.getString(R.string.server_token_check_expired);
                break;
            case 4002:
                errorMessage = TBApplication.appContext.getString(R.string.server_token_check_type_error);
                break;
            case 4003:
                errorMessage = TBApplication.appContext.getString(R.string.server_token_check_user_invalidated);
                break;
            case 4100:
                errorMessage = TBApplication.appContext.getString(R.string.superant_format_error);
                break;
            case 5000:
                errorMessage = TBApplication.appContext.getString(R.string.stock_river_not_exist);
                break;
            // Codes not listed here, such as 1001, leave the message unchanged.
            default:
                break;
        }
    }

    /**
     * @param errCode 返回错误码
     * @param errMsg  网络通讯异常时候,返回的错误信息
     */
    private void applyNetworkError(int errCode, String errMsg) {
        // Handles only 1000, 500 and 1002, and has no default, so any other code keeps the
        // previous message.
        switch (errCode) {
            case 1000:
                errorMessage = TBApplication.appContext.getString(R.string.network_error_timeout);
                break;
            case 500:
                errorMessage = TBApplication.appContext.getString(R.string.network_error_server_error);
                break;
            case 1002:
                try {
                    // For 1002 the server's own text is read from network_err_Msg in the reply; if
                    // errMsg is not JSON or lacks that key, the generic network error text is
                    // used.
                    JSONObject object = new JSONObject(errMsg);
                    errorMessage = object.getString("network_err_Msg");
                } catch (Exception e) {
                    errorMessage = TBApplication.appContext.getString(R.string.network_error_other_error);
                }
                break;
        }
    }
}
