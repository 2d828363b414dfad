/*
 * Base adapter for list views. Each row is inflated once from layoutRes and then recycled, and
 * getView hands every row and its item to the subclass's setData. While binding, setData can call
 * getViewFromHolder, which caches each child lookup on the row, so later binds of a recycled row
 * skip findViewById.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：每行用 layoutRes 布局，子类在 setData 中填充；列表按引用保存，
 * 调用者改动列表后 notifyDataSetChanged 即可。
 */
public abstract class SuperAdapter<T> extends BaseAdapter {

	private Context context;
	/**
	 * A null list counts as zero rows in getCount.
	 */
	private List<T> list;
	private int layoutRes;

	public SuperAdapter(Context context, List<T> list, int layoutRes) {
		this.context = context;
		this.list = list;
		this.layoutRes = layoutRes;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// params without adding it; the list view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		}
		// setData runs on every bind, whether the row is new or recycled, so it must set every
		// view it uses, not only the ones that changed.
		setData(position, convertView, getItem(position));
		return convertView;
	}

	/** 取行内的 View，找过的 View 缓存在行的 tag(SparseArray)里 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getViewFromHolder(View convertView, int id) {
		// The row's tag is used for this cache, so anything else stored as the row's tag would
		// make this cast fail.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View view = holder.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			// A missing id is cached as null, so the next call searches the row again.
			holder.put(id, view);
		}
		return (V) view;
	}

	protected abstract void setData(int pos, View convertView, T itemData);

	protected abstract void getMyDropDownView(int pos, View convertView, T itemData);
}
