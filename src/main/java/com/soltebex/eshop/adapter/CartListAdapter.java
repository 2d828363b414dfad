/*
 * Binds each Cart item to a row with a checkbox, image, title, attribute text, market price and
 * quantity. The checked state of each item is kept in selectedMap, keyed by shopcardid. The
 * constructor fills the map with false for the items present then. setData reads the map to
 * restore each checkbox and writes to it when the box is clicked. Checkbox, quantity-up and
 * quantity-down clicks go to host listeners with the item and position, and tapping the row
 * content opens ProductDetailActivity for that goods.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.entity.Cart;
import com.soltebex.eshop.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 购物车商品列表adapter
 * 
 */
public class CartListAdapter extends SuperAdapter<Cart> {
	private Context context;

	/**
	 * Items that share a shopcardid share one entry. An item without an entry makes setData throw,
	 * because the null Boolean is unboxed for setChecked.
	 */
	public HashMap<String, Boolean> selectedMap;

	private onDownImgClickListener downListener;

	private onUpImgClickListener upListener;

	private onCheckBoxClickListener oncheckBoxClickListener;

	public void setOncheckBoxClickListener(
			onCheckBoxClickListener oncheckBoxClickListener) {
		this.oncheckBoxClickListener = oncheckBoxClickListener;
	}

	public void setUpListener(onUpImgClickListener upListener) {
		this.upListener = upListener;
	}

	public void setDownListener(onDownImgClickListener downListener) {
		this.downListener = downListener;
	}

	public CartListAdapter(Context context, List<Cart> data, int layoutRes) {
		super(context, data, layoutRes);
		// initData uses only getCount and getItem, not context, so it can run before context is
		// assigned.
		initData();
		this.context = context;
	}

	private void initData() {
		selectedMap = new HashMap<String, Boolean>();
		// Every item starts unchecked. The map is built once, so items added to the data later
		// have no entry.
		for (int i = 0; i < getCount(); i++) {
			Cart itemData = getItem(i);
			selectedMap.put(itemData.shopcardid, false);

		}

	}

	@Override
	protected void setData(final int pos, final View convertView,
			final Cart itemData) {
		final CheckBox cb_orderNo = getViewFromHolder(convertView,
				R.id.product_select);
		LinearLayout contentLayout = getViewFromHolder(convertView,
				R.id.contentlayout);
		ImageView pro_imgiv = getViewFromHolder(convertView, R.id.product_img);
		TextView pro_titletv = getViewFromHolder(convertView,
				R.id.product_title);
		TextView pro_namevaluestv = getViewFromHolder(convertView,
				R.id.product_namevalues);
		TextView pro_originalpricetv = getViewFromHolder(convertView,
				R.id.product_originalprice);
		TextView pro_selecttv = getViewFromHolder(convertView,
				R.id.number_selected);
		ImageView number_up = getViewFromHolder(convertView,
				R.id.number_up);
		ImageView number_down = getViewFromHolder(convertView,
				R.id.number_down);

		// Glide loads mainimage from the upload path, centre-cropped, and shows pic_loading until
		// the image arrives.
		Glide.with(context)
				.load("http://203.0.113.10/eshop-web/upload/"
						+ itemData.mainimage).centerCrop()
				.placeholder(R.drawable.pic_loading).crossFade()
				.into(pro_imgiv);
		// The check state comes from the map rather than from the recycled view, so checks do not
		// carry over between rows.
		cb_orderNo.setChecked(selectedMap.get(itemData.shopcardid));
		pro_titletv.setText(itemData.goodsname);
		pro_namevaluestv.setText(itemData.attrvaluenames);
		pro_originalpricetv.setText("￥"
				+ StringUtils.Double2String(itemData.marketprice));
		pro_selecttv.setText(String.valueOf(itemData.buycount));
		cb_orderNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (oncheckBoxClickListener != null) {

					// The map is written only when a checkbox listener is set. Without one the box
					// toggles on screen, the map keeps its old value, and the next bind restores
					// it.
					selectedMap.put(itemData.shopcardid, cb_orderNo.isChecked());

					oncheckBoxClickListener.onCheckBoxClick(itemData, pos);
				}
			}
		});
		// The quantity buttons only report the click. The number shown comes from buycount, so the
		// host must change the item and refresh the list to show a new count.
		number_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (upListener != null) {
					upListener.onUpImgClick(itemData, pos);
				}

			}
		});
		number_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downListener != null) {
					downListener.onDownImgClick(itemData, pos);
				}

			}
		});
		// Tapping anywhere in the content area opens the product page, passing goodsid under the
		// key "goodsid".
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("goodsid", itemData.goodsid);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 获取自定义相关view
	 */
	@Override
	protected void getMyDropDownView(int position, View convertView,
			Cart itemData) {

	}

	/**
	 * Each of these host callbacks receives the Cart and its row position.
	 */
	public interface onUpImgClickListener {
		void onUpImgClick(Cart cart, int position);
	}

	public interface onDownImgClickListener {
		void onDownImgClick(Cart cart, int position);
	}

	public interface onCheckBoxClickListener {
		void onCheckBoxClick(Cart cart, int position);
	}

}
