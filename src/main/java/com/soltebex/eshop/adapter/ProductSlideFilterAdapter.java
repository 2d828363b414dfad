/*
 * Builds group and child rows for an ExpandableListView from parallel lists, where child.get(i)
 * holds the children of group.get(i). Rows are inflated once and reused through convertView. Every
 * bind re-reads the selection state, so a refresh redraws highlights after the caller changes the
 * lists or preferences.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.ProductChild;
import com.soltebex.eshop.entity.ProductGroup;
import com.soltebex.eshop.utils.PreferencesUtils;

import java.util.List;

/**
 * 商品侧滑筛选的分类：组为 ProductGroup(selectflag 为 1 的组标红)，子项为 ProductChild，
 * 位置等于 "selectsendposition" 的子项标为已选。两个列表按引用保存。
 */
public class ProductSlideFilterAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<ProductGroup> group;
	private List<List<ProductChild>> child;

	public ProductSlideFilterAdapter(Context context, List<ProductGroup> group, List<List<ProductChild>> child) {
		this.context = context;
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null inner list counts as no children, but the outer list still needs an entry at
		// every group position.
		List<ProductChild> children = child.get(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public ProductGroup getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public ProductChild getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions, so they change when the lists are reordered, which is why
	 * hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_slide_filter_group, parent, false);
		}
		ProductGroup item = getGroup(groupPosition);
		TextView name = (TextView) convertView.findViewById(R.id.slide_group_name);
		TextView state = (TextView) convertView.findViewById(R.id.slide_group_state);
		name.setText(item.name);
		// A null selectflag counts as unselected, and the null test comes first so that a null
		// value is never unboxed.
		boolean selected = item.selectflag != null && item.selectflag == 1;
		name.setTextColor(context.getResources().getColor(selected ? R.color.cart_bt_color : R.color.black));
		// The label names what a tap would do: 收起 when the group is expanded and 展开 when it is
		// collapsed.
		state.setText(isExpanded ? "收起" : "展开");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_slide_filter_child, parent, false);
		}
		ProductChild item = getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.slide_child_name);
		TextView check = (TextView) convertView.findViewById(R.id.slide_child_check);
		name.setText(item.name);
		// Only the child position is compared, not the group, so the same index is highlighted in
		// every expanded group.
		boolean selected = PreferencesUtils.getInt(context, "selectsendposition") == childPosition;
		name.setTextColor(context.getResources().getColor(selected ? R.color.cart_bt_color : R.color.black));
		// Visibility is set in both directions because a reused row may still carry a previous
		// child's check mark.
		check.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is selectable, so the list delivers child clicks for all of them.
		return true;
	}
}
