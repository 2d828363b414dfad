/*
 * RecyclerView adapter for upcoming rush-buy items that also observes countdown updates. Every
 * view holder it creates is kept in a list. When onChanged reports an item, each kept holder
 * redraws itself from that item, but only if the entry at its current position has the same
 * refreshrushbuyid. onBindViewHolder fills rows from datas by position. stopObservable unregisters
 * this adapter from the singleton PrepareRushBuyCountDownTimerManager so it stops receiving
 * updates. The two formatting helpers turn seconds into a clock string.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.cutdown.PrepareRushBuyCountDownTimerManager;
import com.soltebex.eshop.cutdown.RushBuyCountDownObserver;
import com.soltebex.eshop.entity.RushBuy;
import com.soltebex.eshop.utils.CommonUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class PrepareRushBuyResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RushBuyCountDownObserver {
    /**
     * setinfo compares each reported item with the entry in this list at the holder's position, so
     * this list and the adapter's positions must stay in step.
     */
    public List<RushBuy> datas;
    private Context context;
    /**
     * Holders are only ever added here, in onCreateViewHolder, so this list holds every holder the
     * RecyclerView has asked this adapter to create.
     */
    private LinkedList<ReslutViewholder> viewholders;


    //构造方法
    public PrepareRushBuyResultAdapter(Context ctx, List<RushBuy> mDatas) {
        viewholders = new LinkedList<PrepareRushBuyResultAdapter.ReslutViewholder>();
        datas = mDatas;
        context = ctx;
    }

    public void startObservable() {
    }

    /**
     * Every holder receives the item, and each one decides for itself whether the item matches the
     * row it currently shows.
     */
    private void checkTime(RushBuy item) {
        ListIterator<ReslutViewholder> listIterator = viewholders.listIterator();
        while (listIterator.hasNext()) {
            ReslutViewholder holder = listIterator.next();
            holder.setinfo(item);
        }

    }

    /**
     * Unregisters from the process-wide manager instance; after this, onChanged receives nothing
     * more from it.
     */
    public void stopObservable() {
        // 反注册观察者，避免内存泄漏
        PrepareRushBuyCountDownTimerManager.getInstance().countDownObservable.unregisterObserver(this);
    }

    //当数据发送变化的时候 我们发现 会回调 当前的方法
    @Override
    public void onChanged(RushBuy item) {
        // Each call refreshes at most the rows whose current data has the reported item's
        // refreshrushbuyid.
        checkTime(item);
    }


    //创建出来了viewholder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReslutViewholder viewholder = null;
        // The parent's context replaces the one from the constructor; bind and setinfo later use
        // it for Glide and for resources.
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_listview_rushbuy_item, parent, false);
        viewholder = new ReslutViewholder(view);
        //这张要记住
        viewholders.add(viewholder);
        return viewholder;
    }

    //viewholder绑定数据的
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This check always passes, because onCreateViewHolder only ever creates ReslutViewholder.
        if (holder instanceof ReslutViewholder) {
            RushBuy item = datas.get(position);
            ReslutViewholder reslutViewholder = (ReslutViewholder) holder;
            Glide.with(context).load("http://203.0.113.10/eshop-web/upload/"+item.mainimage).centerCrop().placeholder(R.drawable.pic_loading).crossFade().into(reslutViewholder.rushbuy_img);
            reslutViewholder.rushbuy_title.setText(item.goodsname);

            // The countdown view shows the starttime string as received; no clock formatting is
            // applied here.
            reslutViewholder.rushbuy_countdown.setText(item.starttime);
            reslutViewholder.rushbuy_surplus_count.setText("剩余" + item.count + "件");
            if (String.valueOf(item.discountprice) != null) {
                reslutViewholder.rushbuy_originalprice.setText("￥" + CommonUtil.formatincometext(item.discountprice));
            }
            // Every row gets a grey, unclickable buy button, both on bind and on each observer
            // refresh.
            reslutViewholder.rushbuy_buy.setClickable(false);
            reslutViewholder.rushbuy_buy.setPadding(5, 5, 5, 5);
            reslutViewholder.rushbuy_buy.setBackgroundColor(context.getResources().getColor(R.color.login_line_color));

        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ReslutViewholder extends RecyclerView.ViewHolder {

        ImageView rushbuy_img;
        TextView rushbuy_title;
        TextView rushbuy_countdown;
        TextView rushbuy_surplus_count;
        TextView rushbuy_originalprice;
        TextView rushbuy_buy;

        public ReslutViewholder(View itemView) {
            super(itemView);
            rushbuy_img = (ImageView) itemView.findViewById(R.id.rushbuy_img);
            rushbuy_title = (TextView) itemView.findViewById(R.id.rushbuy_title);
            rushbuy_countdown = (TextView) itemView.findViewById(R.id.rushbuy_countdown);
            rushbuy_surplus_count = (TextView) itemView.findViewById(R.id.rushbuy_surplus_count);
            rushbuy_originalprice = (TextView) itemView.findViewById(R.id.rushbuy_originalprice);
            rushbuy_buy = (TextView) itemView.findViewById(R.id.rushbuy_buy);

        }

        public void setinfo(RushBuy item) {

            // getPosition is negative for a holder that currently has no adapter position; the
            // check below then skips that holder.
            int postion = getPosition();
            // Rows are matched by refreshrushbuyid, not by object identity; a null id on the
            // reported item would throw when equals is called.
            if (postion >= 0 && item.refreshrushbuyid.equals(datas.get(postion).refreshrushbuyid)) {
                Glide.with(context).load("http://203.0.113.10/eshop-web/upload/"+item.mainimage).centerCrop().placeholder(R.drawable.pic_loading).crossFade().into(rushbuy_img);
                rushbuy_title.setText(item.goodsname);

                //设置倒计时
                rushbuy_countdown.setText(item.starttime);
                rushbuy_surplus_count.setText("剩余" + item.count + "件");
                if (String.valueOf(item.discountprice) != null) {
                    rushbuy_originalprice.setText("￥" + CommonUtil.formatincometext(item.discountprice));
                }
                rushbuy_buy.setClickable(false);
                rushbuy_buy.setPadding(5, 5, 5, 5);
                rushbuy_buy.setBackgroundColor(context.getResources().getColor(R.color.login_line_color));

            }

        }
    }
    /**
     * Pads each part of formatLongToTimeStr's output to at least two digits. For example, 65 gives
     * "0:1:5", which becomes "00:01:05".
     */
    private String fromateTime(long time) {

        long endtime = time;
        String hourString = "";
        String minuteString = "";
        String secondString = "";
        String fromateTime = "";
        formatLongToTimeStr(endtime);
        if (formatLongToTimeStr(endtime).split(":")[0].length() == 1) {
            hourString = "0" + formatLongToTimeStr(endtime).split(":")[0];
        }else{
            hourString = formatLongToTimeStr(endtime).split(":")[0];
        }
        if (formatLongToTimeStr(endtime).split(":")[1].length() == 1) {
            minuteString = "0" + formatLongToTimeStr(endtime).split(":")[1];
        }else{
            minuteString = formatLongToTimeStr(endtime).split(":")[1];
        }
        if (formatLongToTimeStr(endtime).split(":")[2].length() == 1) {
            secondString = "0" + formatLongToTimeStr(endtime).split(":")[2];
        }else{
            secondString = formatLongToTimeStr(endtime).split(":")[2];
        }
        fromateTime = hourString + ":" + minuteString + ":" + secondString;
        return fromateTime;
    }


    /**
     * Converts seconds into unpadded "h:m:s" with the same steps as the list adapter's helper. For
     * example, 7322 gives "2:2:2".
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
