/*
 * Draws a delivery-tracking timeline, with one row per tracking entry showing its text and time.
 * The row position picks the timeline icon, padding and text colour: the first row is highlighted
 * in green, the last row gets the end piece, and the rows between use the middle piece.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Logitics;

import java.util.List;

public class LogiticsListAdapter extends SuperAdapter<Logitics> {

	private List<Logitics> list;
	private Context mContext;
	public LogiticsListAdapter(Context context, List<Logitics> data, int layoutRes) {
		super(context, data, layoutRes);
		list=data;
		mContext=context;
	}
	
	
	@Override
	protected void setData(final int pos, View convertView, Logitics itemData) {
		ImageView img = getViewFromHolder(convertView, R.id.logitics_img);
		TextView linetv = getViewFromHolder(convertView, R.id.logitics_currentline);
		TextView timetv = getViewFromHolder(convertView, R.id.logitics_createtime);
		// The first-row test runs before the last-row test, so a one-entry list gets the
		// highlighted first style. With three entries, row 0 is green, row 2 gets the end icon and
		// row 1 the middle one.
		if (pos==0) {
			img.setImageResource(R.drawable.logiticsone);
			img.setPadding(9, 30, 0, 0);
			linetv.setTextColor(Color.parseColor("#51e362"));
			timetv.setTextColor(Color.parseColor("#51e362"));
		}else if (pos==list.size()-1) {
			img.setImageResource(R.drawable.logiticsthree);
			img.setPadding(10, 0, 0, 20);
			linetv.setTextColor(Color.parseColor("#787878"));
			timetv.setTextColor(Color.parseColor("#787878"));
		}else {
			img.setImageResource(R.drawable.logiticstwo);
			img.setPadding(10, 0, 0, 0);
			linetv.setTextColor(Color.parseColor("#787878"));
			timetv.setTextColor(Color.parseColor("#787878"));
		}
		linetv.setText(itemData.context);
		timetv.setText(itemData.ftime);
	}
	
	@Override
	protected void getMyDropDownView(int pos, View convertView, Logitics itemData) {
		
	}

}
