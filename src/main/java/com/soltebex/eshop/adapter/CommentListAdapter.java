/*
 * Binds each Comment to a row showing the member's avatar, a masked phone number, the creation
 * time and the score on a RatingBar. The avatar loads through the ImageLoader singleton from the
 * upload path plus memberimage.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Comment;
import com.soltebex.eshop.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentListAdapter extends SuperAdapter<Comment> {

	private Context context;

	public CommentListAdapter(Context context, List<Comment> data,
			int layoutRes) {
		super(context, data, layoutRes);
		this.context = context;
	}

	@Override
	protected void setData(final int pos, View convertView,
			final Comment itemData) {
		RoundImageView commentimg = getViewFromHolder(convertView,
				R.id.productdetail_comment_img);
		TextView nametv = getViewFromHolder(convertView,
				R.id.productdetail_comment_name);
		TextView datetv = getViewFromHolder(convertView,
				R.id.productdetail_comment_date);
		RatingBar rb = getViewFromHolder(convertView, R.id.ratingbar);

		// Below, the name keeps all but the last four characters of cellphone and adds ****, so
		// 12345678 shows as 1234****. A number shorter than four characters makes substring throw.
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10/eshop-web/upload/"
						+ itemData.memberimage, commentimg);

		// 手机号后四位
		nametv.setText(itemData.cellphone.substring(0,
				itemData.cellphone.length() - 4)
				+ "****");

		datetv.setText(itemData.showCreatetime);

		// score goes straight into setRating; the bar's star count and step come from the layout.
		rb.setRating(itemData.score);

	}

	@Override
	protected void getMyDropDownView(int position, View convertView,
			Comment itemData) {

	}

}
