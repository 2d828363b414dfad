/*
 * Renders each ProductComplex as a row of a pop-up list, where flag marks the chosen option. A
 * non-zero flag shows the row's marker image and tints the title with the cart colour. Flag 0
 * hides the marker and uses black.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.ProductComplex;

import java.util.List;

public class ProductComplexPopUpListAdapter extends SuperAdapter<ProductComplex> {

	private List<ProductComplex> data;
	private Context cxt;
	
	public ProductComplexPopUpListAdapter(Context context, List<ProductComplex> data,int layoutResId) {
		super(context, data, layoutResId);
		cxt = context;
		this.data = data;
	}

	@Override
	protected void setData(int position, View convertView, ProductComplex item) {
		TextView title = (TextView) getViewFromHolder(convertView, R.id.pro_current_name);
		ImageView img = (ImageView) getViewFromHolder(convertView, R.id.pro_current_img);
		title.setText(item.complexName);
		// Both branches set the visibility and the colour, so a row view bound earlier to the
		// other state never keeps its marker or tint.
		if(item.flag == 0){
			img.setVisibility(View.GONE);
			title.setTextColor(cxt.getResources().getColor(R.color.black));
		}else{
			img.setVisibility(View.VISIBLE);
			title.setTextColor(cxt.getResources().getColor(R.color.cart_bt_color));
		}
		
	}
	
	@Override
	protected void getMyDropDownView(int position, View convertView, ProductComplex item) {
		
	}

}
