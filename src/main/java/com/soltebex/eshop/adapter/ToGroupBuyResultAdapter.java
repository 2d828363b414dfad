/*
 * Shows a list of group-buy items in a RecyclerView and redraws rows whenever a countdown manager
 * reports a change to an item. onBindViewHolder fills a row from the adapter's own list, while
 * onChanged pushes an updated item to every view holder the adapter has created. Each holder
 * checks that the item's refreshGroupBuyid matches the row it is currently showing before
 * redrawing, so one notification touches only the matching row. Call startObservable and
 * stopObservable as a pair around the time the list is visible.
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
import com.soltebex.eshop.cutdown.GroupBuyCountDownObserver;
import com.soltebex.eshop.cutdown.ToGroupBuyCountDownTimerManager;
import com.soltebex.eshop.entity.GroupBuy;
import com.soltebex.eshop.utils.CommonUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ToGroupBuyResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupBuyCountDownObserver {
    /**
     * Assigned straight from the constructor argument, so the adapter and the caller share one
     * list and getItemCount follows changes the caller makes to it.
     */
    public   List<GroupBuy> datas;

    /**
     * Every holder built in onCreateViewHolder is appended and none is removed here, so checkTime
     * walks all holders ever created, which can be more than the number of rows on screen.
     */
    private LinkedList<ReslutViewholder> viewholders = new LinkedList<ReslutViewholder>();

    public ToGroupBuyResultAdapter(Context ctx, List<GroupBuy> mDatas) {
        super();
        datas = mDatas;
        context = ctx;

    }

    /**
     * Registers with the shared countdown manager singleton; from then on each change it reports
     * arrives through onChanged.
     */
    public void startObservable() {
        ToGroupBuyCountDownTimerManager.getInstance().countDownObservable.registerObserver(this);
    }

    @Override
    public void onChanged(GroupBuy item) {
        checkTime(item);
    }

    /**
     * Hands the item to each holder and lets the holder's id check decide, so an item with no
     * visible row changes nothing.
     */
    private void checkTime(GroupBuy item) {
        ListIterator<ReslutViewholder> iterator = viewholders.listIterator();
        while (iterator.hasNext()) {
            ReslutViewholder viewholder = iterator.next();
            viewholder.setinfo(item);
        }
    }

    public void stopObservable(){
        ToGroupBuyCountDownTimerManager.getInstance().countDownObservable.unregisterObserver(this);
    }
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Replaces the constructor's context with the parent's, which is the context the Glide
        // calls below load images with.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(com.soltebex.eshop.R.layout.fragment_listview_groupingbuy_item, parent, false);
        ReslutViewholder viewholder = new ReslutViewholder(view);
        viewholders.add(viewholder);
        return viewholder;
    }

    class ReslutViewholder extends RecyclerView.ViewHolder {

        ImageView groupbuy_img;
        TextView groupbuy_title;
        TextView groupbuy_countdown;
        TextView groupbuy_surplus_count;
        TextView groupbuy_originalprice;
        TextView groupbuy_buy;
        TextView groupbuy_countdown_key;
        public ReslutViewholder(View itemView) {
            super(itemView);
            groupbuy_img =(ImageView)itemView.findViewById(com.soltebex.eshop.R.id.groupbuy_img);
            groupbuy_title =(TextView)itemView.findViewById(com.soltebex.eshop.R.id.groupbuy_title);
            groupbuy_countdown =(TextView)itemView.findViewById(com.soltebex.eshop.R.id.groupbuy_countdown);
            groupbuy_surplus_count =(TextView)itemView.findViewById(com.soltebex.eshop.R.id.groupbuy_surplus_count);
            groupbuy_originalprice =(TextView)itemView.findViewById(com.soltebex.eshop.R.id.groupbuy_originalprice);
            groupbuy_buy =(TextView)itemView.findViewById(com.soltebex.eshop.R.id.groupbuy_buy);
            groupbuy_countdown_key =(TextView)itemView.findViewById(com.soltebex.eshop.R.id.groupbuy_countdown_key);
        }
        public void setinfo(GroupBuy item) {
            // getPosition gives -1 for a holder not bound to a row, and the >= 0 test keeps
            // datas.get from being called with it.
            int postion = this.getPosition();
            // For example, a change for id "A" redraws only the holder whose datas entry at its
            // position also has id "A".
            if (postion >= 0 && item.refreshGroupBuyid.equals(datas.get(postion).refreshGroupBuyid)) {
                Glide.with(context).load("http://203.0.113.10/eshop-web/upload/" + item.goodsUrl).centerCrop().placeholder(com.soltebex.eshop.R.drawable.pic_loading).crossFade().into(groupbuy_img);
                groupbuy_title.setText(item.goodsName);
                groupbuy_countdown.setText(CommonUtil.commondatestr(item.terminalTime, "HH:mm:ss"));
                groupbuy_surplus_count.setText("成团人数" +item.finishPerson + "人");
                try {
                    // The price shown is the last stepCost entry; an empty or null list or an
                    // unparsable value throws, is caught, and the price text keeps its previous
                    // value.
                    int length = item.stepCost.size();
                    groupbuy_originalprice.setText("￥" + CommonUtil.formatincometext(Double.parseDouble(item.stepCost.get(length-1).stepCost)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                groupbuy_countdown_key.setText("开始倒计时：");
                groupbuy_buy.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any other holder type is left untouched.
        if (viewHolder instanceof ReslutViewholder) {
            GroupBuy item = datas.get(position);
            ReslutViewholder reslutViewholder = ((ReslutViewholder) viewHolder);

            // Same drawing as setinfo, but from datas at the bound position rather than from a
            // pushed item.
            Glide.with(context).load("http://203.0.113.10/eshop-web/upload/" + item.goodsUrl).centerCrop().placeholder(com.soltebex.eshop.R.drawable.pic_loading).crossFade().into(reslutViewholder.groupbuy_img);
            reslutViewholder.groupbuy_title.setText(item.goodsName);
            reslutViewholder.groupbuy_countdown.setText(CommonUtil.commondatestr(item.terminalTime, "HH:mm:ss"));
            reslutViewholder.groupbuy_surplus_count.setText("成团人数" + item.finishPerson + "人");
            try {
                int length = item.stepCost.size();
                reslutViewholder.groupbuy_originalprice.setText("￥" + CommonUtil.formatincometext(Double.parseDouble(item.stepCost.get(length-1).stepCost)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            reslutViewholder.groupbuy_countdown_key.setText("开始倒计时：");
            reslutViewholder.groupbuy_buy.setVisibility(View.INVISIBLE);

        }
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }
}
