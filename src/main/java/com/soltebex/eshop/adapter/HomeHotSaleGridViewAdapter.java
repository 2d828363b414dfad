/*
 * Binds each hot-sale item into a grid cell: it loads the item's picture from the server upload
 * path, fills the label and display-name text, and marks the first two positions with a rank. The
 * row view and its child lookups come from the SuperAdapter base through getViewFromHolder.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.HotSale;

import java.util.List;

public class HomeHotSaleGridViewAdapter extends SuperAdapter<HotSale> {
	private Context cxt;
	public HomeHotSaleGridViewAdapter(Context context, List<HotSale> data, int layoutRes) {
		super(context, data, layoutRes);
		cxt = context;
	}
	
	@Override
	protected void setData(int pos, View convertView,final HotSale itemData) {
		ImageView hot_img = getViewFromHolder(convertView, R.id.hot_img);
		TextView hot_nametv = getViewFromHolder(convertView, R.id.hot_name);
		TextView hot_desctv = getViewFromHolder(convertView, R.id.hot_desc);
		TextView hot_logotv = getViewFromHolder(convertView, R.id.hot_logo);
		// The image URL is the upload base path plus picUrl; centerCrop fills the cell, and
		// pic_loading shows until the image arrives.
		Glide.with(cxt)
			.load("http://203.0.113.10/eshop-web/upload/"+itemData.picUrl).centerCrop()
		    .placeholder(R.drawable.pic_loading)
		    .crossFade()
		    .into(hot_img);
		hot_nametv.setText(itemData.goodslabel);
		hot_desctv.setText(itemData.goodsshowname);
		// Only positions 0 and 1 get a rank label; other positions clear it, as a reused cell may
		// still hold one.
		switch (pos) {
		case 0:
			hot_logotv.setText("No.1");
			break;
		case 1:
			hot_logotv.setText("No.2");
			break;
		default:
			hot_logotv.setText("");
			break;
		}
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, HotSale itemData) {
		
	}

}
