/*
 * Binds each Order to a row with the order number, item count, paid total, a status label, and up
 * to three action buttons. The text, colour and visibility of those buttons depend on the numeric
 * orderstate. Inside each row a nested MyListView lists the order's goods through a new
 * GoodsListAdapter, and tapping any goods item opens OrderDetailActivity with the order's orderid.
 * Taps on the left, middle and right buttons are passed to host listeners with the order and
 * position. The constructor's data list is also kept, so goods can be read by position.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.OrderDetailActivity;
import com.soltebex.eshop.entity.Goods;
import com.soltebex.eshop.entity.Order;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.view.MyListView;

import java.util.List;

public class AllOrderListViewAdapter extends SuperAdapter<Order> {
	/**
	 * Holds only the most recently created goods adapter; setData replaces it on every bind, so it
	 * does not belong to any one row.
	 */
	private GoodsListAdapter adapter;
	private OnLeftClickListener onLeftClickListener;
	private OnRightClickListener onRightClickListener;
	private OnMiddleClickListener onMiddleClickListener;

	/**
	 * Same list handed to SuperAdapter; setData reads list.get(pos).items from it.
	 */
	private List<Order> list;
	/**
	 * Needed in setData to read colours, build the nested goods adapter and start
	 * OrderDetailActivity.
	 */
	private Context context;

	public void setOnMiddleClickListener(
			OnMiddleClickListener onMiddleClickListener) {
		this.onMiddleClickListener = onMiddleClickListener;
	}

	public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
		this.onLeftClickListener = onLeftClickListener;
	}

	public void setOnRightClickListener(
			OnRightClickListener onRightClickListener) {
		this.onRightClickListener = onRightClickListener;
	}

	public AllOrderListViewAdapter(Context context, List<Order> data,
			int layoutRes) {
		super(context, data, layoutRes);
		this.list = data;
		this.context = context;
	}

	@Override
	protected void setData(final int pos, View convertView, final Order itemData) {

		TextView order_number_tv = getViewFromHolder(convertView,
				R.id.order_number);
		TextView order_state_tv = getViewFromHolder(convertView,
				R.id.order_state);
		TextView order_totalcount_tv = getViewFromHolder(convertView,
				R.id.order_totalcount);
		TextView eachorder_price_tv = getViewFromHolder(convertView,
				R.id.eachorder_price);
		MyListView suborder_listview = getViewFromHolder(convertView,
				R.id.fragment_order_sublistview);// 嵌套listview底上层
		TextView order_left_btn_tv = getViewFromHolder(convertView,
				R.id.order_left_btn);
		TextView order_right_btn_tv = getViewFromHolder(convertView,
				R.id.order_right_btn);
		TextView order_middle_btn_tv = getViewFromHolder(convertView,
				R.id.order_middle_btn);
		LinearLayout btn_ll = getViewFromHolder(convertView, R.id.btn_ll);

		order_number_tv.setText("订单号：" + itemData.ordercode);

		// Followed on screen by eachorder_price_tv; for example, buycount 3 gives 共3件商品   实付：.
		order_totalcount_tv.setText("共" + itemData.buycount + "件商品   实付：");

		eachorder_price_tv.setText("￥"
				+ CommonUtil.formatincometext(itemData.total));

		// 0 已取消 1 代付款 2 待收货 3物流配送 4 交易成功 5 交易关闭

		switch (Integer.parseInt(itemData.orderstate)) {

		// orderstate must parse as an integer, or parseInt throws NumberFormatException. Values
		// without a case (above 5) change nothing, so a recycled row keeps the labels and
		// visibility it had before.
		case 0:
			order_state_tv.setText("已取消");
			// Cancelled orders hide the whole button bar, so the individual buttons are left as
			// they were.
			btn_ll.setVisibility(View.GONE);
			break;

		case 1:
			order_state_tv.setText("等待买家付款");

			btn_ll.setVisibility(View.VISIBLE);
			order_left_btn_tv.setText("取消订单");
			order_right_btn_tv.setText("立即付款");
			// Rows are recycled, so each state restyles the buttons it shows; here the right
			// button gets the pay background and white text.
			order_right_btn_tv.setBackgroundResource(R.drawable.order_pay_shape);
			order_right_btn_tv.setTextColor(context.getResources().getColor(
					R.color.white));
			order_middle_btn_tv.setVisibility(View.INVISIBLE);
			order_left_btn_tv.setVisibility(View.VISIBLE);
			break;

		case 2:
			order_state_tv.setText("等待买家收货");

			btn_ll.setVisibility(View.VISIBLE);
			order_left_btn_tv.setText("查看物流");
			order_right_btn_tv.setText("确认收货");
			order_right_btn_tv.setBackgroundResource(R.drawable.order_pay_shape);
			order_right_btn_tv.setTextColor(context.getResources().getColor(
					R.color.white));
			order_middle_btn_tv.setVisibility(View.INVISIBLE);
			order_left_btn_tv.setVisibility(View.VISIBLE);
			break;

		// State 3 renders exactly as state 2.
		case 3:
			order_state_tv.setText("等待买家收货");
			btn_ll.setVisibility(View.VISIBLE);
			order_left_btn_tv.setText("查看物流");
			order_right_btn_tv.setText("确认收货");
			order_right_btn_tv.setBackgroundResource(R.drawable.order_pay_shape);
			order_right_btn_tv.setTextColor(context.getResources().getColor(
					R.color.white));
			order_middle_btn_tv.setVisibility(View.INVISIBLE);
			order_left_btn_tv.setVisibility(View.VISIBLE);
			break;

		case 4:
			order_state_tv.setText("交易完成");

			btn_ll.setVisibility(View.VISIBLE);
			// Completed orders turn the right button into a delete action with grey text and the
			// order_cancel_shape background. This replaces any pay style a recycled row still has.
			order_right_btn_tv.setTextColor(Color.parseColor("#5a5a5a"));
			order_right_btn_tv.setBackgroundResource(R.drawable.order_cancel_shape);
			order_left_btn_tv.setVisibility(View.VISIBLE);
			order_right_btn_tv.setVisibility(View.VISIBLE);
			order_left_btn_tv.setText("查看物流");
			order_right_btn_tv.setText("删除订单");
			order_middle_btn_tv.setText("立即评价");
			// Only the first goods item's judgestatus decides the review button: "0" shows it and
			// anything else hides it. An empty items list makes get(0) throw, and a null
			// judgestatus makes equals throw.
			if (itemData.items.get(0).judgestatus.equals("0")) {
				order_middle_btn_tv.setVisibility(View.VISIBLE);
			}else {
				order_middle_btn_tv.setVisibility(View.INVISIBLE);
			}
			break;

		case 5:
			order_state_tv.setText("交易关闭");

			btn_ll.setVisibility(View.VISIBLE);
			// Closed orders keep only the right delete button. The left and middle buttons become
			// INVISIBLE, which keeps their space in btn_ll.
			order_right_btn_tv.setText("删除订单");
			order_right_btn_tv.setTextColor(Color.parseColor("#5a5a5a"));
			order_middle_btn_tv.setVisibility(View.INVISIBLE);
			order_left_btn_tv.setVisibility(View.INVISIBLE);
			order_right_btn_tv
					.setBackgroundResource(R.drawable.order_cancel_shape);
			break;
		}

		// Reads the goods through the stored list at pos, which matches itemData as long as that
		// list holds the adapter's items in order.
		List<Goods> goodslist = list.get(pos).items;

		// A fresh goods adapter is built on every bind, so the nested list shows this row's order
		// even when the row view is recycled.
		adapter = new GoodsListAdapter(context, goodslist,
				R.layout.fragment_order_sublistview_item);

		// Any goods item opens the detail page of the whole order, passing orderid under the key
		// "orderid".
		adapter.setOnItemClickListener(new GoodsListAdapter.OnItemClickListener() {

			@Override
			public void onClickListener() {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("orderid", itemData.orderid);
				context.startActivity(intent);
			}
		});

		suborder_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// 按钮监听
		order_left_btn_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so one set after binding still
				// receives it; while it is null the click is dropped.
				if (onLeftClickListener != null) {
					onLeftClickListener.onLeftClickListener(itemData, pos);
				}

			}
		});

		// Re-set on each bind so the callback carries this row's order and position, not those of
		// the item the recycled view showed before.
		order_right_btn_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onRightClickListener != null) {
					onRightClickListener.onRightClickListener(itemData, pos);
				}
			}
		});

		order_middle_btn_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onMiddleClickListener != null) {
					onMiddleClickListener.onMiddleClickListener(itemData, pos);
				}
			}
		});

	}

	@Override
	protected void getMyDropDownView(int position, View convertView,
			Order itemData) {

	}

	/*
	 * 点击左右键事件监听
	 */
	public interface OnLeftClickListener {
		/**
		 * Left button: cancel the order in state 1, view logistics in states 2 to 4.
		 */
		void onLeftClickListener(Order order, int position);
	}

	public interface OnRightClickListener {
		/**
		 * Right button: pay in state 1, confirm receipt in states 2 and 3, delete in states 4 and
		 * 5.
		 */
		void onRightClickListener(Order order, int position);
	}
	public interface OnMiddleClickListener {
		/**
		 * Middle button: visible only for completed orders whose first goods item has judgestatus
		 * "0".
		 */
		void onMiddleClickListener(Order order, int position);
	}

}
