/*
 * Binds product-detail comments. Each row gets the member's avatar from the upload path through
 * Universal Image Loader's shared instance, a masked phone number as the name, the preformatted
 * creation time, and the score as a star rating.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.ProductDetailComment;
import com.soltebex.eshop.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductDetailCommentListAdapter extends SuperAdapter<ProductDetailComment> {

	private Context context;
	
	public ProductDetailCommentListAdapter(Context context, List<ProductDetailComment> data,int layoutResId) {
		super(context, data, layoutResId);
		this.context = context;
	}

	@Override
	protected void setData(int position, View convertView, ProductDetailComment item) {
		RoundImageView commentimg = (RoundImageView) getViewFromHolder(convertView, R.id.productdetail_comment_img);
		TextView nametv = (TextView) getViewFromHolder(convertView, R.id.productdetail_comment_name);
		TextView datetv = (TextView) getViewFromHolder(convertView, R.id.productdetail_comment_date);
		RatingBar rb = (RatingBar) getViewFromHolder(convertView, R.id.ratingbar);
		ImageLoader.getInstance().displayImage("http://203.0.113.10/lbt-eshop-web/upload/"+item.memberimage, commentimg);
		// Keeps all but the last four characters and appends four asterisks, so 12345678901
		// becomes 1234567****.
		nametv.setText(item.cellphone.substring(0, item.cellphone.length()-4)+"****");
		datetv.setText(item.showCreatetime);
		// intValue truncates any fractional score before it reaches the RatingBar, so a score of
		// 4.5 shows as 4 stars.
		rb.setRating(item.score.intValue());
	}
	
	@Override
	protected void getMyDropDownView(int position, View convertView, ProductDetailComment item) {
		
	}
	

}
