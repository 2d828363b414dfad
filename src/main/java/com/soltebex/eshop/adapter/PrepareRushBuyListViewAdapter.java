/*
 * Shows upcoming rush-buy items, each with a one-second countdown driven by a single Handler.
 * Every bind posts a Runnable that lowers the item's waitTimestamp by one, formats it as hh:mm:ss,
 * greys out the buy button and posts itself again. When the count reaches zero, the item is
 * removed from the shared list and the adapter refreshes. Each row view keeps its latest Runnable
 * in a tag, so the next bind of that view can cancel the old chain. getHandler exposes the handler
 * so a caller can cancel pending ticks.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.RushBuy;
import com.soltebex.eshop.utils.CommonUtil;

import java.util.List;

public class PrepareRushBuyListViewAdapter extends SuperAdapter<RushBuy> {


	private List<RushBuy> list;
	private Context context;
	/**
	 * These scratch strings are shared by every row's Runnable; each tick reassigns all of them
	 * before building the text, so values never carry over between rows.
	 */
	String hourString = "";
	String minuteString = "";
	String secondString = "";
	String appString = "";
	public PrepareRushBuyListViewAdapter(Context context, List<RushBuy> list, int layoutResId) {
		super(context, list, layoutResId);
		this.list = list;
		this.context = context;
	}

	@Override
	protected void getMyDropDownView(int position, View convertView, RushBuy item) {

	}


	/**
	 * A Handler built with no arguments uses the Looper of the thread that creates the adapter,
	 * and every tick touches views on that thread.
	 */
	Handler handler = new Handler();

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void setData(final int pos, View convertView, final RushBuy itemData) {
		final RelativeLayout rushbuy_item_ll = getViewFromHolder(convertView, R.id.rushbuy_item_ll);
		ImageView rushbuy_img = getViewFromHolder(convertView, R.id.rushbuy_img);
		TextView rushbuy_title = getViewFromHolder(convertView, R.id.rushbuy_title);
		final TextView rushbuy_countdown = getViewFromHolder(convertView, R.id.rushbuy_countdown);
		TextView rushbuy_surplus_count = getViewFromHolder(convertView, R.id.rushbuy_surplus_count);
		TextView rushbuy_originalprice = getViewFromHolder(convertView, R.id.rushbuy_originalprice);
		final TextView rushbuy_buy = getViewFromHolder(convertView, R.id.rushbuy_buy);

		Glide.with(context).load("http://203.0.113.10/eshop-web/upload/" + itemData.mainimage).centerCrop().placeholder(R.drawable.pic_loading).crossFade().into(rushbuy_img);
		rushbuy_title.setText(itemData.goodsname);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				// The item itself is changed, so the remaining time survives rebinding. For
				// example, 3725 becomes 3724, formatLongToTimeStr gives "1:2:4", and the padding
				// below turns that into "01:02:04".
				itemData.waitTimestamp -= 1L;// 计时器是每隔1s调用，所以每次数值减1秒
				if (itemData.waitTimestamp > 0) {
					rushbuy_item_ll.setVisibility(View.VISIBLE);
					appString = formatLongToTimeStr(itemData.waitTimestamp);


					// Each part is padded to two digits only when it has one digit; 100 hours or
					// more stays as it is, for example "100".
					if (formatLongToTimeStr(itemData.waitTimestamp).split(":")[0].length() == 1) {// 如果小时byt位数是1
						hourString = "0" + formatLongToTimeStr(itemData.waitTimestamp).split(":")[0];
					} else {
						hourString = formatLongToTimeStr(itemData.waitTimestamp).split(":")[0];
					}
					if (formatLongToTimeStr(itemData.waitTimestamp).split(":")[1].length() == 1) {// 如果分钟byt位数是1
						minuteString = "0" + formatLongToTimeStr(itemData.waitTimestamp).split(":")[1];
					} else {
						minuteString = formatLongToTimeStr(itemData.waitTimestamp).split(":")[1];
					}
					if (formatLongToTimeStr(itemData.waitTimestamp).split(":")[2].length() == 1) {// 如果秒数byt位数是1
						secondString = "0" + formatLongToTimeStr(itemData.waitTimestamp).split(":")[2];
					} else {
						secondString = formatLongToTimeStr(itemData.waitTimestamp).split(":")[2];
					}
					appString = hourString + ":" + minuteString + ":" + secondString;// 修改UI
					rushbuy_countdown.setText(appString);
					// The Runnable posts itself again only while time remains; the else branch
					// returns without posting, which ends the chain.
					handler.postDelayed(this, 1000);
					rushbuy_buy.setClickable(false);
					rushbuy_buy.setPadding(5, 5, 5, 5);
					rushbuy_buy.setBackgroundColor(context.getResources().getColor(R.color.login_line_color));
				} else {
					rushbuy_countdown.setText("00:00:00");
					rushbuy_item_ll.setVisibility(View.GONE);
					// This removes the item from the list given at construction, which was also
					// passed to SuperAdapter; the refresh then rebinds the remaining rows.
					list.remove(itemData);
					notifyDataSetChanged();
					return;

				}

			}
		};
		// The first tick runs one second after binding, so the countdown text is first written
		// then.
		handler.postDelayed(runnable, 1000);
		// The row view's chain from its earlier bind is removed, so it can neither tick the item
		// twice nor update or hide a row recycled for another item.
		handler.removeCallbacks((Runnable) convertView.getTag(R.id.rushbuy_countdown));
		// The tag is keyed by the countdown view's id, so it cannot clash with the holder's other
		// tags on this row view.
		convertView.setTag(R.id.rushbuy_countdown, runnable);

		// The remaining stock is shown as given, with no formatting.
		rushbuy_surplus_count.setText("剩余" + itemData.count + "件");
		if (String.valueOf(itemData.discountprice) != null) {
			rushbuy_originalprice.setText("￥" + CommonUtil.formatincometext(itemData.discountprice));

		}
	}

	/**
	 * Splits a count of seconds into unpadded "h:m:s". For example, 59 gives "0:0:59" and 3661
	 * gives "1:1:1". The long is cut to an int first, and a null argument throws.
	 */
	public String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		int second = l.intValue();
		if (second >= 60) {
			minute = second / 60; // 取整
			second = second % 60; // 取余
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		String strtime = hour + ":" + minute + ":" + second;
		return strtime;
	}


}
