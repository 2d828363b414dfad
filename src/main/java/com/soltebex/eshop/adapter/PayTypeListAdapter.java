/*
 * Fills the payment-method list: each row shows the method's name and description, and the first
 * two positions also get a fixed icon. A flag of 0 on either of those two items hides the row's
 * content layout.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.PayType;

import java.util.List;

public class PayTypeListAdapter extends SuperAdapter<PayType> {

	private List<PayType> list;
	private Context mContext;
	public PayTypeListAdapter(Context context, List<PayType> data, int layoutRes) {
		super(context, data, layoutRes);
		mContext=context;
		list = data;
	}
	
	@Override
	protected void setData(final int pos, View convertView, final PayType itemData) {
		LinearLayout ll=getViewFromHolder(convertView, R.id.spinneritem_ll);
		TextView paynametv = getViewFromHolder(convertView, R.id.paytype_title);
		TextView desctv = getViewFromHolder(convertView, R.id.paytype_desc);
		ImageView paytypeimg=getViewFromHolder(convertView, R.id.paytype_img);
		// The position picks the icon: 0 gets the Alipay icon and 1 gets the second icon.
		// Positions from 2 on keep whatever visibility and icon the view already has.
		switch (pos) {
		case 0:
			if (itemData.flag==0) {
				ll.setVisibility(View.GONE);
			}else {
				ll.setVisibility(View.VISIBLE);
				paytypeimg.setImageResource(R.drawable.icon_alipay);
			}
			
			break;
		case 1:
			if (itemData.flag==0) {
				ll.setVisibility(View.GONE);
			}else {
				ll.setVisibility(View.VISIBLE);
				paytypeimg.setImageResource(R.drawable.icon_miduomi);
			}
			break;
		default:
			break;
		}
		paynametv.setText(itemData.name);
		desctv.setText(itemData.desc);
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, PayType itemData) {
		
	}


}
