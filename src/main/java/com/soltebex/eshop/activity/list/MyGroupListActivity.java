/*
 * Shows the signed-in user's group-buy orders in a pull-to-refresh list and lets a row's
 * right-hand button start payment for it. onCreate wires the list and adapter, then getRushList
 * posts the user's phone, token and offset. Each successful response is parsed with Gson and
 * appended to the shared data list that the adapter renders. Pulling down clears that list and
 * restarts at offset 0, while pulling up adds 10 to the offset and appends. An empty first
 * response swaps the list for a no-data view, and a network error swaps it for an error view whose
 * link reloads from offset 0.
 */
package com.soltebex.eshop.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.AboutGroupBuyActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.SelectPayTypeActivity;
import com.soltebex.eshop.adapter.GroupBuyListViewAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.entity.GroupBuyBean;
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

/**参与的团购列表页*/
public class MyGroupListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
	private static final String TAG = MyGroupListActivity.class.getSimpleName();
	/**
	 * Backing list owned by this activity and handed to the adapter; it is only appended to or
	 * cleared, so the adapter must be notified after each change.
	 */
	private List<GroupBuyBean> data = new ArrayList<GroupBuyBean>();
	private PullToRefreshListView mlistview;
	private ViewStub systemerror_stub,nodata_stub;
	private View systemerrorview,nodataview;
	private GroupBuyListViewAdapter mAdapter;
	/**
	 * Offset sent as pageNo, kept as a string: "0" at first, then "10", "20" and so on as the user
	 * pulls up.
	 */
	private String index = "0";
	/**
	 * Cleared and refilled on each payment tap and then published through MyApplication, so it
	 * holds exactly one entry when the pay screen opens.
	 */
	private List<AlipayData> alipayData = new ArrayList<>();
	
	/**
	 * A ViewStub can be inflated only once, so the first call inflates and keeps the view and
	 * later calls just make it visible again; the list is hidden either way.
	 */
	private void systemErrorInflate() {
		mlistview.setVisibility(View.GONE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.VISIBLE);
		} else {
			systemerrorview = systemerror_stub.inflate();
		}
	}

	/**
	 * Does nothing to the error view if it was never inflated, so it can be called after every
	 * successful response.
	 */
	private void systemErrorDismiss() {
		mlistview.setVisibility(View.VISIBLE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.GONE);
		}
	}
	
	private void noDataInflate() {
		mlistview.setVisibility(View.GONE);
		if (nodataview != null) {
			nodataview.setVisibility(View.VISIBLE);
		} else {
			nodataview = nodata_stub.inflate();
		}
	}

	private void noDataDismiss() {
		mlistview.setVisibility(View.VISIBLE);
		if (nodataview != null) {
			nodataview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText(R.string.groupbuy_title);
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
		setRightTextView(getString(R.string.rush_btn));
		setRightButtonOnClickListener(0, -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyGroupListActivity.this, AboutGroupBuyActivity.class));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_rush_list);
		initView();
		getRushList(true, index);
	}

	private void initView() {
		systemerror_stub = (ViewStub) findViewById(R.id.system_error_layout);
		nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
		mlistview = (PullToRefreshListView) findViewById(R.id.rush_listview);
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh through the listener set next.
		mlistview.setMode(PullToRefreshBase.Mode.BOTH);
		mlistview.setOnRefreshListener(this);
		mlistview.setShowIndicator(false);
		mAdapter = new GroupBuyListViewAdapter(getApplicationContext(), data, R.layout.adapter_rush_item);
		mlistview.setAdapter(mAdapter);
		mAdapter.setOnRightClickListener(new GroupBuyListViewAdapter.OnRightClickListener() {
			@Override
			public void onRightClickListener(GroupBuyBean itemData, int pos) {
				alipayData.clear();
				AlipayData data = new AlipayData();
				data.orderNumber = itemData.groupordercode;
				// Status "1" pays the prepay amount and status "3" pays the balance: for example,
				// sum "100" and preprice "20" give 80.0. Any other status leaves ordertotal unset.
				if (itemData.status.equals("1")) {
					data.ordertotal = Double.valueOf(itemData.prepay);
				} else if (itemData.status.equals("3")) {
					data.ordertotal = Double.valueOf(itemData.sum) - Double.valueOf(itemData.preprice) ;
				}
				data.goodsstatus = 3;
				alipayData.add(data);
				MyApplication.getInstance().setAlipayData(alipayData);
				Intent intent = new Intent(MyGroupListActivity.this, SelectPayTypeActivity.class);
				// The pay screen receives the total as text, for example "80.0".
				intent.putExtra("totalallprice", String.valueOf(data.ordertotal));
				startActivity(intent);
			};
		});

	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The rows' countdowns would otherwise go on ticking after the screen is closed.
		mAdapter.getHandler().removeCallbacksAndMessages(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The rows are emptied before the request so the reload starts from offset 0 with no stale
		// rows.
		data.clear();
		mAdapter.notifyDataSetChanged();
		index = "0";
		getRushList(true, index);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Parses the current offset and adds 10, so "10" becomes "20" before the next page is
		// requested.
		index = String.valueOf(Integer.parseInt(index) + 10);
		getRushList(false, index);
	}

	private void getRushList(boolean isShow, String index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cellphone", MyApplication.getInstance().getCurrentUser().cellphone);
		map.put("pageNo", index);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		// TAG marks the request so onCancelHttpRequest can cancel it; the response arrives through
		// the callback below.
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/group/getMyGroupBuyList", map, isShow, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				Log.e(TAG, result.toString());
				// The refresh indicator is stopped before parsing so it ends even if parsing
				// throws.
				mlistview.onRefreshComplete();
				Gson gson = new Gson();
				try {
					// An empty page is only shown as "no data" when nothing has been loaded yet
					if (!StringUtils.isEqual(result.getString("data"), "[]")
							&& !StringUtils.isEqual(result.getString("data"), "null")
							|| data.size() != 0) {
						// Rows are appended rather than replaced, so pages pile up until a
						// pull-down clears them.
						Type listtype = new TypeToken<LinkedList<GroupBuyBean>>() {
						}.getType();
						LinkedList<GroupBuyBean> rushlist = gson
								.fromJson(result.getJSONArray("data").toString(), listtype);
						if (rushlist.size() > 0) {
							for (GroupBuyBean orderBean : rushlist) {
								data.add(orderBean);
							}
						}
						systemErrorDismiss();
					} else {
						// Shows the no-data view. Its image and its link both open MainActivity,
						// and its text is taken from the response's message.
						noDataInflate();
						systemErrorDismiss();
						ImageView nodata_img = (ImageView)nodataview.findViewById(R.id.nodata_img);
						nodata_img.setImageResource(R.drawable.icon_emptyorder);
						nodata_img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(MyGroupListActivity.this,MainActivity.class));
							}
						});
						TextView nodata_desc = (TextView)nodataview.findViewById(R.id.nodata_desc);
						nodata_desc.setText(StringUtils.josnExist(result, "message"));
						TextView nodata_see = (TextView)nodataview.findViewById(R.id.nodata_see);
						nodata_see.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(MyGroupListActivity.this,MainActivity.class));
							}
						});
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				mlistview.onRefreshComplete();
				systemErrorInflate();
				TextView login_tv = (TextView) systemerrorview.findViewById(R.id.codeerror_login);
				login_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry clears the rows and resets both the stored offset and the request
						// offset to 0. The error view is hidden again when the next response
						// succeeds.
						data.clear();
						MyGroupListActivity.this.index = "0";
						getRushList(false,"0");
					}
				});
			}
		});
	}

}
