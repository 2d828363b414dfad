/*
 * Binds a ranked product list for a topic page. The first three rows get a top-1 to top-3 badge,
 * and every row shows the product image from the upload server, its name, summary and price.
 * Tapping a row's buy button opens ProductDetailActivity with that product's goodsid.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.entity.ZhuanTiDetail;

import java.util.List;

public class ProCommonListAdapter extends SuperAdapter<ZhuanTiDetail> {
    private Context context;
    private List<ZhuanTiDetail> list;
    public ProCommonListAdapter(final Context context, List<ZhuanTiDetail> list, int layoutResId) {
        super(context, list, layoutResId);
        this.context = context;
        this.list = list;

    }

    @Override
    protected void getMyDropDownView(int position, View convertView, ZhuanTiDetail item) {

    }

    /**
     * pos is the row's position in the list, and it alone decides which rank badge is shown.
     */
    @Override
    protected void setData(int pos, View convertView, final ZhuanTiDetail itemData) {
        ImageView pro_common_title_img = getViewFromHolder(convertView,R.id.pro_common_title_img );

        ImageView pro_common_img = getViewFromHolder(convertView,R.id.pro_common_img);
        TextView pro_common_name = getViewFromHolder(convertView,R.id.pro_common_name );
        TextView pro_common_desc = getViewFromHolder(convertView,R.id.pro_common_desc);
        TextView pro_common_saleprice = getViewFromHolder(convertView, R.id.pro_common_saleprice);

        TextView pro_common_buy = getViewFromHolder(convertView, R.id.pro_common_buy);
        // Only positions 0 to 2 set a badge image; other positions clear the one a reused row may
        // still show.
        switch (pos){
            case 0:
                pro_common_title_img.setImageResource(R.drawable.img_title_top1);
                break;
            case 1:
                pro_common_title_img.setImageResource(R.drawable.img_title_top2);
                break;
            case 2:
                pro_common_title_img.setImageResource(R.drawable.img_title_top3);
                break;
            default:
                pro_common_title_img.setImageDrawable(null);
                break;
        }
        // The image URL is the fixed upload path with mainimage appended; a loading placeholder
        // shows until Glide finishes, and Glide also replaces an earlier request on a reused view.
        Glide.with(context).load("http://203.0.113.10/eshop-web/upload/"+itemData.mainimage).centerCrop().placeholder(R.drawable.pic_loading).crossFade().into(pro_common_img);
        pro_common_name.setText(itemData.goodsshowname);
        pro_common_desc.setText(itemData.goodssummary);
        // The price is printed unformatted after the currency sign; unlike the other adapters, it
        // does not go through CommonUtil.
        pro_common_saleprice.setText("￥"+itemData.price);

        // The listener is replaced on every bind and captures the current itemData, so a reused
        // row opens the product it now shows.
        pro_common_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent proIntent = new Intent(context, ProductDetailActivity.class);
                // Only goodsid is sent, so the detail screen has to load the product from that id.
                proIntent.putExtra("goodsid",itemData.goodsid);
                context.startActivity(proIntent);
            }
        });

    }
}
