/*
 * Base for fragments that receive network results by broadcast and handle them in onNetworkResult,
 * with helpers for a progress dialog and toasts. onAttach stores the host as a FragmentActivity,
 * which every helper uses as its context. A subclass that assigns receiver must also register it
 * on that activity before onDestroyView, because unregistering a receiver that was never
 * registered throws IllegalArgumentException.
 */
package com.alvobex.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvobex.View.ErrorToast;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.util.Logger2;
import com.alvobex.util.NetworkErrorMessages;

public abstract class TBBaseFragment extends Fragment {

	public FragmentActivity activity = null;
	protected TBReceiver receiver = null;
	protected String logTag = "";
	private ProgressDialog progressDialog = null;
	
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
    	
    	// initViews runs before returning. The null return means no view is created here unless a
    	// subclass overrides onCreateView.
    	initViews();
    	
    	return null;
    }
    
    @Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
    
    @Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity; any other Activity throws
		// ClassCastException.
		this.activity = (FragmentActivity) activity;
		Logger2.info(logTag, "onAttach " + activity.toString());
		
	}
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	if(receiver != null)
    		activity.unregisterReceiver(receiver);
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
    	
    	
    }
    
    /**********protected methods***********/
    protected abstract void onNetworkResult(final int networkType, final ApiResponse response);
    
    /**********public methods***********/
    public final void showProgress(final int itemResId) {
		// The dialog is created once with the given text. Later calls reshow the same dialog
		// without changing its message until hideProgress clears it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, null, getString(itemResId));
		} else {
			progressDialog.show();
		}
	}
    
    public final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Clearing the field after dismissing means the next showProgress builds a new dialog with
		// its own message.
		progressDialog = null;
	}
    
    public final void showToast(final String msg, final int duration) {
		Toast t = Toast.makeText(activity, msg, duration);
		t.show();
	}
	
	public final void showToastRes(final int resId, final int duration) {
		Toast t = Toast.makeText(activity, resId, duration);
		t.show();
	}
    
    public final void showErrorToast(final int networkStatus){
		String errorMessage = NetworkErrorMessages.getErrorMessage(networkStatus);
		// A status with no message from NetworkErrorMessages shows nothing. Otherwise the error
		// layout is inflated and passed to ErrorToast with 3500 as its duration.
		if(errorMessage != null){
			View toastView = getActivity().getLayoutInflater().inflate(R.layout.toast_error, (ViewGroup)getActivity().findViewById(R.id.toast_error));
			ErrorToast.make(activity, errorMessage, toastView, 3500).show();
		}
	}
    
    /**********abstract methods***********/
    protected abstract void initViews();

	public static class TBReceiver extends BroadcastReceiver{
		private TBBaseFragment activity;
		
		public TBReceiver(TBBaseFragment reciver) { activity = reciver; }
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger2.debug(activity.logTag, "network callback: " + action);
			// The action must be numeric. It becomes the network type handed to the subclass along
			// with the ApiResponse stored in the intent extra.
			int callNetworkType = Integer.parseInt(action);
			ApiResponse responseResult =
					(ApiResponse)intent.getSerializableExtra("TBNetConnectionResult");
			activity.onNetworkResult(callNetworkType, responseResult);
			
		}

		
	}
}
