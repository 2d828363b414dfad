/*
 * Binds the goods of one order to rows for rating. Each row shows the goods image, its name and
 * the order date passed to the constructor. Only the last row shows a note about the reward points
 * given in gift. A rating change is reported with the goods, position and new rating to an
 * OnRatingChangeListener. An image tap reports the position to an OnImgClickListener.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Goods;

import java.util.List;

public class CommentAdapter extends SuperAdapter<Goods> {

	private OnRatingChangeListener mOnRatingChange;
	private Context context;
	private String orderDate;
	private String gift;
	private OnImgClickListener onImgClickListener;
	/**
	 * Kept only to find the last row, by comparing pos with data.size() - 1.
	 */
	private List<Goods> data;

	public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
		this.onImgClickListener = onImgClickListener;
	}

	public void setOnRatingChangeListener(
			OnRatingChangeListener ratingChangeListener) {
		mOnRatingChange = ratingChangeListener;
	}

	public CommentAdapter(Context context, List<Goods> data, int layoutRes,
			String orderDate, String gift) {
		super(context, data, layoutRes);
		this.context = context;
		this.orderDate = orderDate;
		this.gift = gift;
		this.data = data;
	}

	@Override
	protected void setData(final int pos, View convertView,
			final Goods itemData) {
		ImageView commentimg = getViewFromHolder(convertView,
				R.id.shop_img);
		TextView title = getViewFromHolder(convertView,
				R.id.shop_title);
		TextView datetv = getViewFromHolder(convertView, R.id.shop_date);
		TextView giftTv = getViewFromHolder(convertView, R.id.gift_tv);
		RatingBar rb = getViewFromHolder(convertView,
				R.id.ratingbar);

	 	Glide.with(context)
				.load("http://203.0.113.10/eshop-web/upload/"+ itemData.mainimage)
				.centerCrop()
				.placeholder(R.drawable.pic_loading)
				.crossFade()
		   		.into(commentimg);

		title.setText(itemData.goodsname);

		datetv.setText(orderDate);

		// With 3 goods, only pos 2 shows the points note. Other rows hide it, so a recycled view
		// does not keep it.
		if (pos == data.size() - 1){
			giftTv.setText("评论后可获得" + gift + "积分");
			giftTv.setVisibility(View.VISIBLE);
		} else {
			giftTv.setVisibility(View.GONE);
		}


		
		// Set on each bind so the callback carries this row's goods and pos. mOnRatingChange is
		// called without a null check, so setOnRatingChangeListener must be called before the user
		// can rate.
		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				
				mOnRatingChange.onRatingChange(itemData, pos, rating);

				// 在这里调用comment时的监听事件，将最新的数据传过去
				// 哪条数据变化了就将那条数据的下标传过去

			}
		});

		// onImgClickListener is also called without a null check, so setOnImgClickListener must be
		// called before rows can be tapped.
		commentimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onImgClickListener.onImgClick(pos);
				
			}
		});

	}

	@Override
	protected void getMyDropDownView(int position, View convertView,
			Goods itemData) {

	}

	// 接口回调，评论evaluate
	public interface OnRatingChangeListener {
		/**
		 * Receives the goods, its row position and the rating value reported by the RatingBar.
		 */
		void onRatingChange(Goods goods, int pos, float rating);
	}
	
	public interface OnImgClickListener{
		void onImgClick(int pos);
	}

}
