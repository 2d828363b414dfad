/*
 * Binds rush-buy items to RecyclerView rows and keeps their countdowns moving by listening to the
 * shared RushBuyCountDownTimerManager observable. Each holder made in onCreateViewHolder is stored
 * in viewholders. When the manager reports a changed item through onChanged, checkTime hands it to
 * every stored holder, and setinfo redraws only the holder whose current row has the same
 * refreshrushbuyid. startObservable must be called before updates arrive, and stopObservable ends
 * them. A row whose formatted countdown reads 00:00:00 hides its buy button; any other row shows
 * it, and a click opens the product detail screen.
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
import com.soltebex.eshop.activity.RushBuyProductDetailActivity;
import com.soltebex.eshop.cutdown.RushBuyCountDownObserver;
import com.soltebex.eshop.cutdown.RushBuyCountDownTimerManager;
import com.soltebex.eshop.entity.RushBuy;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 抢购结果 RecyclerView 适配器
 */
public class RushingBuyResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
							implements RushBuyCountDownObserver{
	/**
	 * Rows are read from this list by position, so it must cover every position below
	 * getItemCount; the list passed in is held directly, not copied.
	 */
	public List<RushBuy> datas = null;
	private Context context;
    /**
     * Every holder created so far, in creation order; recycled holders stay in it, so a pushed
     * update reaches each holder whatever row it shows now.
     */
    private LinkedList<RushingReslutViewholder> viewholders = new LinkedList<RushingReslutViewholder>();

	public RushingBuyResultAdapter(Context ctx, List<RushBuy> mDatas){
		datas = mDatas;
		context = ctx;
		}

	/**
	 * Registration makes onChanged receive the manager's updated items; pair each call with
	 * stopObservable.
	 */
	public void startObservable(){
		RushBuyCountDownTimerManager.getInstance().countDownObservable.registerObserver(this);
	}

	/**
	 * Gives the item to every stored holder; each holder decides for itself whether the item
	 * belongs to the row it currently shows.
	 */
	private void checkTime(RushBuy item) {
		for(ListIterator<RushingReslutViewholder> iterator = viewholders.listIterator();iterator.hasNext();){
			RushingReslutViewholder viewholder = iterator.next();
			viewholder.setinfo(item);
		}
	}
	
	public void stopObservable(){
		RushBuyCountDownTimerManager.getInstance().countDownObservable.unregisterObserver(this);
	}

	@Override
	public void onChanged(RushBuy item) {
		checkTime(item);

	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// The parent's context replaces the one from the constructor, so Glide loads and
		// detail-screen starts use the view's context.
		context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_listview_rushbuying_item,parent, false);
		RushingReslutViewholder viewholder = new RushingReslutViewholder(view);
		viewholders.add(viewholder);
		return viewholder;
	}

	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof RushingReslutViewholder) {
            final RushBuy item = datas.get(position);

            RushingReslutViewholder reslutViewholder = (RushingReslutViewholder) holder;
            Glide.with(context)
                .load("http://203.0.113.10/eshop-web/upload/" + item.mainimage)
                .centerCrop()
                .placeholder(R.drawable.pic_loading)
                .crossFade()
                .into(reslutViewholder.rushbuy_img);
            reslutViewholder.rushbuy_title.setText(item.goodsname);
            // currentTimestamp goes through fromateTime, e.g. 3725000 becomes 01:02:05; the text
            // set here is read back below to choose the button state.
            reslutViewholder.rushbuy_countdown.setText(fromateTime(item.currentTimestamp));
            reslutViewholder.rushbuy_surplus_count.setText("剩余"+item.count+"件");
            if(String.valueOf(item.discountprice) !=null)
				reslutViewholder.rushbuy_originalprice.setText("￥" + CommonUtil.formatincometext(item.discountprice));

            // The check reads the displayed text, so it matches only when the remaining time
            // formats to exactly 00:00:00, which means under one whole second (e.g. 999 ms divides
            // down to 0 seconds).
            if(!StringUtils.isEqual(reslutViewholder.rushbuy_countdown.getText().toString().trim(),"00:00:00"))
            {
                reslutViewholder.rushbuy_buy.setVisibility(View.VISIBLE);
                reslutViewholder.rushbuy_buy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent(context, RushBuyProductDetailActivity.class);
                        // The goods id is sent as a string, while the rush-buy id is sent with its
                        // own type.
                        intent.putExtra("goodsid", String.valueOf(item.goodsid));
                        intent.putExtra("robid", item.id);
                        context.startActivity(intent);
                    }

                });
            }
            else
            {
                // Only a row that turns expired here asks for a full rebind, and posts it, as a
                // refresh may not be asked for inside the layout that binds the row; a row bound
                // again as expired asks for none, so the rebind does not start itself over.
                boolean turned = reslutViewholder.rushbuy_buy.getVisibility() == View.VISIBLE;
                reslutViewholder.rushbuy_buy.setVisibility(View.INVISIBLE);
                if (turned) reslutViewholder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
		}

	}

    /**
     * Cuts milliseconds to whole seconds and pads each field of formatLongToTimeStr's result to
     * two digits. For example, 3725000 gives 3725 seconds, then 1:2:5, then 01:02:05. Hours are
     * not capped: 360000000 ms gives 100:00:00.
     */
    private String fromateTime(long endtime){
        String hourString = "";
        String minuteString = "";
        String secondString = "";
        endtime /=1000;
        formatLongToTimeStr(endtime);
        if((formatLongToTimeStr(endtime)).split(":")[0].length() ==1 ){
            hourString = "0"+formatLongToTimeStr(endtime).split(":")[0];
        }else{
            hourString = formatLongToTimeStr(endtime).split(":")[0];
        }
        if((formatLongToTimeStr(endtime)).split(":")[1].length() ==1 ){
            minuteString = "0"+formatLongToTimeStr(endtime).split(":")[1];
        }else{
            minuteString = formatLongToTimeStr(endtime).split(":")[1];
        }
        if((formatLongToTimeStr(endtime)).split(":")[2].length() ==1 ){
            secondString = "0"+formatLongToTimeStr(endtime).split(":")[2];
        }else{
            secondString = formatLongToTimeStr(endtime).split(":")[2];
        }
        return hourString + ":" + minuteString + ":" + secondString;
    }


	/**
	 * 倒计时调用方法
	 * @param l
	 * @return
	 */
	public String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		// Splits whole seconds into unpadded hours, minutes and seconds, with hours taking any
		// excess; 3725 gives 1:2:5 and 45 gives 0:0:45. intValue keeps only the low 32 bits of the
		// Long.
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
	public int getItemCount() {
		// The count follows datas, so whoever changes that list must also notify the adapter.
		return datas.size();
	}

    /**
     * Holds the six row views, looked up once from the item layout, so both binds and pushed
     * updates skip findViewById.
     */
    class RushingReslutViewholder extends RecyclerView.ViewHolder{
     ImageView rushbuy_img;
     TextView rushbuy_title;
     TextView rushbuy_countdown;
     TextView rushbuy_surplus_count;
     TextView rushbuy_originalprice;
     TextView rushbuy_buy;

    public RushingReslutViewholder(View itemView) {
        super(itemView);
        rushbuy_img=(ImageView) itemView.findViewById(R.id.rushbuy_img);
        rushbuy_title=(TextView) itemView.findViewById(R.id.rushbuy_title);
        rushbuy_countdown=(TextView) itemView.findViewById(R.id.rushbuy_countdown);
        rushbuy_surplus_count=(TextView) itemView.findViewById(R.id.rushbuy_surplus_count);
        rushbuy_originalprice=(TextView) itemView.findViewById(R.id.rushbuy_originalprice);
        rushbuy_buy=(TextView) itemView.findViewById(R.id.rushbuy_buy);
    }

        /**
         * Redraws this holder from a pushed item only when the holder has a position (getPosition
         * not negative) and the item's refreshrushbuyid equals that of the row's data entry; any
         * other update is ignored. An item that has reached 00:00:00 hides the button and
         * refreshes the whole list at once.
         */
        public void setinfo(final RushBuy item){
            int postion = this.getPosition();
            if(postion >= 0) {
                if (item.refreshrushbuyid.equals(datas.get(postion).refreshrushbuyid)) {
                    Glide.with(context)
                            .load("http://203.0.113.10/eshop-web/upload/" + item.mainimage)
                            .centerCrop()
                            .placeholder(R.drawable.pic_loading)
                            .crossFade()
                            .into(rushbuy_img);
                    rushbuy_title.setText(item.goodsname);
                    rushbuy_countdown.setText(fromateTime(item.currentTimestamp));
                    rushbuy_surplus_count.setText("剩余" + item.count + "件");
                    if (String.valueOf(item.discountprice) != null)
                        rushbuy_originalprice.setText("￥" + CommonUtil.formatincometext(item.discountprice));

                    if (!StringUtils.isEqual(rushbuy_countdown.getText().toString().trim(), "00:00:00")) {
                        rushbuy_buy.setVisibility(View.VISIBLE);
                        rushbuy_buy.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, RushBuyProductDetailActivity.class);
                                intent.putExtra("goodsid", String.valueOf(item.goodsid));
                                intent.putExtra("robid", item.id);
                                context.startActivity(intent);
                            }

                        });
                    } else {
                        rushbuy_buy.setVisibility(View.INVISIBLE);
                        notifyDataSetChanged();
                    }
                }
            }
        }

     
 }
}
