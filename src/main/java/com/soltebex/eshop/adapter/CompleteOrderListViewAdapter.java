/*
 * Fills each completed-order row with the order code, item count, total paid and its goods, then
 * picks the state label and button look from the numeric order state. The goods go into a nested
 * list backed by a fresh GoodsListAdapter, whose row taps open OrderDetailActivity for that order.
 * Taps on the left, middle and right buttons go to whichever listeners the owner set through the
 * three setters. Each listener gets the bound order and its position.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.OrderDetailActivity;
import com.soltebex.eshop.entity.Goods;
import com.soltebex.eshop.entity.Order;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.view.MyListView;

import java.util.List;

public class CompleteOrderListViewAdapter extends SuperAdapter<Order> {
	private List<Order> list;
	private Context context;
	/**
	 * Replaced on every setData call, so it only ever holds the goods adapter of the most recently
	 * bound row.
	 */
	private GoodsListAdapter adapter;

	/**
	 * Each of the three may stay null; the click handlers in setData then do nothing.
	 */
	private OnLeftClickListener onLeftClickListener;
	private OnMiddleClickListener onMiddleClickListener;
	private OnRightClickListener onRightClickListener;

	/*
	 * 定义接口
	 */
	public interface OnLeftClickListener {
		public void onLeftClickListener(Order order,int position);
	}
	public interface OnMiddleClickListener {
		public void onMiddleClickListener(Order order,int position);
	}
	public interface OnRightClickListener {
		public void onRightClickListener(Order order,int position);
	}
	/*
	 * 按钮接口方法，便于回调
	 */
	public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
		this.onLeftClickListener = onLeftClickListener;
	}

	public void setOnMiddleClickListener(OnMiddleClickListener onMiddleClickListener) {
		this.onMiddleClickListener = onMiddleClickListener;
	}

	public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
		this.onRightClickListener = onRightClickListener;
	}

	public CompleteOrderListViewAdapter(Context context, List<Order> data, int layoutRes) {
		super(context, data, layoutRes);
		this.list = data;
		this.context = context;
	}

	@Override
	protected void setData(final int pos, View convertView, final Order itemData) {
		final TextView order_number_tv = getViewFromHolder(convertView, R.id.order_number);
		final TextView order_state_tv = getViewFromHolder(convertView, R.id.order_state);
		final TextView order_totalcount_tv = getViewFromHolder(convertView, R.id.order_totalcount);
		final TextView eachorder_price_tv = getViewFromHolder(convertView, R.id.eachorder_price);
		final MyListView suborder_listview = getViewFromHolder(convertView, R.id.fragment_order_sublistview);
		final TextView order_left_btn_tv = getViewFromHolder(convertView, R.id.order_left_btn);
		final TextView order_middle_btn_tv = getViewFromHolder(convertView, R.id.order_middle_btn);
		final TextView order_right_btn_tv = getViewFromHolder(convertView, R.id.order_right_btn);

		order_number_tv.setText("订单号："+itemData.ordercode);
		order_totalcount_tv.setText("共"+itemData.buycount+"件商品   实付：");
		eachorder_price_tv.setText("￥"+ CommonUtil.formatincometext(itemData.total));

		// orderstate must be a decimal integer string, or parseInt throws and the row is left
		// unbound. States other than 4 and 5 change none of the label or button views here.
		switch(Integer.parseInt(itemData.orderstate)) {
			case 4:
			    order_state_tv.setText("交易完成");
				order_middle_btn_tv.setVisibility(View.VISIBLE);
				order_right_btn_tv.setBackgroundColor(Color.parseColor("#E6E6E6"));
				break;
			case 5:
				order_state_tv.setText("交易关闭");
				// Views are recycled, so state 4 shows the middle button and the layout's background
				// again. The left button is set again below.
				order_left_btn_tv.setVisibility(View.INVISIBLE);
				order_middle_btn_tv.setVisibility(View.INVISIBLE);
				order_right_btn_tv.setBackgroundResource(R.drawable.order_cancel_shape);
				break;

			default:
				break;
		}

		// Runs after the switch, so judgestatus overrides the state. A state 5 order with
		// judgestatus 0 still shows its left button, and any other judgestatus hides it even for
		// state 4.
		if(itemData.judgestatus == 0) {
			order_left_btn_tv.setVisibility(View.VISIBLE);
		} else {
			order_left_btn_tv.setVisibility(View.INVISIBLE);
		}

		// Takes the goods from the constructor's list at pos, so that list must still hold this
		// row's order at the same index.
		final List<Goods> goodslist = list.get(pos).items;
		adapter = new GoodsListAdapter(context, goodslist, R.layout.fragment_order_sublistview_item);
		// The goods callback carries no position, so the anonymous class captures itemData to know
		// which order to open; the id travels under the extra key orderid.
		adapter.setOnItemClickListener(new GoodsListAdapter.OnItemClickListener() {

			@Override
			public void onClickListener() {
				Intent intent = new Intent(context,OrderDetailActivity.class);
				intent.putExtra("orderid", itemData.orderid);
				context.startActivity(intent);
			}
		});
		suborder_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Listeners are read when the button is tapped, not when the row is bound, so a listener
		// set after the rows are drawn still receives taps; pos and itemData are those of this
		// bind.
		order_left_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onLeftClickListener != null) {
					onLeftClickListener.onLeftClickListener(itemData,pos);
				}
			}
		});

		order_middle_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onMiddleClickListener != null) {
					onMiddleClickListener.onMiddleClickListener(itemData,pos);
				}
			}
		});

		order_right_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onRightClickListener != null) {
					onRightClickListener.onRightClickListener(itemData,pos);
				}
			}
		});
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, Order itemData) {

	}

}
