/*
 * Renders one order line in the return-goods screen. The image, name, total and quantity are
 * bound, and status picks the state label and whether the apply button shows. Tapping the apply
 * button opens ReturnGoodsConfirmActivity with the order id and order-item id as strings. Tapping
 * the rest of the row opens ProductDetailActivity with the goods id. Both listeners capture the
 * final item, so a click always acts on the item bound to that view most recently.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.activity.ReturnGoodsConfirmActivity;
import com.soltebex.eshop.entity.SubReturnGoods;

import java.util.List;

public class ReturnGoodsSubListAdapter extends SuperAdapter<SubReturnGoods> {
	
	private List<SubReturnGoods> list;
	private Context mContext;

	public ReturnGoodsSubListAdapter(Context context, List<SubReturnGoods> data,
			int layoutResId) {
		super(context, data, layoutResId);
		mContext = context;
		list = data;
	}
	
	@Override
	protected void setData(int position, View convertView,
			final SubReturnGoods item) {
		RelativeLayout returngoods_sub_rl = (RelativeLayout) getViewFromHolder(convertView, R.id.returngoods_sub_rl);
		ImageView goodsimg = (ImageView) getViewFromHolder(convertView, R.id.goods_img);
		TextView returngoods_apply_ll = (TextView) getViewFromHolder(convertView, R.id.returngoods_apply_ll);
		TextView orderstatetv = (TextView) getViewFromHolder(convertView, R.id.goods_orderstate);
		TextView nametv = (TextView) getViewFromHolder(convertView, R.id.goods_name);
		TextView counttv = (TextView) getViewFromHolder(convertView, R.id.goods_count);
		TextView pricetv = (TextView) getViewFromHolder(convertView, R.id.goods_price);
		Glide.with(mContext)
			.load("http://203.0.113.10/lbt-eshop-web/upload/" + item.mainimage)
			.centerCrop()
			.placeholder(R.drawable.pic_loading)
			.crossFade()
			.into(goodsimg);
		nametv.setText(item.goodsname);
		// Status 0 (after-sales can be requested) is the only case that shows the apply button.
		// Statuses 1 (submitted), 2 (in progress) and 3 (refunded) hide it with INVISIBLE, so the
		// row keeps its space. Any other value changes neither the label nor the visibility,
		// leaving whatever the view showed last.
		switch (item.status) {
		case 0:
			orderstatetv.setText("可申请售后");
			returngoods_apply_ll.setVisibility(View.VISIBLE);
			break;
		case 1:
			orderstatetv.setText("申请已提交");
			returngoods_apply_ll.setVisibility(View.INVISIBLE);
			break;
		case 2:
			orderstatetv.setText("售后申请中");
			returngoods_apply_ll.setVisibility(View.INVISIBLE);
			break;
		case 3:
			orderstatetv.setText("已退款");
			returngoods_apply_ll.setVisibility(View.INVISIBLE);
			break;
		}
		// total is shown after ￥ exactly as stored, and the count is prefixed with x, so a
		// buycount of 2 shows x2.
		pricetv.setText("￥"+item.total);
		counttv.setText("x"+String.valueOf(item.buycount));
		// The listener is attached whatever the status. An INVISIBLE view receives no taps, so
		// only rows where the button is shown can reach it.
		returngoods_apply_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReturnGoodsConfirmActivity.class);
				intent.putExtra("orderid",String.valueOf(item.orderid));
				intent.putExtra("orderitemid", String.valueOf(item.id));
				mContext.startActivity(intent);
			}
		});
		returngoods_sub_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra("goodsid", String.valueOf(item.goodsid));
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override
	protected void getMyDropDownView(int position, View convertView,
			SubReturnGoods item) {
		
	}

}
