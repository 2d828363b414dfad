/*
 * Lists orders whose goods can be returned. Each row shows the order code and a nested MyListView
 * whose ReturnGoodsSubListAdapter renders that order's individual goods.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.ReturnGoods;
import com.soltebex.eshop.view.MyListView;

import java.util.List;

public class ReturnGoodsListAdapter extends SuperAdapter<ReturnGoods> {

	private List<ReturnGoods> list;
	private ReturnGoodsSubListAdapter adapter;
	private Context mContext;
	
	
	public ReturnGoodsListAdapter(Context context, List<ReturnGoods> data,int layoutResId) {
		super(context, data, layoutResId);
		this.list  = data;
		mContext = context;
	}

	
	@Override
	protected void setData(int position, View convertView, ReturnGoods item) {
		MyListView goods_sublistview = (MyListView) getViewFromHolder(convertView, R.id.goods_sublistview);
		TextView ordernumbertv = (TextView) getViewFromHolder(convertView, R.id.goods_ordernumber);
		// The label "订单编号：" is prefixed to the order code.
		ordernumbertv.setText("订单编号："+item.ordercode);
		// A fresh sub-adapter on each bind keeps a reused row from showing another order's goods.
		// The adapter field holds only the last one built.
		adapter = new ReturnGoodsSubListAdapter(mContext, list.get(position).items, R.layout.activity_listview_returngoods_subitem);
		goods_sublistview.setAdapter(adapter);
	}

	@Override
	protected void getMyDropDownView(int position, View convertView, ReturnGoods item) {

	}

}
