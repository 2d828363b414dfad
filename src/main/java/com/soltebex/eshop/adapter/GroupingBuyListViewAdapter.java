/*
 * Binds group-buy rows for a SuperAdapter-based list and runs a one-second countdown for each row
 * on one shared Handler. Each setData call fills the image, title, minimum group size and last
 * step price, then posts a Runnable that decrements the item's terminalTime, formats it with
 * formatLongToTimeStr and pads each part to two digits. The Runnable is stored on the row view
 * under the countdown id, so the next bind of that row can cancel the chain it started. While time
 * remains, the tick reposts itself and keeps the buy view clickable to open the detail activity
 * with goodsid and groupid. Once the time reaches zero it shows 00:00:00, greys the view and
 * stops.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.GroupBuyProductDetailActivity;
import com.soltebex.eshop.entity.GroupBuy;

import java.util.List;

public class GroupingBuyListViewAdapter extends SuperAdapter<GroupBuy> {
    private List<GroupBuy> list;
    private Context context;
    /**
     * Scratch strings shared by every row's Runnable; each tick writes all four before reading
     * them, so they carry nothing from one tick or row to the next.
     */
    String hourString="";
    String minuteString="";
    String secondString="";
    String appString="";
    /**
     * Created on the thread that builds the adapter and bound to that thread's Looper, so every
     * tick, and each view change it makes, runs there.
     */
    Handler handler=new Handler();
	public GroupingBuyListViewAdapter(Context context, List<GroupBuy> list,
			int layoutId) {
		super(context, list, layoutId);
		this.list=list;
		this.context=context;
	}

	/**
	 * Returns the handler that all row countdowns are posted to and removed from.
	 */
	public Handler getHandler() {
		return handler;
	}
	/**
	 * Replaces that handler; posts and removals made after this call use the new one.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Left empty: this adapter draws nothing for a drop-down view.
	 */
	@Override
	protected void getMyDropDownView(int pos, View convertView, GroupBuy data) {
	}

	@Override
	protected void setData(int pos, View convertView, final GroupBuy itemData) {
		ImageView groupbuy_img=(ImageView)getViewFromHolder(convertView, R.id.groupbuy_img);
		TextView groupbuy_title=(TextView)getViewFromHolder(convertView, R.id.groupbuy_title);
		final TextView groupbuy_countdown=(TextView)getViewFromHolder(convertView, R.id.groupbuy_countdown);
		TextView groupbuy_surplus_count=(TextView)getViewFromHolder(convertView, R.id.groupbuy_surplus_count);
		TextView groupbuy_originalprice=(TextView)getViewFromHolder(convertView, R.id.groupbuy_originalprice);
		final TextView groupbuy_buy=(TextView)getViewFromHolder(convertView, R.id.groupbuy_buy);
		Glide.with(context).load("http://203.0.113.10/eshop-web/upload/"+itemData.goodsUrl)
		.centerCrop().placeholder(R.drawable.pic_loading)
		.crossFade().into(groupbuy_img);
		groupbuy_title.setText(itemData.goodsName);
		// 每秒递减剩余时间并刷新倒计时显示
		final Runnable runnable = new Runnable(){  
			  
            @Override  
            public void run() {  
            	// terminalTime is treated as remaining seconds and mutated on the shared item, so
            	// the value survives rebinding.
            	itemData.terminalTime=itemData.terminalTime-1;
            	// Runs one second after the bind with the value already lowered by one, so an item
            	// bound with 1 second left goes straight to the expired branch. Worked: 3725
            	// becomes 3724, formats as "1:2:4" and is padded to "01:02:04".
            	if(itemData.terminalTime>0){
            		appString=formatLongToTimeStr(itemData.terminalTime);
                	// A part gets a leading zero only when it has one digit; hours of 100 or more
                	// are shown as they are.
                	if(formatLongToTimeStr(itemData.terminalTime).split(":")[0].length()==1){
                		hourString="0"+formatLongToTimeStr(itemData.terminalTime).split(":")[0];
                	}else{
                		hourString=formatLongToTimeStr(itemData.terminalTime).split(":")[0];
                	}
                	if(formatLongToTimeStr(itemData.terminalTime).split(":")[1].length()==1){
                		minuteString="0"+formatLongToTimeStr(itemData.terminalTime).split(":")[1];
                	}else{
                		minuteString=formatLongToTimeStr(itemData.terminalTime).split(":")[1];
                	}
                	if(formatLongToTimeStr(itemData.terminalTime).split(":")[2].length()==1){
                		secondString="0"+formatLongToTimeStr(itemData.terminalTime).split(":")[2];
                	}else{
                		secondString=formatLongToTimeStr(itemData.terminalTime).split(":")[2];
                	}
                	appString=hourString+":"+minuteString+":"+secondString;
                	groupbuy_countdown.setText(appString);
                	// The repost sits only in this branch, so the chain ends by itself at zero.
                	handler.postDelayed(this, 1000); 
                	groupbuy_buy.setClickable(true);
                	groupbuy_buy.setBackgroundResource(R.drawable.groupbuy_buy);
                	// The listener is set again on every tick from this Runnable's item, so a
                	// click opens the item this chain counts down.
                	groupbuy_buy.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
							Intent intent=new Intent(context,GroupBuyProductDetailActivity.class);
							intent.putExtra("goodsid", itemData.goodsid);
							intent.putExtra("groupid", itemData.id);
							context.startActivity(intent);
                		}
                	});
            	}else{
            		// Nothing is reposted here, so the countdown stays at zero until the row is
            		// bound again.
            		groupbuy_countdown.setText("00:00:00");
            		groupbuy_buy.setClickable(false);
            		groupbuy_buy.setPadding(5, 5, 5, 5);
            		groupbuy_buy.setBackgroundColor(context.getResources().getColor(R.color.login_line_color));
            	}
            }  
        };  
        // The countdown text is not set during the bind itself; the first value appears when this
        // post runs a second later.
        handler.postDelayed(runnable, 1000);  
        // The row view's runnable from its earlier bind is removed, so the item is not ticked
        // twice and no other item's time or buy listener is written into a recycled row.
        handler.removeCallbacks((Runnable) convertView.getTag(R.id.groupbuy_countdown));
        // setTag with a key needs an app resource id, which the countdown view id is; the next
        // bind of this view reads the Runnable back under the same key.
        convertView.setTag(R.id.groupbuy_countdown, runnable);
		groupbuy_surplus_count.setText("成团下限"+itemData.limitPerson+"人");
		// Shows the last step price; a missing step price only skips the price text.
		try{
			// An empty list makes get(-1) throw, and that is caught below along with a null list.
			int len=itemData.stepCost.size();
			groupbuy_originalprice.setText("最低￥"+itemData.stepCost.get(len-1).stepCost);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Splits a count of seconds into hours, minutes and seconds joined by colons without padding,
	 * so 3725 gives "1:2:5" and 59 gives "0:0:59". A null argument throws when it is unboxed.
	 */
	public String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second = l.intValue();
        if (second >= 60) {
            minute = second / 60;         //取整
            second = second % 60;         //取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        String strtime = hour + ":" + minute +":"+second;
        return strtime;
    }
}
