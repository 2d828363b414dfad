/*
 * Shows orders in four fixed tabs: all, pending payment, pending receive and complete. Each tab is
 * a fragment paged by a ViewPager that a TabLayout drives. The starting page comes from the
 * "tabposition" intent extra. Selecting or reselecting a tab moves the pager and broadcasts an
 * action specific to that tab.
 */
package com.soltebex.eshop.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soltebex.eshop.R;
import com.soltebex.eshop.adapter.OrderTabFragmentAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.fragment.AllOrderFragment;
import com.soltebex.eshop.fragment.CompleteOrderFragment;
import com.soltebex.eshop.fragment.PendingPaymentOrderFragment;
import com.soltebex.eshop.fragment.PendingReceiveOrderFragment;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.interfaces.BackHandledInterface;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MyOrderActivity extends BaseActivity implements BackHandledInterface {
	private static final String TAG = MyOrderActivity.class.getSimpleName();
	private ViewPager mPager;
	private TabLayout tabLayout;
	private ArrayList<String> tabContent = null;
	private ArrayList<BaseFragment> fragmentsList;
	private OrderTabFragmentAdapter adapter;
	private BaseFragment mBackHandedFragment;

	/**
	 * Shows a white header with a back arrow that only finishes this activity.
	 */
	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText("订单");
		setBackViewVisiable(true);
		setBackViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_myorder);
		MyApplication.getInstance().add(this);
		// initView creates the lists that initData then fills, so this order is required.
		initView();
		initData();
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.pager);
		if (fragmentsList == null) {
			fragmentsList = new ArrayList<>();
		}
		if (tabContent == null) {
			tabContent = new ArrayList<>();
		}
		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
	}

	/**
	 * Titles and fragments are added in matching order, so index i of each list is page i.
	 * sendOrderdataBro's cases use the same indices.
	 */
	private void initData() {
		tabContent.add("全部");
		tabContent.add("待付款");
		tabContent.add("待收货");
		tabContent.add("已完成");
		
		fragmentsList.add(new AllOrderFragment());
		fragmentsList.add(new PendingPaymentOrderFragment());
		fragmentsList.add(new PendingReceiveOrderFragment());
		fragmentsList.add(new CompleteOrderFragment());
		adapter = new OrderTabFragmentAdapter(getSupportFragmentManager());
		adapter.setData(tabContent, fragmentsList);
		mPager.setAdapter(adapter);
		// The offscreen limit equals the page count, so all four fragments stay created once they
		// are loaded.
		mPager.setOffscreenPageLimit(fragmentsList.size());
		// A missing extra opens page 0.
		mPager.setCurrentItem(getIntent().getIntExtra("tabposition", 0));
		tabLayout.setupWithViewPager(mPager);
		adapter.notifyDataSetChanged();
		// Moves the pager itself on both selection and reselection, then sends that tab's
		// broadcast, so even a reselected tab is notified again.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mPager.setCurrentItem(tab.getPosition());
				sendOrderdataBro(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				mPager.setCurrentItem(tab.getPosition());
				sendOrderdataBro(tab.getPosition());
			}
		});
	}

	/**
	 * Maps tab index 0–3 to its broadcast action; any other index sends nothing.
	 */
	private void sendOrderdataBro(int broposition) {
		switch (broposition) {
		case 0:
			Intent allbrointent = new Intent("com.soltebex.eshop.allorderdatareceiver");
			sendBroadcast(allbrointent);
			break;
		case 1:
			Intent paymentbrointent = new Intent("com.soltebex.eshop.paymentorderdatareceiver");
			sendBroadcast(paymentbrointent);
			break;
		case 2:
			Intent receiverbrointent = new Intent("com.soltebex.eshop.receiverorderdatareceiver");
			sendBroadcast(receiverbrointent);
			break;
		case 3:
			Intent completebrointent = new Intent("com.soltebex.eshop.completeorderdatareceiver");
			sendBroadcast(completebrointent);
			break;
		}
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}
}
