/*
 * Shows the user's after-sale return requests in a pull-to-refresh list, loaded page by page from
 * a server endpoint. Each page is appended to one list that backs the adapter. Two lazily inflated
 * stubs can replace the list with an empty-state view or, on a network error, a retry view. A full
 * reload (on create, on retry, or on the return-goods broadcast) resets the list and offset to
 * zero, while pulling up requests the next offset. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.soltebex.eshop.activity.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.ReturnGoodsListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.ReturnGoods;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请售后列表
 * 
 */
public class ReturnGoodsListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
	/**
	 * Null until their stub is first inflated; after that only visibility is toggled, since a
	 * ViewStub can be inflated only once.
	 */
	private View systemerrorview, nodataview;
	private ViewStub systemerror_stub, nodata_stub;

	private PullToRefreshListView returngoods_listview;

	private ReturnGoodsListAdapter adapter;

	/**
	 * Holds every loaded page; only initData and pull-down clear it.
	 */
	private List<ReturnGoods> data = new ArrayList<ReturnGoods>();

	private static final String TAG = ReturnGoodsListActivity.class
			.getSimpleName();

	private void systemErrorInflate() {
		returngoods_listview.setVisibility(View.GONE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.VISIBLE);
		} else
			systemerrorview = systemerror_stub.inflate();
	}

	private void systemErrorDismiss() {
		returngoods_listview.setVisibility(View.VISIBLE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.GONE);
		}
	}

	private void noDataInflate() {
		returngoods_listview.setVisibility(View.GONE);
		if (nodataview != null) {
			nodataview.setVisibility(View.VISIBLE);
		} else
			nodataview = nodata_stub.inflate();
	}

	private void noDataDismiss() {
		returngoods_listview.setVisibility(View.VISIBLE);
		if (nodataview != null) {
			nodataview.setVisibility(View.GONE);
		}
	}

	/*********************** 初始化 *************************************/
	/** 标题栏处理 **/
	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText("申请售后");
		setBackViewVisiable(true);
		setBackViewTwoVisiable(false);
		setBackViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/********************** Activity生命周期 **************************/
	/** onCreate方法 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_listview_returngoods);
		MyApplication.getInstance().add(this);

		initView();
		initData();
		registerReceiver();
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.soltebex.eshop.returngoodsreceiver");
		registerReceiver(receiver, filter);
	}

	/**
	 * Full reload: a fresh adapter over the cleared list, then a request from offset 0 with isShow
	 * true.
	 */
	private void initData() {
		data.clear();
		// 列表已清空，从第一页重新加载
		index = "0";
		adapter = new ReturnGoodsListAdapter(this, data,
				R.layout.activity_listview_returngoods_item);
		returngoods_listview.setAdapter(adapter);
		getReturnGoodsList(true, index);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		systemerror_stub = (ViewStub) findViewById(R.id.system_error_layout);
		nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
		returngoods_listview = (PullToRefreshListView) findViewById(R.id.returngoods_listview);
		// BOTH enables pull-down reload and pull-up paging.
		returngoods_listview.setMode(PullToRefreshBase.Mode.BOTH);
		returngoods_listview.setOnRefreshListener(this);
		returngoods_listview.setShowIndicator(false);
		returngoods_listview.getRefreshableView()
				.setOnItemClickListener(this);
	}
	
	/**
	 * Paging offset sent as "begin"; it is kept as a string and advanced by 10 on each pull-up.
	 */
	private String index = "0";
	
	/**
	 * 申请售后列表
	 */
	private void getReturnGoodsList(boolean isShow, final String index) {
		Map<String, String> map = new HashMap<String, String>();
		// The current user's token and id go with the offset on every page request.
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("memid", MyApplication.getInstance().getCurrentUser().id);
		map.put("begin", index);
		HttpRequest.getInstance().get(this,
				"http://203.0.113.10/eshop-web/api/refund/getGoodsReturnList", map, isShow,
				TAG, Method.POST, true,
				new HttpRequestCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						// Stopping the refresh spinner before parsing ends it on every result
						// path, including a parse exception.
						returngoods_listview.onRefreshComplete();
						Gson gson = new Gson();
						try {
							// A page is appended when the server's data array is neither "[]" nor
							// "null", or when earlier rows are already shown. So an empty later
							// page keeps the list, and the empty view appears only when a load
							// starting from no rows returns nothing.
							if ((!StringUtils.isEqual(result
									.getJSONArray("data").toString(), "[]") && !StringUtils
									.isEqual(result.getJSONArray("data")
											.toString(), "null"))
									|| data.size() != 0) {
								// 把json数组转成包含对象的集合
								Type listType = new TypeToken<LinkedList<ReturnGoods>>() {
								}.getType();
								LinkedList<ReturnGoods> list = gson.fromJson(
										result.getJSONArray("data").toString(),
										listType);
								if (list.size() > 0) {
									for (ReturnGoods returnGoods : list) {
										data.add(returnGoods);
									}
								}
								noDataDismiss();
								systemErrorDismiss();
							} else {
								// Empty state shows the server's "message" text and a button that
								// opens the main screen.
								noDataInflate();
								systemErrorDismiss();
								((ImageView) nodataview
										.findViewById(R.id.nodata_img))
										.setImageResource(R.drawable.icon_emptyorder);
								TextView nodata_desc = (TextView) nodataview
										.findViewById(R.id.nodata_desc);
								TextView nodata_see = (TextView) nodataview
										.findViewById(R.id.nodata_see);
								nodata_desc.setText(StringUtils.josnExist(
										result, "message"));
								nodata_see
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												startActivity(new Intent(
														ReturnGoodsListActivity.this,
														MainActivity.class));
											}
										});
							}
							// Runs after either branch so the list shows any rows just appended.
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the list gives way to the error view, whose button
						// reruns a full reload from offset 0.
						returngoods_listview.onRefreshComplete();
						systemErrorInflate();
						TextView login_tv = (TextView) systemerrorview
								.findViewById(R.id.codeerror_login);
						login_tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								initData();
							}
						});
					}
				});
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	/*********************** 回调事件 *************************************/
	/** Item点击事件 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/** 点击事件 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down empties the list at once and reloads from offset 0.
		data.clear();
		adapter.notifyDataSetChanged();
		index = "0";
		getReturnGoodsList(true, index);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up moves the offset by a page of 10, so "0" becomes "10", then "20"; the request
		// passes isShow false and its rows are appended.
		index = String.valueOf(Integer.parseInt(index) + 10);
		getReturnGoodsList(false, index);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast of this action forces a full reload while the receiver is registered.
			if (intent.getAction().equals("com.soltebex.eshop.returngoodsreceiver")) {
				initData();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(receiver);
	}

}
