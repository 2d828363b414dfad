package com.soltebex.eshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.SubPropertyValues;

import java.util.List;

/**
 * 选属性框适配器
 */
public class SelectSubProductListAdapter extends SuperAdapter<SubPropertyValues> {
	private List<SubPropertyValues> list;
	private Context cxt;
	private String selectattrs = "";
	/**
	 * The selected value of this property's grid; each new adapter starts with none.
	 */
	private int selectpos = -1;
	public SelectSubProductListAdapter(Context context,List<SubPropertyValues> data, int layoutRes) {
		super(context, data, layoutRes);
		this.cxt = context;
		this.list = data;
	}

	@Override
	protected void setData(final int pos, View convertView,final SubPropertyValues itemData) {
		TextView valuetv = (TextView) getViewFromHolder(convertView,R.id.product_property_value);
		// Each property row has its own adapter, so each highlights its own selection.
		if(selectpos == pos){
			valuetv.setBackgroundResource(R.drawable.selectpro_selected);
			valuetv.setTextColor(cxt.getResources().getColor(R.color.white));
		}else{
			valuetv.setBackgroundResource(R.drawable.selectpro_normal);
			valuetv.setTextColor(cxt.getResources().getColor(R.color.black));
		}
		valuetv.setText(itemData.value);
		valuetv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Storing the position before the refresh makes the rebind highlight the clicked
				// value.
				selectpos = pos;
				Intent broIntent = new Intent("com.soltebex.eshop.selectproductreceiver");
				// The selected value is sent as an extra on the action string, so any receiver
				// registered for that action in this app (local broadcast) gets it.
				broIntent.putExtra("selectdata",itemData);
				LocalBroadcastManager.getInstance(cxt).sendBroadcast(broIntent);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView,
			SubPropertyValues itemData) {
		
	}

}
