/*
 * Shows group-buy results in a RecyclerView and redraws rows from a shared countdown observable.
 * startObservable registers the adapter with GroupBuyCountDownTimerManager's observable and
 * stopObservable unregisters it. onCreateViewHolder records every holder it makes, and each
 * onChanged call hands the item to all of them. A holder redraws only when the item's
 * refreshGroupBuyid matches the entry at its position. A row whose countdown text equals 00:00:00
 * hides its buy view and triggers a full rebind.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.GroupBuyProductDetailActivity;
import com.soltebex.eshop.cutdown.GroupBuyCountDownObserver;
import com.soltebex.eshop.cutdown.GroupBuyCountDownTimerManager;
import com.soltebex.eshop.entity.GroupBuy;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class GroupingBuyResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupBuyCountDownObserver {

    //数据集
    public List<GroupBuy> datas;
    /**
     * Overwritten with the RecyclerView's context in onCreateViewHolder, so intents and image
     * loads after the first holder use that context.
     */
    private Context context;
    /**
     * Each holder made by onCreateViewHolder is added here and none is removed, so countdown
     * updates also reach recycled and detached holders; setinfo filters them by position.
     */
    private LinkedList<ReslutViewholder> viewholders=new LinkedList<>();
    public GroupingBuyResultAdapter(Context ctx, List<GroupBuy> mDatas) {
        this.datas = mDatas;
        this.context = ctx;
    }

    
    /**
     * Pairs with stopObservable; between the two calls, the observable can call onChanged on this
     * adapter.
     */
    public void startObservable(){
    	GroupBuyCountDownTimerManager.getInstance().countDownObservable.registerObserver(this);
    }
    private void checkTime(GroupBuy item){
    	// Passes the changed item to every recorded holder; each holder decides for itself whether
    	// the item is the one it shows.
    	for(ListIterator<ReslutViewholder> iterator = viewholders.listIterator();iterator.hasNext();){
    		ReslutViewholder viewholder=iterator.next();
    		viewholder.setinfo(item);
    	}
    	
    }
    
    /**停止观察
     * 
     */
    public void stopObservable(){
    	GroupBuyCountDownTimerManager.getInstance().countDownObservable.unregisterObserver(this);
    }

	@Override
	public void onChanged(GroupBuy item) {
		checkTime(item);
	}

	//创建VIewHolder，这里将子项布局载入
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    context = parent.getContext();
	    View view = LayoutInflater.from(context).inflate(R.layout.fragment_listview_groupingbuy_item, parent,false);
	    ReslutViewholder viewholder=new  ReslutViewholder(view);
	    viewholders.add(viewholder);
	    return viewholder;
	}
	
	//绑定，这里将相应的子项数据和VIewHolder中的控件绑定在一起
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
	    // onCreateViewHolder only makes ReslutViewholder, so this check passes for every holder it
	    // created.
	    if(holder instanceof ReslutViewholder){
	        final GroupBuy item = datas.get(position);
	        ReslutViewholder reslutViewholder=((ReslutViewholder) holder);
	        Glide.with(context).load("http://203.0.113.10/eshop-web/upload/"+item.goodsUrl)
			.centerCrop().placeholder(R.drawable.pic_loading)
			.crossFade().into(reslutViewholder.groupbuy_img);
	        reslutViewholder.groupbuy_title.setText(item.goodsName);
	        // The expiry test below reads this text back, so the pattern passed here decides what
	        // counts as expired.
	        reslutViewholder.groupbuy_countdown.setText(CommonUtil.commondatestr(item.terminalTime,"HH:mm:ss"));
        	reslutViewholder.groupbuy_surplus_count.setText("成团人数"+item.finishPerson+"人");
	        try{
	    		int length=item.stepCost.size();
	    		// The step price string is parsed as a double before formatting; a non-numeric
	    		// value throws NumberFormatException, which is caught along with an empty or null
	    		// list.
	    		reslutViewholder.groupbuy_originalprice.setText("￥"+CommonUtil.formatincometext((Double.parseDouble(item.stepCost.get(length-1).stepCost))));
	    	}catch (Exception e) {
	    		e.printStackTrace();
			}
	        // Expiry is a text comparison: the row is live unless the shown countdown, trimmed,
	        // equals "00:00:00".
	        if(!StringUtils.isEqual(reslutViewholder.groupbuy_countdown.getText().toString().trim(), "00:00:00")){
	        	reslutViewholder.groupbuy_buy.setVisibility(View.VISIBLE);
	        	// A new listener captures this position's item, so a recycled holder does not open
	        	// the item it showed before.
	        	reslutViewholder.groupbuy_buy.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
						Intent intent=new Intent(context,GroupBuyProductDetailActivity.class);
						intent.putExtra("goodsid", item.goodsid);
						intent.putExtra("groupid", item.id);
						context.startActivity(intent);
            		}
            	});
	        }else{
	        	// Only a row that turns expired here asks for a full refresh, and posts it, as a
	        	// refresh may not be asked for inside the layout that binds the row; a row bound
	        	// again as expired asks for none, so the refresh does not start itself over.
	        	boolean turned=reslutViewholder.groupbuy_buy.getVisibility()==View.VISIBLE;
	        	reslutViewholder.groupbuy_buy.setVisibility(View.INVISIBLE);
	        	if(turned) reslutViewholder.itemView.post(new Runnable() {
	        		@Override
	        		public void run() {
	        			GroupingBuyResultAdapter.this.notifyDataSetChanged();
	        		}
	        	});
	        }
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
	class ReslutViewholder extends RecyclerView.ViewHolder{
	    ImageView groupbuy_img;
	    TextView groupbuy_title;
	    TextView groupbuy_countdown;
	    TextView groupbuy_surplus_count;
	    TextView groupbuy_originalprice;
	    TextView groupbuy_buy;
	    public ReslutViewholder(View itemView) {
	        super(itemView);
	        groupbuy_img=(ImageView)itemView.findViewById(R.id.groupbuy_img);
	        groupbuy_title=(TextView)itemView.findViewById(R.id.groupbuy_title);
	        groupbuy_countdown=(TextView)itemView.findViewById(R.id.groupbuy_countdown);
	        groupbuy_surplus_count=(TextView)itemView.findViewById(R.id.groupbuy_surplus_count);
	        groupbuy_originalprice=(TextView)itemView.findViewById(R.id.groupbuy_originalprice);
	        groupbuy_buy=(TextView)itemView.findViewById(R.id.groupbuy_buy);
	    }
		
		/**
		 * Redraws this row from an observer item, but only when that item's refreshGroupBuyid
		 * equals the one in datas at this holder's position; an update for the group in row 2
		 * changes only the holder now at row 2.
		 */
		public void setinfo(final GroupBuy item) {
			// getPosition gives -1 for a holder that is not bound to data, which skips entries of
			// viewholders that have left the list.
			int postion=getPosition();
			if(postion>=0){
				if(item.refreshGroupBuyid.equals(datas.get(postion).refreshGroupBuyid)){
					// Made visible first, so a row that was shown as expired and now has time left
					// shows its buy view again; the else branch hides it.
					groupbuy_buy.setVisibility(View.VISIBLE);
					Glide.with(context).load("http://203.0.113.10/eshop-web/upload/"+item.goodsUrl)
					.centerCrop().placeholder(R.drawable.pic_loading)
					.crossFade().into(groupbuy_img);
					groupbuy_title.setText(item.goodsName);
					groupbuy_countdown.setText(CommonUtil.commondatestr(item.terminalTime,"HH:mm:ss"));
					groupbuy_surplus_count.setText("成团人数"+item.finishPerson+"人");
					try{
						int length=item.stepCost.size();
						groupbuy_originalprice.setText("￥"+CommonUtil.formatincometext((Double.parseDouble(item.stepCost.get(length-1).stepCost))));
					}catch (Exception e) {
						e.printStackTrace();
					}
					// The same text-based expiry test as in onBindViewHolder.
					if(!StringUtils.isEqual(groupbuy_countdown.getText().toString().trim(), "00:00:00")){
						groupbuy_buy.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,GroupBuyProductDetailActivity.class);
								intent.putExtra("goodsid", item.goodsid);
								intent.putExtra("groupid", item.id);
								context.startActivity(intent);
							}
						});
					}else{
						groupbuy_buy.setVisibility(View.INVISIBLE);
						// An expired row forces a full rebind from within the observer callback.
						GroupingBuyResultAdapter.this.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
