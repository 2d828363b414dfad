/*
 * Fills each goods row inside an order with its image, its name with the quantity, the chosen
 * option names and the discounted price. Every row tap goes to one shared OnItemClickListener,
 * which is given no goods or position, so the owner decides what a tap means.
 * CompleteOrderListViewAdapter uses it to open the order's detail screen.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Goods;
import com.soltebex.eshop.utils.CommonUtil;

import java.util.List;

public class GoodsListAdapter extends SuperAdapter<Goods> {
    private Context context;

    private OnItemClickListener mOnItemClickListener;
    /**
     * Takes no arguments, so callers that need context capture it themselves when they create the
     * listener.
     */
    public interface OnItemClickListener {
        public  void onClickListener();
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener=onItemClickListener;
    }

    public GoodsListAdapter(Context context, List<Goods> data, int layoutRes) {
        super(context, data, layoutRes);
        this.context = context;
    }

    @Override
    protected void setData(int pos, View convertView, final Goods itemData) {
        final RelativeLayout sublistview_rl = getViewFromHolder(convertView, R.id.sublistview_rl);
        final ImageView pro_imgiv = getViewFromHolder(convertView, R.id.product_img);
        final TextView pro_titletv = getViewFromHolder(convertView, R.id.product_title);
        final TextView product_valuenamestv = getViewFromHolder(convertView, R.id.product_valuenames);
        final TextView pro_originalpricetv = getViewFromHolder(convertView, R.id.product_originalprice);

        Glide.with(context)
                .load("http://203.0.113.10/lbt-eshop-web/upload/"+itemData.mainimage)
                .centerCrop()
                .placeholder(R.drawable.pic_loading)
                .crossFade()
                .into(pro_imgiv);
        // A name of Pen with buycount 2 reads Pen x2.
        pro_titletv.setText(itemData.goodsname+" x"+itemData.buycount);
        product_valuenamestv.setText(itemData.valuenames);
        pro_originalpricetv.setText("￥"+CommonUtil.formatincometext(itemData.discountprice));

        sublistview_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so setOnItemClickListener must be called before any
                // row can be tapped.
                mOnItemClickListener.onClickListener();
            }
        });
    }

    @Override
    protected void getMyDropDownView(int pos, View convertView, Goods itemData) {

    }

}
