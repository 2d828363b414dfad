/*
 * Shows the user's group-buy orders: the order code, the goods name and image, the lowest and
 * current unit price, then a label, deposit amount and action button chosen by status. Status 2
 * rows start a one-second Handler countdown that decrements the item's own secondTime and writes
 * an hh:mm:ss label. Each row view keeps its runnable in a view tag, so rebinding the view cancels
 * the old countdown. Taps on the right button go to the listener from setOnRightClickListener with
 * the bound order and position.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.GroupBuyBean;

import java.util.List;

public class GroupBuyListViewAdapter extends SuperAdapter<GroupBuyBean> {

	private List<GroupBuyBean> list;
	private Context context;

	private OnLeftClickListener onLeftClickListener;
	private OnRightClickListener onRightClickListener;

	/*
	 * 定义接口
	 */
	public interface OnLeftClickListener {
		public void onLeftClickListener(GroupBuyBean order,int position);
	}
	public interface OnRightClickListener {
		public void onRightClickListener(GroupBuyBean order,int position);
	}
	/*
	 * 按钮接口方法，便于回调
	 */
	public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
		this.onLeftClickListener = onLeftClickListener;
	}

	public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
		this.onRightClickListener = onRightClickListener;
	}

	public GroupBuyListViewAdapter(Context context, List<GroupBuyBean> data, int layoutRes) {
		super(context, data, layoutRes);
		this.list = data;
		this.context = context;
	}
	/**
	 * These strings and endtime are scratch values shared by every row; each tick sets them from
	 * its own row's item before it uses them.
	 */
	String hourString = "";
	String minuteString = "";
	String secondString = "";
	String appString = "";
	/**
	 * One Handler, bound to the looper of the thread that builds the adapter, runs every row's
	 * countdown; getHandler exposes it to the owner.
	 */
	Handler handler = new Handler();

	public Handler getHandler() {
		return handler;
	}
	/**
	 * Remaining seconds of the row that ticks; each tick takes it from its item's secondTime.
	 */
	private long endtime=0;


	@Override
	protected void setData(final int pos,View convertView, final GroupBuyBean itemData) {
		 final TextView order_number_tv = getViewFromHolder(convertView, R.id.order_number);
		final TextView order_state_tv = getViewFromHolder(convertView, R.id.order_state);
		final TextView order_title = getViewFromHolder(convertView, R.id.rushbuy_title);
		final TextView order_totalcount_tv = getViewFromHolder(convertView, R.id.rushbuy_totalcount_price);
		final ImageView order_img = getViewFromHolder(convertView, R.id.rushbuy_img);
		final TextView order_perpay = getViewFromHolder(convertView, R.id.rushbuy_prepay);
		final TextView order_right_btn_tv = getViewFromHolder(convertView, R.id.order_right_btn);
		 final TextView order_price = getViewFromHolder(convertView, R.id.rushbuy_price);
		final TextView order_oneprice = getViewFromHolder(convertView, R.id.order_oneprice);
		TextView order_red_price = getViewFromHolder(convertView, R.id.rushbuy_red_price);
		RelativeLayout btn_ll= getViewFromHolder(convertView, R.id.btn_ll);

		 order_number_tv.setText("订单号："+itemData.groupordercode);
		order_title.setText(itemData.goodsname);
		Glide.with(context)
				.load("http://203.0.113.10/lbt-eshop-web/upload/"+itemData.goodsUrl)
				.centerCrop()
				.placeholder(R.drawable.pic_loading)
				.crossFade()
				.into(order_img);
		order_price.setText("最低￥"+itemData.sum);
		order_oneprice.setText("当前单价 ￥"+itemData.price);//当前单价
		// The runnable counts down its own item's secondTime, so each status 2 row keeps its own
		// time, and the count goes on across rebinds.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Decrements first and checks after: from secondTime 1 it becomes 0, and the tick
				// then neither writes text nor posts again.
				endtime=--itemData.secondTime;
				if(endtime>0){
					appString=formatLongToTimeStr(endtime);


					// formatLongToTimeStr gives unpadded parts, so each single-digit part gets a
					// leading zero: 3725 seconds gives 1:2:5 and shows as 01:02:05.
					if(formatLongToTimeStr(endtime).split(":")[0].length()==1){
						hourString="0"+formatLongToTimeStr(endtime).split(":")[0];
					}else{
						hourString=formatLongToTimeStr(endtime).split(":")[0];
					}


					if(formatLongToTimeStr(endtime).split(":")[1].length()==1){
						minuteString="0"+formatLongToTimeStr(endtime).split(":")[1];
					}else{
						minuteString=formatLongToTimeStr(endtime).split(":")[1];
					}

					if(formatLongToTimeStr(endtime).split(":")[2].length()==1){
						secondString="0"+formatLongToTimeStr(endtime).split(":")[2];
					}else{
						secondString=formatLongToTimeStr(endtime).split(":")[2];
					}



					appString=hourString+":"+minuteString+":"+secondString;
					order_state_tv.setText("结团倒计时："+appString);
					// Reposts itself each second only while time remains, so the chain ends on its
					// own at zero.
					handler.postDelayed(this,  1000);
				}

			}
		};

		// A row view keeps only the runnable of its latest bind: the earlier one is removed, so it
		// can neither tick the time twice nor write into a row recycled for another order.
		handler.removeCallbacks((Runnable) convertView.getTag(R.id.order_state));
		// The key is an id resource, as View.setTag(int, Object) requires, which keeps this entry
		// separate from the view's plain tag.
		convertView.setTag(R.id.order_state, runnable);
		// status must parse as an integer or parseInt throws; unknown values fall to default and
		// leave the status views as they were.
		switch(Integer.parseInt(itemData.status)) {
			case 1://待支付预付款
				order_state_tv.setText("待支付预付款");
				order_perpay.setText("预付款 ￥"+itemData.prepay);//预付款
				btn_ll.setVisibility(View.VISIBLE);
				order_right_btn_tv.setText("预付款支付");
				order_red_price.setText("￥"+itemData.prepay);//预付款
				order_totalcount_tv.setText("共"+itemData.goodscount+"件商品   "+"预付款：");
				break;
			case 2://已支付预付款
				// No label is written here; the first tick, one second later, writes the countdown
				// text.
				endtime=itemData.secondTime;
				handler.postDelayed(runnable,1000);
				btn_ll.setVisibility(View.GONE);
				Log.i("zhlr","共"+itemData.goodscount+"件商品   "+"已支付："+itemData.preprice);
				order_totalcount_tv.setText("共"+itemData.goodscount+"件商品   "+"预付款：");
				order_red_price.setText("￥"+itemData.prepay);

				break;
			case 3://已成团，余额支付
				order_state_tv.setText("已成团，余额支付");
				btn_ll.setVisibility(View.VISIBLE);
				order_right_btn_tv.setText("余额支付");
				order_totalcount_tv.setText("共"+itemData.goodscount+"件商品   "+"预付款：");
				order_red_price.setText("￥"+itemData.prepay);
				break;
			// Statuses 4, 5 and 6 show the same label and hide the button block.
			case 4://已成团
				order_state_tv.setText("已成团");
				btn_ll.setVisibility(View.GONE);
				order_totalcount_tv.setText("共"+itemData.goodscount+"件商品   "+"预付款：");
				order_red_price.setText("￥"+itemData.prepay);
				break;
			case 5://已成团
				order_state_tv.setText("已成团");
				btn_ll.setVisibility(View.GONE);
				order_totalcount_tv.setText("共"+itemData.goodscount+"件商品   "+"预付款：");
				order_red_price.setText("￥"+itemData.prepay);
				break;
			case 6://已成团
				order_state_tv.setText("已成团");
				btn_ll.setVisibility(View.GONE);
				order_totalcount_tv.setText("共"+itemData.goodscount+"件商品   "+"预付款：");
				order_red_price.setText("￥"+itemData.prepay);
				break;
			case 7://未支付余额
				order_state_tv.setText("未支付余额");
				btn_ll.setVisibility(View.GONE);
				order_totalcount_tv.setText("共"+itemData.goodscount+"件商品   "+"预付款：");
				order_red_price.setText("￥"+itemData.prepay);
				break;

			default:
				break;
		}
		// Calls the right listener without a null check, so one must be set before a row's button
		// is tapped. The button block is made visible only for statuses 1 and 3.
		order_right_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClickListener.onRightClickListener(itemData,pos);

			}
		});
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, GroupBuyBean itemData) {

	}

	/**
	 * Splits whole seconds into hours, minutes and seconds with no padding and no day rollover: 59
	 * gives 0:0:59 and 90000 gives 25:0:0. The value is narrowed with intValue, so counts beyond
	 * the int range wrap.
	 */
	public String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		int second = l.intValue();
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}

		String strtime = hour + ":" + minute + ":" + second;
		return strtime;
	}

}
