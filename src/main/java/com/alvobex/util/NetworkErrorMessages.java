/*
 * Maps an HTTP status or an app-level code to a localized error message from string resources.
 */
package com.alvobex.util;

import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

public final class NetworkErrorMessages {
    public static String getErrorMessage(final int httpStatus) {
        String errorMessage = null;
        switch (httpStatus) {
            // 200 and 1001 return null, meaning no message. 401, 1000 and 500 get their own texts,
            // and every other code gets the generic one, so 404 returns the other-error string.
            case 200:
                break;

            case 401:
                errorMessage = TBApplication.appContext.getString(R.string.network_error_auth_error);
                break;

            case 1000:
                errorMessage = TBApplication.appContext.getString(R.string.network_error_timeout);
                break;

            case 1001:
                break;

            case 500:
                errorMessage = TBApplication.appContext.getString(R.string.network_error_server_error);
                break;

            default:
                errorMessage = TBApplication.appContext
                        .getString(R.string.network_error_other_error);
        }
        return errorMessage;
    }
}
