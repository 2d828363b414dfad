/*
 * Lets the signed-in user pick a shipping address for an order: it loads the user's addresses from
 * the server into mList, which SlideListAdapter renders, and hands the tapped Address back to the
 * launching activity as a RESULT_OK result. The fetch, delete and set-default calls each post the
 * current user's token. Each changes mList and notifies the adapter only inside its reply
 * callback, so mList is the one piece of state shared by the network callbacks and the list rows.
 * Loading happens in onResume and on either pull gesture, so the list also refreshes after the
 * user returns from AddressListActivity.
 */
package com.soltebex.eshop.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.OrderConfirmActivity;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Address;
import com.soltebex.eshop.entity.AddressDefaultCompare;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.slide.SlideListAdapter;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectAddressListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{
	private static final String TAG = SelectAddressListActivity.class
			.getSimpleName();
	private PullToRefreshListView mListview;
	private SlideListAdapter mAdapter;
	/**
	 * Passed to SlideListAdapter at construction; the code changes it in place and must call
	 * notifyDataSetChanged afterwards for the rows to update.
	 */
	private List < Address > mList=new ArrayList< Address >();
	private Context mContext;
	private TextView mAddTextView;
	private ViewStub nodata_stub;
	/**
	 * Null until the first empty result inflates nodata_stub; after that only its visibility is
	 * toggled.
	 */
	private View nodataview;
	
	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText(R.string.manager_address_title);
		setBackViewVisiable(false);
		setBackViewTwoVisiable(true);
		setBackViewTwoIcon(R.drawable.back_selector);
		setBackViewTwoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		setRightButtonVisiable(true);
		setRightTextView("管理");
		// The right header button opens AddressListActivity; when the user comes back, onResume
		// reloads the list.
		setRightButtonOnClickListener(0, -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectAddressListActivity.this,AddressListActivity.class));
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity's two-argument onCreate takes the layout id; the first fetch is left to
		// onResume, which follows onCreate in the lifecycle.
		super.onCreate(savedInstanceState, R.layout.activity_address);
		initView();
	}
	
	/**
	 * Posts the user's memid and token and rebuilds mList from the response's data array. The
	 * array is parsed when its text is neither [] nor null, or when mList already holds entries;
	 * otherwise the list is hidden and the empty view shown. Any JSON or Gson exception is only
	 * printed, leaving mList as it stood at that moment.
	 */
	private void getAddressData(){
		Map<String, String> map = new HashMap<String, String>();
		User user = MyApplication.getInstance().getCurrentUser();
		map.put("memid", user.id);
		map.put("token", user.token);
		HttpRequest.getInstance().get(
				this,
				"http://203.0.113.10/lbt-eshop-web/api/shippingAddress/getMyAddress",
				map,
				true,
				TAG,
				Method.POST,
				true, 
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						// Ends the refresh spinner on success here and on error below, so another
						// pull gesture can start.
						mListview.onRefreshComplete();
						Gson gson = new Gson();
						try {
							if (!StringUtils.isEqual(result.getString("data"),
									"[]")
									&& !StringUtils.isEqual(
											result.getString("data"), "null")
									|| mList.size() != 0) {
								// Clearing before adding makes a reload replace the rows rather
								// than append to them.
								mList.clear();
								mAdapter.notifyDataSetChanged();
								noDataDismiss();
								mListview.setVisibility(View.VISIBLE);
								// The TypeToken keeps the generic element type so Gson builds
								// Address objects rather than maps.
								Type listType = new TypeToken<LinkedList<Address>>() {
								}.getType();
								LinkedList<Address> data = gson.fromJson(result
										.getJSONArray("data").toString(),
										listType);
								if (data.size() > 0) {
									for (Address address : data) {
										mList.add(address);
									}
								}
								mAdapter.notifyDataSetChanged();
							} else {
								mListview.setVisibility(View.GONE);
								noDataInflate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						mListview.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Sends the id of the address at pos for deletion and, once any reply arrives, removes index
	 * pos from mList; the reply body is not inspected, and on an error the row stays.
	 */
	private void deleteaddressData(final int pos){
		Map<String, String> map = new HashMap<String, String>();
		User user = MyApplication.getInstance().getCurrentUser();
		map.put("addressId", mList.get(pos).addressId);
		map.put("token", user.token);
		HttpRequest.getInstance().get(
				this,
				"http://203.0.113.10/lbt-eshop-web/api/shippingAddress/deleteAddress",
				map,
				true,
				TAG,
				Method.POST,
				true, 
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try{
							mList.remove(pos);
							mAdapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	
	/**
	 * Sends defult=1 for the address at pos, then mirrors the change locally: the chosen entry
	 * becomes 1 and every other entry 0, and mList is re-sorted with AddressDefaultCompare. For
	 * example, with three addresses and pos 2, entries 0 and 1 get 0 and entry 2 gets 1 before the
	 * sort.
	 */
	private void changeDefult(final int pos){
		Map<String, String> map = new HashMap<String, String>();
		User user = MyApplication.getInstance().getCurrentUser();
		final Address address=mList.get(pos);
		map.put("addressId", address.addressId);
		map.put("defult", "1");
		map.put("token", user.token);
		HttpRequest.getInstance().get(
				this,
				"http://203.0.113.10/lbt-eshop-web/api/shippingAddress/changeDefult",
				map,
				true,
				TAG,
				Method.POST,
				true, 
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try{
							address.defult="1";
							mList.set(pos, address);
							for(int i=0;i<mList.size();i++){
								if(i!=pos){
									Address add=mList.get(i);
									add.defult="0";
									mList.set(i, add);
								}
							}
							Collections.sort(mList, new AddressDefaultCompare());
							mAdapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	
	private void initView() {
		mContext=getApplicationContext();
		mAddTextView=(TextView)findViewById(R.id.addressmanager);
		// The addressmanager view from this layout is hidden on this screen.
		mAddTextView.setVisibility(View.GONE);
		
		nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
		
		mListview = (PullToRefreshListView) findViewById(R.id.address_listview);
		// Mode BOTH enables pull-down and pull-up, and both callbacks do the same full reload.
		mListview.setMode(PullToRefreshBase.Mode.BOTH);
		mListview.setOnRefreshListener(this);
		mListview.setShowIndicator(false);
		mAdapter = new SlideListAdapter(mContext,mList);
		mListview.setAdapter(mAdapter);
		mAdapter.setClickListener(new SlideListAdapter.onClickListener() {
			
			@Override
			public void onClick(int pos) {
				// A row tap puts the chosen Address under the key data, sets RESULT_OK and
				// finishes, so the launching activity receives the selection.
				Address bean=mList.get(pos);
				Intent intent=new Intent(SelectAddressListActivity.this,OrderConfirmActivity.class);
				intent.putExtra("data",bean);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		mAdapter.setDefaultClickListener(new SlideListAdapter.onBeDefaultClickListener() {
			
			@Override
			public void onDefaultClick(int pos) {
				changeDefult(pos);
			}
		});
		mAdapter.setCloseClickListener(new SlideListAdapter.onCloseClickListener() {

			@Override
			public void onCloseClick(int pos) {
                deleteaddressData(pos);
			}
		});
	}

	/**
	 * A ViewStub can be inflated only once because it replaces itself in the layout, so later
	 * calls just show the inflated view again.
	 */
	private void noDataInflate() {
		if (nodataview != null) {
			nodataview.setVisibility(View.VISIBLE);
		} else {
			nodataview = nodata_stub.inflate();
		}
	}
	
	private void noDataDismiss() {
		if (nodataview != null) {
			nodataview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCancelHttpRequest() {
		// Cancels the pending requests that this screen issued under TAG.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing and notifying first removes the old rows while the reload is in flight.
		mList.clear();
		mAdapter.notifyDataSetChanged();
		getAddressData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		mList.clear();
		mAdapter.notifyDataSetChanged();
		getAddressData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and on every return to this screen, so changes made in
		// AddressListActivity show up here.
		getAddressData();
	}
}
