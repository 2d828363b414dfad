/*
 * Lists the user's reviewed goods: picture from the upload path, goods name, and the score on a
 * RatingBar. Tapping the picture passes the row position to the OnImgClickListener set through
 * setOnImgClickListener, so the caller decides what happens.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Comment;

import java.util.List;

public class MyCommentListAdapter extends SuperAdapter<Comment> {
	private OnImgClickListener onImgClickListener;
	private Context context;
	public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
		this.onImgClickListener = onImgClickListener;
	}

	public MyCommentListAdapter(Context context, List<Comment> data, int layoutRes) {
		super(context, data, layoutRes);
		this.context=context;
	}
	
	@Override
	protected void setData(final int pos, View convertView, final Comment itemData) {
		ImageView commentimg = getViewFromHolder(convertView, R.id.product_img);
		TextView nametv = getViewFromHolder(convertView, R.id.product_title);
		RatingBar rb=getViewFromHolder(convertView, R.id.ratingbar);
		Glide.with(context)
			.load("http://203.0.113.10/eshop-web/upload/"+itemData.mainimage).centerCrop()
		    .placeholder(R.drawable.pic_loading)
		    .crossFade()
		    .into(commentimg);
		nametv.setText(itemData.goodsname);
		// setRating draws the score against the bar's own number of stars and step size.
		rb.setRating(itemData.score);
		commentimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// pos is final so that the listener can capture it; each bind replaces the
				// listener, so the reported position follows the row the reused view now shows.
				onImgClickListener.onImgClick(pos);
			}
		});
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, Comment itemData) {
		
	}
	
	public interface OnImgClickListener {
        void onImgClick(int position);	
    }

}
