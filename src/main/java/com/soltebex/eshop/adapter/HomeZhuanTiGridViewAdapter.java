/*
 * Binds special-topic entries into grid cells and makes each picture open the topic list screen.
 * The cell shows the image from the upload path along with the description, label and name. A tap
 * passes the topic's id, color code, image path and name to ZhuanTiListActivity as intent extras.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.ZhuanTiListActivity;
import com.soltebex.eshop.entity.ZhuanTi;

import java.util.List;

public class HomeZhuanTiGridViewAdapter extends SuperAdapter<ZhuanTi> {
	private Context cxt;
	private List<ZhuanTi> list;
	public HomeZhuanTiGridViewAdapter(Context context, List<ZhuanTi> data, int layoutRes) {
		super(context, data, layoutRes);
		list=data;
		cxt = context;
	}
	
	@Override
	protected void setData(int pos, View convertView,final ZhuanTi itemData) {
		ImageView zhuanti_img = getViewFromHolder(convertView, R.id.zhuanti_img);
		TextView zhuanti_desctv = getViewFromHolder(convertView, R.id.zhuanti_desc);
		TextView zhuati_signtv = getViewFromHolder(convertView, R.id.zhuati_sign);
		TextView zhuanti_nametv = getViewFromHolder(convertView, R.id.zhuanti_name);
		Glide.with(cxt)
			.load("http://203.0.113.10/eshop-web/upload/"+itemData.specialurl).centerCrop()
		    .placeholder(R.drawable.pic_loading)
		    .crossFade()
		    .into(zhuanti_img);
		zhuanti_desctv.setText(itemData.bewrite);
		zhuati_signtv.setText(itemData.speciallabel);
		zhuanti_nametv.setText(itemData.specialname);
		// Alpha runs from 0 to 255, so 125 leaves the description background about half
		// transparent over the image.
		zhuanti_desctv.getBackground().setAlpha(125);
		// The listener is replaced each time the cell is bound, so a reused cell opens the topic
		// it currently shows; itemData is final so that the inner class can capture it.
		zhuanti_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(cxt,ZhuanTiListActivity.class);
				intent.putExtra("specialid", itemData.id);
				intent.putExtra("colorcode", itemData.colorcode);
				intent.putExtra("specialurl", itemData.specialurl);
				intent.putExtra("specialname", itemData.specialname);
				cxt.startActivity(intent);
			}
		});
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, ZhuanTi itemData) {
		
	}
}
