/*
 * Feeds a home-page RecyclerView grid of group-buys and takes updates from
 * HomeGroupBuyCountDownTimerManager's observable, in the same way as GroupingBuyResultAdapter.
 * startObservable and stopObservable register and unregister the adapter, onCreateViewHolder
 * records each holder, and onChanged hands the item to every recorded holder. A holder redraws
 * only when the item's refreshGroupBuyid matches the entry at its position. Each row shows the
 * group title, a "仅剩" countdown built from endtimes, the last step price, a struck-through market
 * price and a paying-member count. Tapping the row layout or its image opens the detail activity
 * with goodsid and groupid, and no row is hidden or disabled when its countdown runs out.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.GroupBuyProductDetailActivity;
import com.soltebex.eshop.cutdown.HomeGroupBuyCountDownObserver;
import com.soltebex.eshop.cutdown.HomeGroupBuyCountDownTimerManager;
import com.soltebex.eshop.entity.GroupBuy;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class HomeGroupBuyResultAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> implements HomeGroupBuyCountDownObserver {


    //数据集
    public List<GroupBuy> datas;
    /**
     * Replaced by the RecyclerView's context when a holder is created; intents and image loads use
     * whichever context was set last.
     */
    private Context context;
    /**
     * Grows with each created holder and is never pruned; setinfo skips entries that have no
     * position.
     */
    private LinkedList<ReslutViewholder> viewholders=new LinkedList<>();
    public HomeGroupBuyResultAdapter(Context ctx, List<GroupBuy> mDatas) {
        this.datas = mDatas;
        this.context = ctx;
    }


    /**
     * Registers this adapter with the singleton observable; stopObservable undoes the
     * registration.
     */
    public void startObservable(){
        HomeGroupBuyCountDownTimerManager.getInstance().countDownObservable.registerObserver(this);
    }
    private void checkTime(GroupBuy item){
        // Every recorded holder gets the item, whether it is bound or not.
        for(ListIterator<ReslutViewholder> iterator = viewholders.listIterator();iterator.hasNext();){
            ReslutViewholder viewholder=iterator.next();
            viewholder.setinfo(item);
        }

    }

    /**停止观察
     *
     */
    public void stopObservable(){
        HomeGroupBuyCountDownTimerManager.getInstance().countDownObservable.unregisterObserver(this);
    }

    @Override
    public void onChanged(GroupBuy item) {
        checkTime(item);
    }

    //创建VIewHolder，这里将子项布局载入
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflates the grid item layout; the holder is also kept in viewholders so that observer
        // updates can reach it.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_gridview_groupbuy_item, parent,false);
        ReslutViewholder viewholder=new  ReslutViewholder(view);
        viewholders.add(viewholder);
        return viewholder;
    }

    //绑定，这里将相应的子项数据和VIewHolder中的控件绑定在一起
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ReslutViewholder, so this check passes for every holder
        // it made.
        if(holder instanceof ReslutViewholder){
            final GroupBuy item = datas.get(position);
            ReslutViewholder reslutViewholder=((ReslutViewholder) holder);

            // A null grouptitle leaves whatever text the view already has.
            if(item.grouptitle!=null){
                reslutViewholder.groupbuy_membertv.setText(item.grouptitle);
            }
            // The countdown is built from endtimes, not from terminalTime as in the other
            // group-buy adapters, and is prefixed with "仅剩".
            reslutViewholder.home_groupbuy_countdowntv.setText("仅剩"+CommonUtil.commondatestr(item.endtimes,"HH:mm:ss"));
            // Uses the last step price; as in the group-buy list adapter, a missing step price
            // only skips the price text.
            try{
                reslutViewholder.groupbuy_salepricetv.setText("￥"+item.stepCost.get(item.stepCost.size()-1).stepCost);
            }catch (Exception e) {
                e.printStackTrace();
            }
            reslutViewholder.groupbuy_marketpricetv.setText("￥"+item.price);
            // groupcount is compared as text, so a value that prints as 0 falls back to gcnt. With
            // groupcount 0 and gcnt 5 the row reads 已有5人付款 and [5人团]; with groupcount 3 both texts
            // use 3.
            if(StringUtils.isEqual(String.valueOf(item.groupcount),"0")){
                reslutViewholder.groupbuy_paymembertv.setText("已有"+item.gcnt+"人付款");
                reslutViewholder.group_sumtv.setText("["+item.gcnt+"人团]");
            }else{
                reslutViewholder.groupbuy_paymembertv.setText("已有"+item.groupcount+"人付款");
                reslutViewholder.group_sumtv.setText("["+item.groupcount+"人团]");
            }
            // setFlags replaces the whole flag set with strike-through alone, which drops
            // anti-aliasing; the next line turns it back on.
            reslutViewholder.groupbuy_marketpricetv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            reslutViewholder.groupbuy_marketpricetv.getPaint().setAntiAlias(true);
            // The image path comes from groupimg here, not from goodsUrl.
            Glide.with(context).load("http://203.0.113.10/eshop-web/upload/"+item.groupimg)
                    .centerCrop().placeholder(R.drawable.pic_loading)
                    .crossFade().into(reslutViewholder.groupbuy_img);
            // Listeners are set again on every bind so that they capture this position's item.
            reslutViewholder.groupbuy_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent groupbuyDetailIntent=new Intent(context,GroupBuyProductDetailActivity.class);
                    groupbuyDetailIntent.putExtra("goodsid", item.goodsid);
                    groupbuyDetailIntent.putExtra("groupid", item.id);
                    context.startActivity(groupbuyDetailIntent);
                }
            });
            // The image gets the same listener as the row layout, so a tap on either opens the
            // detail page.
            reslutViewholder.groupbuy_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent groupbuyDetailIntent=new Intent(context,GroupBuyProductDetailActivity.class);
                    groupbuyDetailIntent.putExtra("goodsid", item.goodsid);
                    groupbuyDetailIntent.putExtra("groupid", item.id);
                    context.startActivity(groupbuyDetailIntent);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }



    /**ViewHolder，其实就相当于一个ListView子项布局中的各个控件
     *
     *
     */
    class ReslutViewholder extends  RecyclerView.ViewHolder{
        /**
         * View references are looked up once per holder; both binds and observer updates write
         * into them.
         */
        LinearLayout groupbuy_ll;
        ImageView groupbuy_img;
        TextView groupbuy_membertv;
        TextView groupbuy_paymembertv;
        TextView group_sumtv;
        TextView groupbuy_salepricetv;
        TextView groupbuy_marketpricetv;
        TextView home_groupbuy_countdowntv;
        public ReslutViewholder(View itemView) {
            super(itemView);
            groupbuy_ll=(LinearLayout)itemView.findViewById(R.id.groupbuy_ll);
            groupbuy_img=(ImageView)itemView.findViewById(R.id.groupbuy_img);
            groupbuy_membertv=(TextView)itemView.findViewById(R.id.groupbuy_member);
            groupbuy_paymembertv=(TextView)itemView.findViewById(R.id.groupbuy_paymember);
            group_sumtv=(TextView)itemView.findViewById(R.id.group_sum);
            groupbuy_salepricetv=(TextView)itemView.findViewById(R.id.groupbuy_saleprice);
            groupbuy_marketpricetv=(TextView)itemView.findViewById(R.id.groupbuy_marketprice);
            home_groupbuy_countdowntv=(TextView)itemView.findViewById(R.id.home_groupbuy_countdown);
        }

        /**
         * Repeats onBindViewHolder's drawing for an observer item, except for the group title,
         * which only the bind sets.
         */
        public void setinfo(final GroupBuy item) {
            // -1 means the holder is not bound to data, as with entries of viewholders that have
            // left the grid.
            int postion=getPosition();
            if(postion>=0){
                // Only a holder whose current data entry has the same refreshGroupBuyid redraws;
                // an update for the item in row 4 changes the holder at row 4 and no other holder
                // unless another entry shares that id.
                if(item.refreshGroupBuyid.equals(datas.get(postion).refreshGroupBuyid)){
                    // Unlike GroupingBuyResultAdapter, nothing here tests the text against
                    // 00:00:00, so an expired row keeps its click listeners.
                    home_groupbuy_countdowntv.setText("仅剩"+CommonUtil.commondatestr(item.endtimes,"HH:mm:ss"));
                    try{
                        groupbuy_salepricetv.setText("￥"+item.stepCost.get(item.stepCost.size()-1).stepCost);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    groupbuy_marketpricetv.setText("￥"+item.price);
                    if(StringUtils.isEqual(String.valueOf(item.groupcount),"0")){
                        groupbuy_paymembertv.setText("已有"+item.gcnt+"人付款");
                        group_sumtv.setText("["+item.gcnt+"人团]");
                    }else{
                        groupbuy_paymembertv.setText("已有"+item.groupcount+"人付款");
                        group_sumtv.setText("["+item.groupcount+"人团]");
                    }
                    // Reapplied on each update for the same reason as in the bind, since setFlags
                    // clears anti-aliasing.
                    groupbuy_marketpricetv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    groupbuy_marketpricetv.getPaint().setAntiAlias(true);
                    Glide.with(context).load("http://203.0.113.10/eshop-web/upload/"+item.groupimg)
                            .centerCrop().placeholder(R.drawable.pic_loading)
                            .crossFade().into(groupbuy_img);
                    groupbuy_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent groupbuyDetailIntent=new Intent(context,GroupBuyProductDetailActivity.class);
                            groupbuyDetailIntent.putExtra("goodsid", item.goodsid);
                            groupbuyDetailIntent.putExtra("groupid", item.id);
                            context.startActivity(groupbuyDetailIntent);
                        }
                    });
                    groupbuy_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent groupbuyDetailIntent=new Intent(context,GroupBuyProductDetailActivity.class);
                            groupbuyDetailIntent.putExtra("goodsid", item.goodsid);
                            groupbuyDetailIntent.putExtra("groupid", item.id);
                            context.startActivity(groupbuyDetailIntent);
                        }
                    });
                }
            }
        }
    }
}
