/*
 * Lists orders waiting for payment; each row shows the order number, item count, amount paid, a
 * nested list of the order's goods, and cancel and pay buttons. Every bind builds a
 * GoodsListAdapter for that order's items, and a tap on a goods entry opens OrderDetailActivity
 * for the order. Cancel and pay taps are passed, with the order and its position, to the
 * OnLeftClickListener and OnRightClickListener, each only when one has been set.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.OrderDetailActivity;
import com.soltebex.eshop.entity.Goods;
import com.soltebex.eshop.entity.Order;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.view.MyListView;

import java.util.List;

public class PendingPaymentListViewAdapter extends SuperAdapter<Order> {
    private List<Order> list;
    private Context context;
    private OnLeftClickListener onLeftClickListener;
    private OnRightClickListener onRightClickListener;

    public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
        this.onLeftClickListener = onLeftClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }


    public PendingPaymentListViewAdapter(Context context, List<Order> data, int layoutRes) {
        super(context, data, layoutRes);
        list = data;
        this.context = context;
    }


    /**
     * Holds only the nested adapter from the most recent bind; each row's nested list keeps its
     * own adapter through setAdapter.
     */
    private GoodsListAdapter adapter;

    @Override
    protected void setData(final int pos, View convertView, final Order itemData) {
        TextView order_number_tv = getViewFromHolder(convertView, R.id.order_number);
        TextView order_state_tv = getViewFromHolder(convertView, R.id.order_state);
        TextView order_totalcount_tv = getViewFromHolder(convertView, R.id.order_totalcount);
        TextView eachorder_price_tv = getViewFromHolder(convertView, R.id.eachorder_price);
        MyListView suborder_listview = getViewFromHolder(convertView, R.id.fragment_order_sublistview);
        TextView order_left_btn_tv = getViewFromHolder(convertView, R.id.order_left_btn);
        TextView order_right_btn_tv = getViewFromHolder(convertView, R.id.order_right_btn);
        TextView order_middle_btn_tv = getViewFromHolder(convertView, R.id.order_middle_btn);
        // The labels read "order number:", "N items in total, paid:", the price after CommonUtil
        // formatting, the state "awaiting buyer payment", and the buttons "cancel order" and "pay
        // now".
        order_number_tv.setText("订单号：" + itemData.ordercode);
        order_totalcount_tv.setText("共" + itemData.buycount + "件商品   实付：");
        eachorder_price_tv.setText("￥" + CommonUtil.formatincometext(itemData.total));
        order_state_tv.setText("等待买家付款");
        order_left_btn_tv.setText("取消订单");
        order_right_btn_tv.setText("立即付款");
        // INVISIBLE, unlike GONE, keeps the middle button's space, so the left and right buttons
        // stay where the layout puts them.
        order_middle_btn_tv.setVisibility(View.INVISIBLE);
        // The goods for the nested list are read from the outer list at pos, and every goods entry
        // of one order opens the same order detail by orderid.
        final List<Goods> goodslist = list.get(pos).items;
        adapter = new GoodsListAdapter(context, goodslist, R.layout.fragment_order_sublistview_item);
        adapter.setOnItemClickListener(new GoodsListAdapter.OnItemClickListener() {

            @Override
            public void onClickListener() {
                //跳转到订单详情
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("orderid", itemData.orderid);
                context.startActivity(intent);
            }
        });
        suborder_listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        order_left_btn_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check lets the adapter run with no handler set; the tap then does
                // nothing.
                if (onLeftClickListener != null) {
                    onLeftClickListener.onLeftClickListener(itemData, pos);
                }
            }
        });
        order_right_btn_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRightClickListener != null) {
                    onRightClickListener.onRightClickListener(itemData, pos);
                }
            }
        });
    }

    @Override
    protected void getMyDropDownView(int pos, View convertView, Order itemData) {

    }

    public interface OnLeftClickListener {
        void onLeftClickListener(Order order, int position);

    }

    public interface OnRightClickListener {
        void onRightClickListener(Order order, int position);

    }


}
