/*
 * Shows flash-sale items with a live countdown. Each bind posts a Runnable on the shared handler
 * that subtracts one second from item.currentTimestamp, shows the rest as HH:MM:SS, and reposts
 * itself while time remains. While the count runs, the buy button opens
 * RushBuyProductDetailActivity with the goods id and the sale id. At zero, the button is greyed
 * and made unclickable. The row view's tag under the countdown id holds its current runnable so
 * that a rebind can cancel it.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.RushBuyProductDetailActivity;
import com.soltebex.eshop.entity.RushBuy;
import com.soltebex.eshop.utils.CommonUtil;

import java.util.List;

public class RushingBuyListViewAdapter extends SuperAdapter<RushBuy> {


	private List<RushBuy> list;
	private Context context;

	/**
	 * These strings are fields shared by every row's runnable. Each tick overwrites them before
	 * building its own text, so they hold only the latest tick's parts.
	 */
	String hourString = "";
	String minuteString = "";
	String secondString = "";
	String appString = "";
	/**
	 * new Handler() binds to the looper of the thread that builds the adapter, so ticks run there.
	 * setHandler swaps it, but runnables already posted stay on the old handler, and later
	 * removeCallbacks calls target the new one.
	 */
	Handler handler = new Handler();

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public RushingBuyListViewAdapter(Context context, List<RushBuy> data,int layoutResId) {
		super(context, data, layoutResId);
		this.list  = data;
		this.context = context;
	}

	@Override
	protected void setData(int position, View convertView, final RushBuy item) {
		ImageView rushbuy_img = (ImageView) getViewFromHolder(convertView, R.id.rushbuy_img);
		TextView rushbuy_title = (TextView) getViewFromHolder(convertView, R.id.rushbuy_title);
		final TextView rushbuy_countdown = (TextView) getViewFromHolder(convertView, R.id.rushbuy_countdown);
		TextView rushbuy_surplus_count = (TextView) getViewFromHolder(convertView, R.id.rushbuy_surplus_count);
		TextView rushbuy_originalprice = (TextView) getViewFromHolder(convertView, R.id.rushbuy_originalprice);
		final TextView rushbuy_buy = (TextView) getViewFromHolder(convertView, R.id.rushbuy_buy);
		Glide.with(context)
				.load("http://203.0.113.10/lbt-eshop-web/upload/" + item.mainimage)
				.centerCrop()
				.placeholder(R.drawable.pic_loading)
				.crossFade()
				.into(rushbuy_img);
		rushbuy_title.setText(item.goodsname);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The remaining time lives on the item, so decrementing it here keeps the
				// countdown across rebinds. The first tick runs one second after posting, so a
				// value of 5 shows 00:00:04 first.
				item.currentTimestamp -= 1;
				if(item.currentTimestamp>0){
					appString = formatLongToTimeStr(item.currentTimestamp);
					// Each part from formatLongToTimeStr is padded only if it has one digit. For
					// example, 3725 seconds gives "1:2:5", which becomes 01:02:05. Hours above 99
					// stay as they are.
					if (formatLongToTimeStr(item.currentTimestamp).split(":")[0].length() == 1) {
						hourString = "0" + formatLongToTimeStr(item.currentTimestamp).split(":")[0];

					} else {
						hourString = formatLongToTimeStr(item.currentTimestamp).split(":")[0];
					}

					if (formatLongToTimeStr(item.currentTimestamp).split(":")[1].length() == 1) {
						minuteString = "0" + formatLongToTimeStr(item.currentTimestamp).split(":")[1];
					} else {
						minuteString = formatLongToTimeStr(item.currentTimestamp).split(":")[1];
					}

					if (formatLongToTimeStr(item.currentTimestamp).split(":")[2].length() == 1) {
						secondString = "0" + formatLongToTimeStr(item.currentTimestamp).split(":")[2];
					} else {
						secondString = formatLongToTimeStr(item.currentTimestamp).split(":")[2];
					}

					appString =  hourString + ":" + minuteString + ":" + secondString;
					rushbuy_countdown.setText(appString);
					// The runnable reposts itself before the button setup. The loop ends only when
					// the count reaches zero or when a rebind removes this runnable.
					handler.postDelayed(this, 1000);
					//抢购按钮
					rushbuy_buy.setClickable(true);
					rushbuy_buy.setBackgroundResource(R.drawable.rushbuy_buy);
					rushbuy_buy.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context,RushBuyProductDetailActivity.class);
							intent.putExtra("goodsid",String.valueOf(item.goodsid));
							intent.putExtra("robid",item.id);
							context.startActivity(intent);
						}
					});
				}else{
					// Once the decrement reaches zero or below, the runnable does not repost, so
					// the loop stops. The button is left unclickable, with padding and a flat
					// colour in place of its drawable.
					rushbuy_countdown.setText("00:00:00");
					rushbuy_buy.setClickable(false);
					rushbuy_buy.setPadding(5,5,5,5);
					rushbuy_buy.setBackgroundColor(
							context.getResources().getColor(R.color.login_line_color));
				}
			}
		};
		// Every bind posts a new tick loop and removes the row view's loop from its earlier bind,
		// so the item counts down once a second and a recycled row shows only its own item.
		handler.postDelayed(runnable, 1000);
		handler.removeCallbacks((Runnable) convertView.getTag(R.id.rushbuy_countdown));
		convertView.setTag(R.id.rushbuy_countdown, runnable);

		rushbuy_surplus_count.setText("剩余"+item.count+"件");
		// String.valueOf never returns null, so this branch always runs.
		if(String.valueOf(item.discountprice) != null){
			rushbuy_originalprice.setText("￥"+CommonUtil.formatincometext(item.discountprice));
		}
	}

	/**
	 * Splits whole seconds into hours, minutes and seconds without padding. Only values of 60 and
	 * above carry over, so 59 gives "0:0:59" and 7200 gives "2:0:0". intValue narrows the Long to
	 * an int first.
	 */
	public String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		int second = l.intValue();
		if(second >= 60) {
			minute = second / 60;         //取整
			second = second % 60;         //取余
		}
		if(minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		String strtime = hour + ":" + minute + ":" + second ;
		return strtime;
	}

	@Override
	protected void getMyDropDownView(int position, View convertView, RushBuy item) {

	}

}
