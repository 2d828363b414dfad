/*
 * Fills a product list row from a Product. Glide loads the main image centre-cropped behind a
 * loading placeholder. Then the title, the formatted price, the review count and the total sales
 * go into their text views.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Product;
import com.soltebex.eshop.utils.CommonUtil;

import java.util.List;

public class ProductListAdapter extends SuperAdapter<Product> {

	private List<Product> data;
	private Context cxt;
	
	public ProductListAdapter(Context context, List<Product> data,int layoutResId) {
		super(context, data, layoutResId);
		cxt = context;
		this.data = data;
	}
	
	@Override
	protected void setData(int position, View convertView, Product item) {
		ImageView pro_img = (ImageView) getViewFromHolder(convertView, R.id.product_img);
		TextView pro_title = (TextView) getViewFromHolder(convertView, R.id.product_title);
		TextView pro_price = (TextView) getViewFromHolder(convertView, R.id.product_price);
		TextView pro_sales = (TextView) getViewFromHolder(convertView, R.id.product_sales);
		TextView pro_evaluation_middle = (TextView) getViewFromHolder(convertView, R.id.product_evaluation_middle);
		
		Glide.with(cxt)
				.load("http://203.0.113.10/lbt-eshop-web/upload/" + item.mainimage)
				.centerCrop()
				.placeholder(R.drawable.pic_loading)
				.crossFade()
				.into(pro_img);
		pro_title.setText(item.goodsname);
		// price arrives as a string and is parsed to a double before CommonUtil.formatincometext
		// formats it. A price that is not numeric makes parseDouble throw NumberFormatException,
		// and so does a null price, since parseDouble rejects null.
		pro_price.setText("￥"+CommonUtil.formatincometext(Double.parseDouble(item.price)));
		pro_evaluation_middle.setText(item.judgeNum);
		// Sales read as "已售N笔", so a goodstotalsales of 30 shows 已售30笔.
		pro_sales.setText("已售"+item.goodstotalsales+"笔");

	}
	
	@Override
	protected void getMyDropDownView(int position, View convertView, Product item) {
		
	}

}
