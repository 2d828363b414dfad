/*
 * Shows a product's introduction as a column of images. Each ProductDetailIntro row holds one
 * MyImageView, and Glide loads the item's productimg into it from the upload path, with the
 * loading drawable as placeholder and a cross-fade.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.ProductDetailIntro;
import com.soltebex.eshop.view.MyImageView;

import java.util.List;

public class ProductDetailIntroListAdapter extends SuperAdapter<ProductDetailIntro> {

	private List<ProductDetailIntro> data;
	private Context cxt;
	
	public ProductDetailIntroListAdapter(Context context, List<ProductDetailIntro> data,int layoutResId) {
		super(context, data, layoutResId);
		cxt = context;
		this.data = data;
	}

	/**
	 * Only the image is bound, because the row carries no text of its own.
	 */
	@Override
	protected void setData(int position, View convertView, ProductDetailIntro item) {
		MyImageView introimg = (MyImageView) getViewFromHolder(convertView, R.id.prodetail_introimg);
		Glide.with(cxt)
		.load("http://203.0.113.10/lbt-eshop-web/upload/" + item.productimg)
		.placeholder(R.drawable.pic_loading).crossFade()
		.into(introimg);
	}
	
	@Override
	protected void getMyDropDownView(int position, View convertView, ProductDetailIntro item) {
		
	}

}
