/*
 * Shows each search-history entry's name in a list row through SuperAdapter, which supplies the
 * row view lookup used by setData; drop-down rows get nothing bound.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.SearchHistory;

import java.util.List;

/**
 * 搜索历史
 *
 */
public class SearchHistoryAdapter extends SuperAdapter<SearchHistory> {

	private Context mContext;
	private List<SearchHistory> list;
	public SearchHistoryAdapter(Context context, List<SearchHistory> data,
			int layoutRes) {
		super(context, data, layoutRes);
		this.list = data;
		this.mContext = context;
	}
	@Override
	protected void setData(int pos, View convertView, SearchHistory itemData) {
		TextView search_name = (TextView) getViewFromHolder(convertView, R.id.search_name);
		search_name.setText(itemData.name);
	}
	@Override
	protected void getMyDropDownView(int pos, View convertView,
			SearchHistory itemData) {
	}

}
