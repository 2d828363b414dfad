/*
 * Shows the current user's shipping addresses in a pull-to-refresh list whose rows come from mList
 * through SlideListAdapter. onResume and both pull gestures load the list from the server. The
 * adapter's row callbacks open an edit screen, make an address the default, or delete it. Each
 * server change updates mList only inside its onResult callback, then notifies the adapter. An
 * empty or null reply while nothing is listed hides the list and shows the inflated no-data stub
 * instead.
 */
package com.soltebex.eshop.activity.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.AddAddressActivity;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Address;
import com.soltebex.eshop.entity.AddressDefaultCompare;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.slide.SlideListAdapter;
import com.soltebex.eshop.view.slide.SlideListAdapter.onBeDefaultClickListener;
import com.soltebex.eshop.view.slide.SlideListAdapter.onClickListener;
import com.soltebex.eshop.view.slide.SlideListAdapter.onCloseClickListener;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements OnClickListener, OnRefreshListener2 {

	private static final String TAG = AddressListActivity.class.getSimpleName();

	private TextView mAddTextView;

	private Context mContext;

	private SlideListAdapter mAdapter;

	private PullToRefreshListView mListview;

	private ViewStub nodata_stub;

	private View nodataview;

	/**
	 * Row data for mAdapter. Every change to it is followed by notifyDataSetChanged so the list
	 * redraws.
	 */
	private List<Address> mList = new ArrayList<Address>();

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText(R.string.address_title);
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
		super.onCreate(savedInstanceState, R.layout.activity_address);
		initView();
	}

	/**
	 * Posts the current user's memid and token, then refills mList from the JSON "data" array.
	 * Both the result and the error path end the refresh spinner first.
	 */
	private void getAddressData() {
		Map<String, String> param = new HashMap<String, String>();
		User user = MyApplication.getInstance().getCurrentUser();
		param.put("memid", user.id);
		param.put("token", user.token);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/shippingAddress/getMyAddress", param, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				Log.e(TAG, result.toString());
				mListview.onRefreshComplete();
				Gson gson = new Gson();
				try {
					if ((StringUtils.isEqual(result.getString("data"), "[]") || StringUtils.isEqual(result.getString("data"), "null")) && mList.size() == 0) {
						mListview.setVisibility(View.GONE);
						noDataInflate();
					} else {
						// Cleared before parsing, so each fetch replaces the rows rather than
						// appending to them.
						mList.clear();
						mAdapter.notifyDataSetChanged();
						noDataDismiss();
						mListview.setVisibility(View.VISIBLE);
						// The TypeToken captures the generic LinkedList<Address> type, which Gson
						// needs in order to build Address elements.
						Type listType = new TypeToken<LinkedList<Address>>() {
						}.getType();
						LinkedList<Address> bean = gson.fromJson(result.getJSONArray("data").toString(), listType);
						if (bean.size() > 0) {
							Address address = null;
							for (Iterator<Address> iterator = bean.iterator(); iterator.hasNext();) {
								address = iterator.next();
								mList.add(address);
							}
						}
						mAdapter.notifyDataSetChanged();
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
	 * Deletes the address at pos on the server, and in onResult removes the same index from mList.
	 * pos is the row index at tap time. The error callback does nothing, so a failed request
	 * leaves the list unchanged.
	 */
	private void deleteaddressData(final int pos) {
		Map<String, String> param = new HashMap<String, String>();
		User user = MyApplication.getInstance().getCurrentUser();
		param.put("addressId", mList.get(pos).addressId);
		param.put("token", user.token);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/shippingAddress/deleteAddress", param, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				try {
					mList.remove(pos);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	/**
	 * Marks the address at pos as default on the server. On reply it sets that entry's defult to
	 * "1" and every other entry's to "0", then re-sorts with AddressDefaultCompare before
	 * refreshing. Example: with three rows and pos 2, rows 0 and 1 get "0" and row 2 gets "1", and
	 * then the sort runs.
	 */
	private void changeDefult(final int pos) {
		Map<String, String> param = new HashMap<String, String>();
		User user = MyApplication.getInstance().getCurrentUser();
		final Address address = mList.get(pos);
		param.put("addressId", address.addressId);
		param.put("defult", "1");
		param.put("token", user.token);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/shippingAddress/changeDefult", param, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				try {
					address.defult = "1";
					mList.set(pos, address);
					for(int i = 0; i < mList.size(); i++){
						if(i != pos){
							Address add = mList.get(i);
							add.defult = "0";
							mList.set(i, add);
						}
					}
					Collections.sort(mList, new AddressDefaultCompare());
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	private void initView() {
		mContext = getApplicationContext();
		mAddTextView = (TextView) findViewById(R.id.addressmanager);
		nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
		mListview = (PullToRefreshListView) findViewById(R.id.address_listview);
		// Mode.BOTH enables pull-down and pull-up. Both handlers reload the whole list, since the
		// request sends no page parameters.
		mListview.setMode(Mode.BOTH);
		mListview.setOnRefreshListener(this);
		mListview.setShowIndicator(false);
		mAdapter = new SlideListAdapter(mContext, mList);
		mListview.setAdapter(mAdapter);
		mAddTextView.setOnClickListener(this);
		
		// A row tap passes that Address as a Serializable extra under "bean" inside a Bundle,
		// which is itself stored under the extra key "bundle".
		mAdapter.setClickListener(new onClickListener() {

			@Override
			public void onClick(int pos) {
				Address bean = mList.get(pos);
				Intent intent = new Intent(mContext, AddAddressActivity.class);
				Bundle budle = new Bundle();
				budle.putSerializable("bean", bean);
				intent.putExtra("bundle", budle);
				startActivity(intent);
			}
		});
		mAdapter.setDefaultClickListener(new onBeDefaultClickListener() {

			@Override
			public void onDefaultClick(int pos) {
				changeDefult(pos);
			}
		});
		mAdapter.setCloseClickListener(new onCloseClickListener() {

			@Override
			public void onCloseClick(int pos) {
				deleteaddressData(pos);
			}
		});

	}

	/**
	 * Inflates the ViewStub on first use and keeps the resulting view. Later calls only make that
	 * view visible, because a ViewStub can be inflated only once.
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
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addressmanager:
			Intent intent = new Intent(this, com.soltebex.eshop.activity.AddAddressActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Cleared at once so old rows disappear while the request runs.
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
		// Loads on every return to this screen, which includes the first display, since onCreate
		// fetches nothing. Addresses added or edited in AddAddressActivity therefore appear when
		// the user comes back.
		getAddressData();
	}
}
