/*
 * Shows one tiered price per row: the step cost with a yuan sign, and the head-count range it
 * applies to.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.CostStep;

import java.util.List;

public class CostStepListAdapter extends SuperAdapter<CostStep> {

	public CostStepListAdapter(Context context, List<CostStep> data, int layoutRes) {
		super(context, data, layoutRes);
	}

	@Override
	protected void setData(int pos, View convertView, CostStep itemData) {
		final TextView productdetail_step_pricetv = getViewFromHolder(convertView, R.id.productdetail_step_price);
		final TextView productdetail_step_counttv = getViewFromHolder(convertView, R.id.productdetail_step_count);

		productdetail_step_pricetv.setText("￥"+itemData.stepCost);
		// Joins the two bounds with a dash, so stepFirst 1 and stepPersoon 10 read as 1-10人.
		productdetail_step_counttv.setText(itemData.stepFirst+"-"+itemData.stepPersoon+"人");
	}

	@Override
	protected void getMyDropDownView(int pos, View convertView, CostStep itemData) {

	}

}
