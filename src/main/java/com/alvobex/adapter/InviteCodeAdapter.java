/*
 * Shows Coupon invite codes one per row and lets callers swap in a newer copy of a single coupon,
 * matched by code. Disabled coupons get a grey code, the disabled status and a visible time.
 * Enabled ones show a usage count and hide the time when no expiry is set.
 */
package com.alvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvobex.model.Coupon;
import com.alvobex.alvobex.R;
import com.alvobex.util.TimeFormatter;

import java.util.ArrayList;

public final class InviteCodeAdapter extends BaseAdapter {
	
	private ArrayList<Coupon> inviteCodes;
	private Context context;
	
	public InviteCodeAdapter(Context context, ArrayList<Coupon> inviteCodes){
		this.context = context;
		this.inviteCodes = inviteCodes;
	}
	
	/**
	 * Replaces the first coupon with an equal code at the same index, so list order is kept; a
	 * null list or no match leaves the list alone and skips the redraw.
	 */
	public final void updateInviteCode(Coupon couponInfo){
		if(inviteCodes != null){
			for(int i = 0; i < inviteCodes.size(); i++){
				if(inviteCodes.get(i).code.equals(couponInfo.code)){
					inviteCodes.remove(i);
					inviteCodes.add(i,couponInfo);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public final int getCount() { 
		return (inviteCodes==null)? 0 : inviteCodes.size();
	}

	@Override
	public final Object getItem(int arg0) {
		return inviteCodes.get(arg0);
	}

	@Override
	public final long getItemId(int arg0) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup arg2) {
		if(convertView == null){
			// The context must be an Activity, since the cast supplies the inflater.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.listitem_invitecode, arg2,false);
		}
		Coupon couponInfo = inviteCodes.get(position);
		TextView code = (TextView) convertView.findViewById(R.id.tv_code);
		convertView.findViewById(R.id.tv_description);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView remaining = (TextView) convertView.findViewById(R.id.tv_counts);
		TextView status = (TextView) convertView.findViewById(R.id.tv_invitecode_status);
		
		code.setText(couponInfo.code);
		if(inviteCodes.get(position).disabled == true){
			code.setTextColor(context.getResources().getColor(R.color.tb_gray));
			status.setText(R.string.invitecode_has_disable);
			time.setVisibility(View.VISIBLE);
			remaining.setText("");
		}
		else{
			code.setTextColor(context.getResources().getColor(R.color.tb_base_skyblue));
			if(couponInfo.expireDate > 0){
				time.setVisibility(View.VISIBLE);
			}
			else{
				time.setVisibility(View.INVISIBLE);
			}
			// A remaining count of 0 shows a fixed text in place of the number; any other count,
			// such as 3, shows as "3".
			if(couponInfo.remaining == 0){
				remaining.setText("無次數限制");
			}
			else{
				remaining.setText(String.valueOf(couponInfo.remaining));
			}
			status.setText(R.string.invitecode_has_enable);
		}
		// Set for every row, disabled ones included, with expireDate scaled by 1000 first, so 5
		// becomes 5000.
		time.setText(TimeFormatter.formatShortDate(couponInfo.expireDate*1000));
		

		
		return convertView;
	}
}
