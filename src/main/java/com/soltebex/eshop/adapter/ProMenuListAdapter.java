/*
 * Binds one ZhuanTiDetail to a product-menu row. setData looks up the row's image and three text
 * views through the superclass holder. Glide loads the item's main image from the server's upload
 * path into the image, and the name, sold count and price are written to the text views. Context
 * is kept for Glide, and the list field only stores the constructor's data.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.ZhuanTiDetail;

import java.util.List;

public class ProMenuListAdapter extends SuperAdapter<ZhuanTiDetail> {

	private List<ZhuanTiDetail> list;
	private Context context;

	public ProMenuListAdapter(Context context, List<ZhuanTiDetail> data,int layoutResId) {
		super(context, data, layoutResId);
		this.context = context;
		this.list  = data;
	}

	@Override
	protected void setData(int position, View convertView, ZhuanTiDetail item) {
		ImageView pro_menu_img = (ImageView) getViewFromHolder(convertView, R.id.pro_menu_img);
		TextView pro_menu_name = (TextView) getViewFromHolder(convertView,R.id.pro_menu_name);
		TextView pro_menu_salecount = (TextView) getViewFromHolder(convertView,R.id.pro_menu_salecount);
		TextView pro_menu_saleprice = (TextView) getViewFromHolder(convertView,R.id.pro_menu_saleprice);

		Glide.with(context)
				.load("http://203.0.113.10/lbt-eshop-web/upload/" + item.mainimage)
				.centerCrop()
				.placeholder(R.drawable.pic_loading)
				.crossFade()
				.into(pro_menu_img);
		pro_menu_name.setText(item.goodsshowname);
		// The sold count is wrapped as "已售N件", so a saledcount of 12 shows 已售12件. The price gets a
		// ￥ prefix and is shown exactly as stored, with no number formatting.
		pro_menu_salecount.setText("已售"+item.saledcount+"件");
		pro_menu_saleprice.setText("￥"+item.price);
	}

	@Override
	protected void getMyDropDownView(int position, View convertView, ZhuanTiDetail item) {

	}

}
