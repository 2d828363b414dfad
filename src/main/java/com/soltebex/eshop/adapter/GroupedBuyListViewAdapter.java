/*
 * Lists group-buy products, each row showing the image, name, end time, required group size and
 * lowest tiered price. The buy button on every row is given the grey shape and made unclickable,
 * and no click handling is set here.
 */
package com.soltebex.eshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.GroupBuy;
import com.soltebex.eshop.utils.CommonUtil;

import java.util.List;

public class GroupedBuyListViewAdapter extends SuperAdapter<GroupBuy> {

    private List<GroupBuy> list;
    private Context context;

    public GroupedBuyListViewAdapter(Context context, List<GroupBuy> data, int layoutRes) {
        super(context, data, layoutRes);
        this.list = data;
        this.context = context;
    }

    /**
     * setBackground below needs API 16, and this annotation keeps lint from flagging it.
     */
    @SuppressLint("NewApi")
	@Override
    protected void setData(final int pos,View convertView, final GroupBuy itemData) {
        final ImageView groupbuy_img = getViewFromHolder(convertView, R.id.groupbuy_img);
        final TextView groupbuy_title = getViewFromHolder(convertView, R.id.groupbuy_title);
        final TextView groupbuy_countdown_key = getViewFromHolder(convertView, R.id.groupbuy_countdown_key);
        final TextView groupbuy_countdown = getViewFromHolder(convertView, R.id.groupbuy_countdown);
        final TextView groupbuy_surplus_count = getViewFromHolder(convertView, R.id.groupbuy_surplus_count);//成团人数
        final TextView groupbuy_originalprice = getViewFromHolder(convertView, R.id.groupbuy_originalprice);//最低单价
        final TextView groupbuy_buy = getViewFromHolder(convertView, R.id.groupbuy_buy);

        Glide.with(context)
                .load("http://203.0.113.10/lbt-eshop-web/upload/"+itemData.goodsUrl)
                .centerCrop()
                .placeholder(R.drawable.pic_loading)
                .crossFade()
                .into(groupbuy_img);
        groupbuy_title.setText(itemData.goodsName);
        groupbuy_buy.setBackground(context.getResources().getDrawable(R.drawable.pro_gray_shape));
        groupbuy_buy.setClickable(false);
        groupbuy_countdown_key.setText("结束时间：");
        // endtime must be a long in text form; it is parsed outside the try, so a bad value throws
        // out of setData.
        groupbuy_countdown.setText(CommonUtil.datestr(Long.parseLong(itemData.endtime)));
        groupbuy_surplus_count.setText("成团人数"+itemData.finishPerson+"人");
        // Takes the last step as the lowest price, so stepCost must be ordered with the cheapest
        // step last; a missing step price only skips the price text.
        try {
            // An empty step list gives get(-1), which throws and is caught, as does a stepCost
            // that is not a number.
            int len =  itemData.stepCost.size();
            // formatincometext receives the parsed double, so stepCost text such as 12.5 is shown
            // through CommonUtil's formatting.
            groupbuy_originalprice.setText("最低￥"+CommonUtil.formatincometext(Double.parseDouble(itemData.stepCost.get(len-1).stepCost)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getMyDropDownView(int pos, View convertView, GroupBuy itemData) {

    }

}
