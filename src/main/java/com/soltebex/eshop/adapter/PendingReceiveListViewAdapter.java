/*
 * Fills one list row per order that is awaiting receipt: the order code, the item count, the paid
 * total formatted by CommonUtil, a fixed status text, and a nested list of the order's goods.
 * Tapping any of those goods opens OrderDetailActivity with the order id. The left and right
 * buttons pass the bound order and its position to listeners set through the two setters. Those
 * listeners are read only at click time, so they can be set before or after rows are bound.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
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

/**
 * @Description: 待收货的适配器
 */
public class PendingReceiveListViewAdapter extends SuperAdapter<Order> {

	/**
	 * When this is null, the left button's click does nothing; the right button's listener below
	 * works the same way.
	 */
	private OnLeftClickListener onLeftClickListener;
	private OnRightClickListener onRightClickListener;
	public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
		this.onLeftClickListener = onLeftClickListener;
	}

	public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
		this.onRightClickListener = onRightClickListener;
	}

	public interface OnLeftClickListener {
		void onLeftClickListener(Order order, int position);
	}

	public interface OnRightClickListener {
		void onRightClickListener(Order order, int position);
	}
	private List<Order> list;
	private Context context;
	/**
	 * Each setData call overwrites this field, so it only ever holds the goods adapter of the row
	 * bound most recently.
	 */
	private GoodsListAdapter adapter;
	public PendingReceiveListViewAdapter(Context context, List<Order> list, int layoutResId) {
		super(context, list, layoutResId);
		this.list = list;
		this.context = context;
	}

	@Override
	protected void getMyDropDownView(int position, View convertView, Order item) {

	}

	@Override
	protected void setData(final int pos, View convertView, final Order itemData) {
		TextView order_number_tv = getViewFromHolder(convertView, R.id.order_number);
		TextView order_state_tv = getViewFromHolder(convertView,R.id.order_state);
		TextView order_totalcount_tv = getViewFromHolder(convertView,R.id.order_totalcount);
		TextView eachorder_price_tv = getViewFromHolder(convertView, R.id.eachorder_price);
		MyListView suborder_listview = getViewFromHolder(convertView, R.id.fragment_order_sublistview);
		// The two visible buttons always read "查看物流" and "确认收货" for this adapter; what they do is
		// left to the registered listeners.
		TextView order_left_btn_tv = getViewFromHolder(convertView, R.id.order_left_btn);
		TextView order_right_btn_tv = getViewFromHolder(convertView, R.id.order_right_btn);
		TextView order_middle_btn_tv = getViewFromHolder(convertView, R.id.order_middle_btn);
		LinearLayout btn_ll = getViewFromHolder(convertView, R.id.btn_ll);

		order_number_tv.setText("订单号：" + itemData.ordercode);
		order_totalcount_tv.setText("共" + itemData.buycount + "件商品   实付：");
		eachorder_price_tv.setText("￥" + CommonUtil.formatincometext(itemData.total));
		order_state_tv.setText("等待买家收货" );
		btn_ll.setVisibility(View.VISIBLE);
		order_left_btn_tv.setText("查看物流");
		order_right_btn_tv.setText("确认收货");
		// INVISIBLE, not GONE, keeps the middle button's space, so the left and right buttons stay
		// where the shared row layout puts them.
		order_middle_btn_tv.setVisibility(View.INVISIBLE);

		// Goods come from the list by position rather than from itemData, so pos must index this
		// same order in the list.
		List<Goods> goodslist = list.get(pos).items;
		// A new goods adapter is built on every bind, so a recycled row never shows the goods of
		// the order it held before.
		adapter = new GoodsListAdapter(context, goodslist, R.layout.fragment_order_sublistview_item);
		adapter.setOnItemClickListener(new GoodsListAdapter.OnItemClickListener() {
			@Override
			public void onClickListener() {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				// Only the order id is passed, so the detail screen must load everything else from
				// that id.
				intent.putExtra("orderid", itemData.orderid);
				context.startActivity(intent);
			}
		});
		suborder_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Listeners are set again on each bind and capture this bind's pos and itemData, so a
		// reused row reports its current order, not an earlier one.
		order_left_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onLeftClickListener!=null){
					onLeftClickListener.onLeftClickListener(itemData,pos);
				}
			}
		});
		order_right_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onRightClickListener!=null){
					onRightClickListener.onRightClickListener(itemData,pos);
				}
			}
		});
	}
}
