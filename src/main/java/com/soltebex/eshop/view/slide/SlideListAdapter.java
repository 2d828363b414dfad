/*
 * Binds a list of Address entries to swipeable rows in a list view. Each row is a SlideItemLayout
 * whose content area, default button and delete button pass the row position to three
 * caller-supplied listeners. One SlidingManager per adapter gives every row the same sliding
 * listener. Callers swap data through setList, which redraws the list. The click handlers call the
 * listeners without checking them, so all three should be set before rows can be tapped.
 */
package com.soltebex.eshop.view.slide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.Address;

import java.util.ArrayList;
import java.util.List;

public class SlideListAdapter extends BaseAdapter
{
	/**
	 * Holds a row's child views and is stored as the row's tag, so a recycled row reuses them
	 * instead of calling findViewById again.
	 */
	class ViewHolder {  
        public TextView mNameTextView;
        public TextView mPhoneTextView;
        public TextView mAddressTextView;
        public ImageView mSelect;
        public ImageView mDefault;
        public Button mDefaultCell;
        public Button mDeleteCell;  
    }
	public interface onCloseClickListener {
        public void onCloseClick(int point);
    }
	public interface onBeDefaultClickListener {
        public void onDefaultClick(int point);
    }
	public interface onClickListener {
        public void onClick(int point);
    }
    private SlidingManager  slidingManager;  
    private LayoutInflater  mInflater;  
    private Context         mContext;
    private onCloseClickListener closeListener;
    private onBeDefaultClickListener defaultListener;
    private onClickListener clickListener;
    /**
     * Starts empty. The two-argument constructor and setList store the caller's list object
     * itself, and a null list makes getCount report 0.
     */
    private List<Address> mData = new ArrayList<>();

    public void setCloseClickListener(onCloseClickListener closeListener) {
        this.closeListener = closeListener;
    }
    public void setDefaultClickListener(onBeDefaultClickListener defaultListener){
    	this.defaultListener = defaultListener;
    }
    public void setClickListener(onClickListener clickListener){
    	this.clickListener = clickListener;
    }
    public SlideListAdapter(Context context) {  
        super();  
        mContext = context;  
        mInflater = LayoutInflater.from(mContext);  
        // This single instance is shared by every row and is also exposed through
        // getSlidingManager.
        slidingManager = new SlidingManager();  
    } 
    public SlideListAdapter(Context context,List<Address> data) {  
        this(context);
        mData = data;
    } 
    
  
    public SlidingManager getSlidingManager() {  
        return slidingManager;  
    }  
  
  
    public int getCount() {  
        return mData != null ? mData.size() : 0;  
    }  
  
  
    public Object getItem(int position) {  
        return mData.get(position);  
    }

    public void setList(List<Address> list) {
    	mData = list;
    	notifyDataSetChanged();
    }
  
  
    /**
     * The position is used as the ID, so IDs refer to slots rather than addresses and change when
     * the list is reordered.
     */
    public long getItemId(int position) {  
        return position;  
    } 
  
    
    public View getView(final int position, View convertView, ViewGroup parent) {  
        ViewHolder mHolder;
        if(mData == null){
        	// On a null list the recycled view is handed back as is; a null entry gets a row that may
        	// still show an older address.
        	return convertView;
        }
        // The position is expected to be below getCount, since the list is indexed directly.
        Address address = mData.get(position);
        if (convertView == null) {  
            convertView = mInflater.inflate(R.layout.list_item, null);  
            mHolder = new ViewHolder();
            mHolder.mDefaultCell = 
                    (Button) convertView.findViewById(R.id.bt_default);  
            mHolder.mDeleteCell = 
                    (Button) convertView.findViewById(R.id.bt_delete);  
            mHolder.mSelect =
            		(ImageView) convertView.findViewById(R.id.iv_select);
            mHolder.mDefault =
            		(ImageView) convertView.findViewById(R.id.iv_default);
            mHolder.mNameTextView = 
            		(TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mPhoneTextView =
            		(TextView) convertView.findViewById(R.id.tv_phone);
            mHolder.mAddressTextView = 
            		(TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(mHolder);  
        } else {  
            mHolder = (ViewHolder) convertView.getTag();  
        }  
        if(address == null){
        	return convertView;
        }
  
  
        // Both buttons are tagged with the current position on every bind, replacing the position
        // from the row's earlier use.
        mHolder.mDefaultCell.setTag(position);  
        mHolder.mDeleteCell.setTag(position);  
          
        // recycled rows may still be slid open, so reset them without animation
        SlideItemLayout slideItemLayout = (SlideItemLayout) convertView;  
        slideItemLayout.close(false, false);  
        // New listeners are installed on each bind, each capturing this call's final position, so
        // a recycled row reports its current slot rather than an old one.
        slideItemLayout.getContentView().setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		clickListener.onClick(position);
        	}
        });
        mHolder.mDefaultCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultListener.onDefaultClick(position);
			}
		});
        mHolder.mDeleteCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                closeListener.onCloseClick(position);
			}
		});
        slideItemLayout.setOnSlidingItemListener(slidingManager.getOnSlidingItemListener());
        mHolder.mNameTextView.setText(address.memName);
        mHolder.mPhoneTextView.setText(address.mobile);
        // Area name and street are joined with no separator, so "Central" and "5 Hill Rd" become
        // "Central5 Hill Rd".
        mHolder.mAddressTextView.setText(address.areaName+address.address);
        // The field must be non-null. Only the exact string "1" shows both markers. Both branches
        // set visibility because a recycled row may still carry the previous row's state, and GONE
        // also frees the markers' space.
        if (address.defult.equals("1")) {
        	mHolder.mSelect.setVisibility(View.VISIBLE);
        	mHolder.mDefault.setVisibility(View.VISIBLE);
		}else{
        	mHolder.mSelect.setVisibility(View.GONE);
        	mHolder.mDefault.setVisibility(View.GONE);
		}
        return convertView;  
    }


}
