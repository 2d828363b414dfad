/*
 * Binds flash-sale items into grid cells: picture, summary, discount price, struck-through list
 * price, a sold count, remaining stock, and a title in which the brand appears both inside the
 * combined text and in its own view.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.RushBuy;
import com.soltebex.eshop.utils.StringUtils;

import java.util.List;

public class HomeRushBuyGridViewAdapter extends SuperAdapter<RushBuy> {
	private Context cxt;
	private List<RushBuy> list;
	public HomeRushBuyGridViewAdapter(Context context, List<RushBuy> data, int layoutRes) {
		super(context, data, layoutRes);
		list=data;
		cxt = context;
	}
	
	@Override
	protected void setData(int pos, View convertView,final RushBuy itemData) {
		ImageView rushbuy_img = getViewFromHolder(convertView, R.id.rushbuy_img);
		TextView rushbuy_rightnowtv = getViewFromHolder(convertView, R.id.rushbuy_rightnow);
		TextView rushbuy_name_totaltv = getViewFromHolder(convertView, R.id.rushbuy_name_total);
		TextView rushbuy_name_lefttv = getViewFromHolder(convertView, R.id.rushbuy_name_left);
		TextView rushbuy_desctv = getViewFromHolder(convertView, R.id.rushbuy_desc);
		TextView rushbuy_salepricetv = getViewFromHolder(convertView, R.id.rushbuy_saleprice);
		TextView rushbuy_marketpricetv = getViewFromHolder(convertView, R.id.rushbuy_marketprice);
		TextView rushbuy_salednumbertv = getViewFromHolder(convertView, R.id.rushbuy_salednumber);
		TextView rushbuy_nosalecounttv = getViewFromHolder(convertView, R.id.rushbuy_nosalecount);
		Glide.with(cxt)
			.load("http://203.0.113.10/eshop-web/upload/"+itemData.robimg).centerCrop()
		    .placeholder(R.drawable.pic_loading)
		    .crossFade()
		    .into(rushbuy_img);
		String strleft =itemData.brandname;
		rushbuy_desctv.setText(itemData.goodssummary);
		rushbuy_salepricetv.setText("￥"+itemData.discountprice);
		rushbuy_marketpricetv.setText("￥"+itemData.price);
		// When saledcount is 0 the cell falls back to totalsales; e.g. saledcount 0 and totalsales
		// 120 give "120人已抢购".
		if (StringUtils.isEqual(String.valueOf(itemData.saledcount), "0")) {
			rushbuy_salednumbertv.setText(itemData.totalsales+"人已抢购");
		}else {
			rushbuy_salednumbertv.setText(itemData.saledcount+"人已抢购");
		}
		rushbuy_nosalecounttv.setText("仅剩"+itemData.count+"件");
		//设置被删除的字体
		rushbuy_marketpricetv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		// setFlags replaces all paint flags, which drops anti-aliasing, so it is switched back on
		// right after.
		rushbuy_marketpricetv.getPaint().setAntiAlias(true);//抗锯齿
		// The brand prefix of the combined text is painted transparent over its own length, so it
		// stays invisible yet still takes up its width; with brand "ABC" and title "Shoes" the
		// text is "ABC Shoes" and both spans cover characters 0 to 3.
		SpannableStringBuilder style=new SpannableStringBuilder(strleft+" "+itemData.robtitle);   
        style.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),0,strleft.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);//背景色     
        style.setSpan(new ForegroundColorSpan(Color.TRANSPARENT),0,strleft.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);//前景色
        if(itemData.robtitle!=null){
        	rushbuy_name_totaltv.setText(style);
        }
		rushbuy_name_lefttv.setText(strleft);
		// fromHtml turns the br tag into a line break, so the button text is stacked on two lines.
		rushbuy_rightnowtv.setText(Html.fromHtml("立即<br/>疯抢"));
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, RushBuy itemData) {
		
	}
}
