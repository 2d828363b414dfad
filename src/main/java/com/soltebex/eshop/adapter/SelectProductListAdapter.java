/*
 * Lists a product's properties, each row showing the property name and a grid of its values. Every
 * bind builds a new SelectSubProductListAdapter over that property's propValueList and sets it on
 * the row's grid. A row's highlighted choice is held in that sub-adapter, so it starts again with
 * none whenever the row is rebound.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.PropertyValues;
import com.soltebex.eshop.entity.SubPropertyValues;
import com.soltebex.eshop.view.MyGridView;

import java.util.List;

/**
 * 选属性框适配器
 */
public class SelectProductListAdapter extends SuperAdapter<PropertyValues> {
	private List<PropertyValues> list;
	private Context cxt;
	/**
	 * Only the adapter made by the latest bind is kept here.
	 */
	private SelectSubProductListAdapter adapter;
	public SelectProductListAdapter(Context context,List<PropertyValues> data, int layoutRes) {
		super(context, data, layoutRes);
		this.cxt = context;
		this.list = data;
	}

	@Override
	protected void setData(final int pos, View convertView,final PropertyValues itemData) {
		TextView nametv = (TextView) getViewFromHolder(convertView,R.id.product_property_name);
		MyGridView subtype_gridview=(MyGridView) getViewFromHolder(convertView, R.id.selectpro_subtype);
		nametv.setText(itemData.name);
		List<SubPropertyValues> subselectprolist = list.get(pos).propValueList;
		adapter =new SelectSubProductListAdapter(cxt, subselectprolist, R.layout.activity_selectpro_subtype_item);
		subtype_gridview.setAdapter(adapter);
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView,
			PropertyValues itemData) {
		
	}

}
