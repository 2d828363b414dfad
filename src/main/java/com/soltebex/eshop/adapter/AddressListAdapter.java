/*
 * Binds each Address to a swipeable row that shows its name, phone and address. It shows the
 * selection and default marks only when the address's defult flag is "1". Each row is a
 * SlideItemLayout wired to one SlidingManager that the whole adapter shares, and every bind first
 * closes the recycled row without animation. The default and delete buttons carry the row position
 * as their tag. setList stores a list and calls notifyDataSetChanged.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Address;
import com.soltebex.eshop.entity.Cart;
import com.soltebex.eshop.view.slide.SlideItemLayout;
import com.soltebex.eshop.view.slide.SlidingManager;

import java.util.HashMap;
import java.util.List;

/**
 * 收货地址列表adapter
 * 
 */
public class AddressListAdapter extends SuperAdapter<Address> {
	private List<Address> mList;

	public HashMap<String, Boolean> selectedMap;

	private onDownImgClickListener downListener;

	private onUpImgClickListener upListener;

	private onCheckBoxClickListener oncheckBoxClickListener;
	
	/**
	 * One instance serves every row this adapter binds: each row gets its sliding listener from
	 * here, and a content click calls closeAllLayout on it.
	 */
	private SlidingManager slidingManager = new SlidingManager();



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

	/**
	 * Hands the data and layout to SuperAdapter and keeps no extra state.
	 */
	public AddressListAdapter(Context context, List<Address> data, int layoutRes) {
		super(context, data, layoutRes);
	}

	@Override
	protected void setData(final int pos, View convertView,
			final Address address) {
		Log.i("zhlr", "展示view");
		Button cancelCell = getViewFromHolder(convertView,
				R.id.bt_default);
		Button deleteCell = getViewFromHolder(convertView, 
				R.id.bt_delete);
		ImageView select =getViewFromHolder(convertView, R.id.iv_select);
		ImageView defaultImg = getViewFromHolder(convertView,
				R.id.iv_default);
		TextView nameTextView = getViewFromHolder(convertView, R.id.tv_name);
		TextView phoneTextView = getViewFromHolder(convertView,
				R.id.tv_phone);
		TextView addressTextView = getViewFromHolder(convertView,R.id.tv_address);
		
		// Views are recycled, so the position tag must be written on every bind; otherwise a
		// button would still point at the item its row showed before.
		cancelCell.setTag(pos);
		deleteCell.setTag(pos);
		
		SlideItemLayout itemLayout = (SlideItemLayout) convertView;
		// A recycled row may still be slid open from its previous item, so it is reset to closed
		// before the new data is shown.
		itemLayout.close(false, false);
		
		itemLayout.getContentView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slidingManager.closeAllLayout();
					}
				});
		itemLayout.getContentView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
				}
					
				});
		((SlideItemLayout) convertView)
				.setOnSlidingItemListener(slidingManager
						.getOnSlidingItemListener());
		
		nameTextView.setText(address.memName);
		phoneTextView.setText(address.mobile);
		addressTextView.setText(address.address);
		// equals is called on defult, so a null flag throws NullPointerException. Any other value,
		// including an empty string, hides both marks, which also clears marks left by a recycled
		// row.
		if(address.defult.equals("1")){
			
			select.setVisibility(View.VISIBLE);
			defaultImg.setVisibility(View.VISIBLE);
		}else{
			select.setVisibility(View.GONE);
			defaultImg.setVisibility(View.GONE);
		}
	}

	@Override
	protected void getMyDropDownView(int position, View convertView,
			Address itemData) {

	}
	
	/**
	 * Stores the given list in mList, then calls notifyDataSetChanged so the attached list view
	 * rebinds its rows.
	 */
	public void setList(List<Address> list) {
		this.mList = list;
		notifyDataSetChanged();
	}


	/**
	 * Callback shape taken by setUpListener: it receives a Cart and the row position.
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
