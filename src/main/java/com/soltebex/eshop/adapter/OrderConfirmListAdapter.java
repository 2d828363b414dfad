/*
 * Lists the goods on the order confirmation screen: picture, name, chosen attribute values,
 * formatted market price and quantity. A tap on the picture hands the row position to the
 * OnImgClickListener registered through setOnImgClickListener.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.OrderConfirmGoods;
import com.soltebex.eshop.utils.CommonUtil;

import java.util.List;

public class OrderConfirmListAdapter extends SuperAdapter<OrderConfirmGoods> {

	private OnImgClickListener onImgClickListener;
	private Context context;
	public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
		this.onImgClickListener = onImgClickListener;
	}

	public OrderConfirmListAdapter(Context context, List<OrderConfirmGoods> data, int layoutRes) {
		super(context, data, layoutRes);
		this.context=context;
	}
	
	@Override
	protected void setData(final int pos, View convertView, final OrderConfirmGoods itemData) {
		ImageView order_imgiv = getViewFromHolder(convertView, R.id.order_img);
		TextView order_titletv = getViewFromHolder(convertView, R.id.order_title);
		TextView order_counttv = getViewFromHolder(convertView, R.id.order_count);
		TextView order_valuenamestv = getViewFromHolder(convertView, R.id.order_valuenames);
		TextView pro_originalpricetv = getViewFromHolder(convertView, R.id.order_originalprice);
		Glide.with(context)
			.load("http://203.0.113.10/eshop-web/upload/"+itemData.mainimage).centerCrop()
		    .placeholder(R.drawable.pic_loading)
		    .crossFade()
		    .into(order_imgiv);
		order_titletv.setText(itemData.goodsname);
		order_valuenamestv.setText(itemData.attrvaluenames);
		// The market price goes through CommonUtil.formatincometext before the yuan sign is put in
		// front of it.
		pro_originalpricetv.setText("￥"+ CommonUtil.formatincometext(itemData.marketprice));
		// Appending "" turns the count into a String; passing the int straight to setText would
		// make Android treat it as a string resource id.
		order_counttv.setText(itemData.buycount+"");
		order_imgiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each bind installs a new listener carrying this row's final pos, so recycled
				// views report the position they currently show.
				onImgClickListener.onImgClick(pos);
			}
		});
		
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, OrderConfirmGoods itemData) {
		
	}
	
	public interface OnImgClickListener {
        void onImgClick(int position);	
    }

}
