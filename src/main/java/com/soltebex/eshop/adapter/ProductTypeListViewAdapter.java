/*
 * Renders second-level categories as list rows, each holding a MyGridView of its third-level
 * children. setData writes the category name, then builds a fresh ProductTypeAdapter over the
 * row's listThird and sets it on the grid. The adapter field only keeps the grid adapter built
 * most recently.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.ProductSecondType;
import com.soltebex.eshop.entity.ProductThirdType;
import com.soltebex.eshop.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeListViewAdapter extends SuperAdapter<ProductSecondType> {

	private ArrayList<ProductSecondType> list;
	private ProductTypeAdapter adapter;
	private Context context;
	
	public ProductTypeListViewAdapter(Context context, ArrayList<ProductSecondType> data,int layoutResId) {
		super(context, data, layoutResId);
		this.list  = data;
		this.context = context;
	}

	@Override
	protected void setData(int position, View convertView, ProductSecondType item) {
		TextView toptype_tv = (TextView) getViewFromHolder(convertView, R.id.toptype);
		MyGridView thirdtype_gridview = (MyGridView) getViewFromHolder(convertView, R.id.protype_third_type);
		toptype_tv.setText(item.name);
		List<ProductThirdType> thirdtypelist = list.get(position).listThird;//三级分类
		// A new adapter is made on every bind, so the grid shows this row's children and not those
		// of the category the view held before. Each grid cell is inflated from
		// fragment_pro_type_item.
		adapter = new ProductTypeAdapter(context, thirdtypelist, R.layout.fragment_pro_type_item);
		thirdtype_gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void getMyDropDownView(int position, View convertView, ProductSecondType item) {
		
	}

}
