/*
 * Shows a static group-buy rules screen from the activity_aboutgroupbuy layout under a white
 * header titled with the rush_btn string. The second back icon closes the screen with finish().
 */
package com.soltebex.eshop.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;

/** 团购规则 */
public class AboutGroupBuyActivity extends BaseActivity {

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText(R.string.rush_btn);
		setBackViewVisiable(false);
		setBackViewTwoVisiable(true);
		setBackViewTwoIcon(R.drawable.back_selector);
		setBackViewTwoOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_aboutgroupbuy);
	}

	/**
	 * Nothing is cancelled here because this screen sends no requests of its own.
	 */
	@Override
	protected void onCancelHttpRequest() {

	}

}
