/*
 * Public entry points for account and profile calls: each method builds the matching task, starts
 * it on its own new thread and returns at once. Results never come back as return values, because
 * every task broadcasts its outcome under the callbackName passed in, so callers listen for that
 * name. Tasks run concurrently with no guaranteed order, and no pool limits how many run at once.
 */
package com.alvobex.network;

import android.graphics.Bitmap;

import com.alvobex.model.UserInfo;

public final class UserApi extends HttpConnection {
	
	// 1.1 Registering for an account
	public static void registerUser(String email, String password, String inviteCode,
			String callbackName) {
		RegisterTask registerTask = new RegisterTask(email, password, inviteCode, callbackName);
		new Thread(registerTask).start();
	}
	
	// 1.2 Login
	public static void login(String email, String password, String callbackName) {
		LoginTask loginTask = new LoginTask(email, password, callbackName);
		new Thread(loginTask).start();
	}
	
	// 1.3 Request for password reset
	public static void requestPasswordReset(String email, String callbackName) {
		PasswordResetRequestTask passwordResetRequestTask = new PasswordResetRequestTask(email, callbackName);
		new Thread(passwordResetRequestTask).start();
	}
	
	// 1.4 Reset password
	public static void resetPassword(String code, String newPassword, String callbackName) {
		PasswordResetTask passwordResetTask = new PasswordResetTask(code, newPassword, callbackName);
		new Thread(passwordResetTask).start();
	}
	
	// 1.5 Using third party account to login
	public static void loginWithThirdParty(String type, String platformToken, String callbackName) {
		ThirdPartyLoginTask thirdPartyLoginTask = new ThirdPartyLoginTask(type, platformToken, callbackName);
		new Thread(thirdPartyLoginTask).start();
	}

	// 2.1 Current user profile
	public static void loadCurrentProfile(String callbackName) {
		CurrentProfileFetchTask currentProfileFetchTask = new CurrentProfileFetchTask(callbackName);
		new Thread(currentProfileFetchTask).start();
	}
	
	// 2.2 Any user profile
	public static void loadProfile(String userId, String callbackName) {
		ProfileFetchTask profileFetchTask = new ProfileFetchTask(userId, callbackName);
		new Thread(profileFetchTask).start();
	}
	
	// 3.1 Update profile
	public static void updateProfile(UserInfo userInfo, Bitmap userLocalBm, String callbackName) {
		new Thread(new ProfileUpdateTask(userInfo, userLocalBm, callbackName)).start();
	}
	
	// 3.2 Update push token
	public static void registerPushToken(String token, String callbackName) {
		new Thread(new PushTokenRegisterTask(token, callbackName)).start();
	}
	
	// 4.1 Device unregister
	public static void unregisterDevice(String callbackName) {
		new Thread(new DeviceUnregisterTask(callbackName)).start();
	}
	
	// Resource fetch
	public static void fetchResource(String resourcePath, String callbackName) {
		new Thread(new ResourceFetchTask(resourcePath, callbackName)).start();
	}
	
}
