/*
 * Lists favourited goods, each row loading the product image from the server's upload folder by
 * its mainimage name and showing the name and sell price. A tap on a row's cancel view goes to the
 * listener set through setCanClickListener, with the item and its position. If no listener is set,
 * the tap does nothing.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Favourite;

import java.util.List;

public class FavouriteListAdapter extends SuperAdapter<Favourite> {
    private Context context;

    private cancelFavouriteClickListener canClickListener;

    public interface cancelFavouriteClickListener {
        public void oncancelClick(Favourite favouriteListBean, int position);
    }

    public void setCanClickListener(cancelFavouriteClickListener canClickListener) {
        this.canClickListener = canClickListener;
    }

    public FavouriteListAdapter(Context context, List<Favourite> data, int layoutRes) {
        super(context, data, layoutRes);
        this.context = context;
    }

    @Override
    protected void setData(final int pos, View convertView, final Favourite itemData) {
        final ImageView favourite_imgiv = getViewFromHolder(convertView, R.id.favourite_img);
        final TextView favourite_titletv = getViewFromHolder(convertView, R.id.favourite_title);
        final TextView favourite_pricetv = getViewFromHolder(convertView, R.id.favourite_price);
        final TextView favourite_canceltv = getViewFromHolder(convertView, R.id.favourite_cancel);

        // Glide shows pic_loading until the image arrives and crops it to fill the view; mainimage
        // is appended as is, so it must already be a path relative to the upload folder.
        Glide.with(context)
                .load("http://203.0.113.10/lbt-eshop-web/upload/"+itemData.mainimage)
                .centerCrop()
                .placeholder(R.drawable.pic_loading)
                .crossFade()
                .into(favourite_imgiv);
        favourite_titletv.setText(itemData.goodsname);
        // sellprice is printed as is, without the CommonUtil formatting that the order adapters
        // apply to prices.
        favourite_pricetv.setText("￥"+itemData.sellprice);
        favourite_canceltv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(canClickListener !=null){
                    //通知activity
                    canClickListener.oncancelClick(itemData, pos);
                }
            }
        });
    }

    @Override
    protected void getMyDropDownView(int pos, View convertView, Favourite itemData) {

    }

}
