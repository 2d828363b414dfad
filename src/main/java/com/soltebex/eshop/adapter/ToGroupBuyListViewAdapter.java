/*
 * Binds upcoming group-buy items to list rows and runs a per-row countdown to each start on one
 * Handler. Each setData posts a one-second runnable that decrements the item's terminalTime, shows
 * it padded as HH:MM:SS and reposts itself. When the count reaches zero it stops reposting, shows
 * 00:00:00, and makes the buy view unclickable with the login_line_color background. The runnable
 * for a row view is stored as that view's tag, so the next bind of the view can cancel it. A row
 * also shows the group's minimum size and its last step cost as the lowest price.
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

/**
 * 即将开始的团购适配器
 */
public class ToGroupBuyListViewAdapter extends SuperAdapter<GroupBuy> {
	private List<GroupBuy> list;
    /**
     * Scratch strings shared by every row's runnable; each run writes them before reading them.
     */
    String hourString = "";
    String minuteString = "";
    String secondString = "";
    String appString = "";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter, and every countdown step runs there.
     */
    Handler handler = new Handler();
   private  Context context;
    public ToGroupBuyListViewAdapter(Context context, List<GroupBuy> data, int layoutRes) {
        super(context, data, layoutRes);
        this.list=data;
        this.context = context;
    }

    public Handler getHandler() {

        return handler;
    }

    /**
     * The runnables read this field at each step, so a handler set here gets later reposts and
     * removals, while steps already queued stay on the old one.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
	protected void setData(int pos, View convertView,final GroupBuy itemData) {

        ImageView groupbuy_img=(ImageView) getViewFromHolder(convertView, R.id.groupbuy_img);
        TextView groupbuy_title=(TextView) getViewFromHolder(convertView, R.id.groupbuy_title);
        TextView groupbuy_countdown_key=(TextView) getViewFromHolder(convertView, R.id.groupbuy_countdown_key);
        final TextView groupbuy_countdown=(TextView) getViewFromHolder(convertView, R.id.groupbuy_countdown);
        TextView groupbuy_surplus_count=(TextView) getViewFromHolder(convertView, R.id.groupbuy_surplus_count);
        TextView groupbuy_originalprice=(TextView) getViewFromHolder(convertView, R.id.groupbuy_originalprice);
        final TextView groupbuy_buy=(TextView) getViewFromHolder(convertView, R.id.groupbuy_buy);
        Glide.with(context)
                .load("http://203.0.113.10/eshop-web/upload/" + itemData.goodsUrl)
                .centerCrop()
                .placeholder(R.drawable.pic_loading)
                .crossFade()
                .into(groupbuy_img);
        groupbuy_title.setText(itemData.goodsName);
        // The buy view starts hidden on every bind; the countdown changes only its click handling
        // and background.
        groupbuy_buy.setVisibility(View.INVISIBLE);
        groupbuy_countdown_key.setText("开始倒计时：");
        // Each bind starts a new one-second runnable and removes the one the row view had from its
        // earlier bind, so only one timer updates the views.
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // terminalTime is in seconds and is decremented on the item itself, so the count
                // survives rebinding.
                itemData.terminalTime--;
                 // With terminalTime 61 the run lowers it to 60 and shows 00:01:00. At 1 it lowers
                 // it to 0, and the else branch ends the countdown, since only the positive branch
                 // reposts.
                 if(itemData.terminalTime > 0) {
                     appString = formatLongToTimeStr(itemData.terminalTime);
                     if (formatLongToTimeStr(itemData.terminalTime).split(":")[0].length() == 1) {
                         hourString = "0" + formatLongToTimeStr(itemData.terminalTime).split(":")[0];
                     } else {
                         hourString = formatLongToTimeStr(itemData.terminalTime).split(":")[0];
                     }
                     if (formatLongToTimeStr(itemData.terminalTime).split(":")[1].length() == 1) {
                         minuteString = "0" + formatLongToTimeStr(itemData.terminalTime).split(":")[1];
                     } else {
                         minuteString = formatLongToTimeStr(itemData.terminalTime).split(":")[1];
                     }
                     if (formatLongToTimeStr(itemData.terminalTime).split(":")[2].length() == 1) {
                         secondString = "0" + formatLongToTimeStr(itemData.terminalTime).split(":")[2];
                     } else {
                         secondString = formatLongToTimeStr(itemData.terminalTime).split(":")[2];
                     }
                     appString = hourString + ":" + minuteString + ":" + secondString;
                     groupbuy_countdown.setText(appString);
                     // Reposting this same runnable keeps it as the object held in the row's tag,
                     // which a later bind removes.
                     handler.postDelayed(this, 1000);
                     groupbuy_buy.setClickable(true);
                     groupbuy_buy.setBackgroundResource(R.drawable.groupbuy_buy);
                     groupbuy_buy.setOnClickListener(new View.OnClickListener() {

                         @Override
                         public void onClick(View v) {
                             Intent intent =new Intent(context, GroupBuyProductDetailActivity.class);
                             intent.putExtra("goodsid", itemData.id);
                             context.startActivity(intent);
                         }

                     });
                 }else{
                     groupbuy_countdown.setText("00:00:00");
                     groupbuy_buy.setClickable(false);
                     groupbuy_buy.setPadding(5,5,5,5);
                     groupbuy_buy.setBackgroundColor( context.getResources().getColor(R.color.login_line_color));
                 }
            }
        };
         // The new runnable is posted before the removal, which does not touch it: the tag still
         // holds the previous bind's runnable until the next line replaces it.
         handler.postDelayed(runnable, 1000);
         handler.removeCallbacks((Runnable) convertView.getTag(R.id.groupbuy_countdown));
         convertView.setTag(R.id.groupbuy_countdown, runnable);
        groupbuy_surplus_count.setText("成团下限" + itemData.limitPerson + "人");
        // The last step cost is shown as the lowest price; a missing step cost only skips it.
        try {
            int len=itemData.stepCost.size();
            // With three step costs, index 2 is shown; an empty list makes len-1 negative, so the
            // get fails into the catch.
            groupbuy_originalprice.setText("最低￥"+itemData.stepCost.get(len-1).stepCost);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * 倒计时调用方法
     * @param l
     * @return
     */
    public String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        // Converts whole seconds to unpadded h:m:s, e.g. 3725 gives 1:2:5; setData's runnable then
        // pads each field to two digits.
        int second = l.intValue();
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        String strtime=hour+":"+minute+":"+second;
        return strtime;
    }
	@Override
	protected void getMyDropDownView(int pos, View convertView,
			GroupBuy itemData) {
	}
}
