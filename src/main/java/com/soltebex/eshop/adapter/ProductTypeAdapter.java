/*
 * Binds third-level product categories as grid cells, each showing the category name and icon.
 * Tapping the icon sets the searchflag and classflag preferences to 2, then opens
 * ProductFilterListActivity with the whole ProductThirdType as the "data" extra.
 * ProductTypeListViewAdapter builds one of these adapters for each second-level row's nested grid.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.ProductFilterListActivity;
import com.soltebex.eshop.entity.ProductThirdType;
import com.soltebex.eshop.utils.PreferencesUtils;

import java.util.List;

public class ProductTypeAdapter extends SuperAdapter<ProductThirdType> {

	private List<ProductThirdType> list;
	private Context context;
	
	public ProductTypeAdapter(Context context, List<ProductThirdType> data,int layoutResId) {
		super(context, data, layoutResId);
		this.list  = data;
		this.context = context;
	}

	@Override
	protected void setData(int position, View convertView, final ProductThirdType item) {
		ImageView typeicon = (ImageView) getViewFromHolder(convertView, R.id.typeicon);
		TextView typename = (TextView) getViewFromHolder(convertView, R.id.typename);
		// The guard checks the adapter's own list, not the item. With a null or empty list, the
		// cell's name, icon and click listener are all left untouched.
		if(list!=null && list.size()>0){
			typename.setText(item.name);
			Glide.with(context)
					.load("http://203.0.113.10/lbt-eshop-web/upload/" + item.path)
					.centerCrop()
					.placeholder(R.drawable.pic_loading)
					.crossFade()
					.into(typeicon);
			// The listener captures the final item, so each tap filters by the category bound to
			// this cell most recently.
			typeicon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProductFilterListActivity.class);
					intent.putExtra("data", item);
					// Both flags are written before startActivity, so they are already stored when
					// the filter screen starts.
					PreferencesUtils.putInt(context, "searchflag", 2);
					PreferencesUtils.putInt(context, "classflag", 2);
					context.startActivity(intent);
				}
			});
		}

	}

	@Override
	protected void getMyDropDownView(int position, View convertView, ProductThirdType item) {

	}

}
