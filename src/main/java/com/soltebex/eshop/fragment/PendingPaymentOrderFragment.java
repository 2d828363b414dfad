/*
 * Shows the signed-in user's orders in state "1" (pending payment) in a pull-to-refresh list that
 * pages by a "begin" offset in steps of 10. The shared `data` list backs the adapter: every full
 * reload clears it and then refetches the first page, while a pull-up appends the next page.
 * Reloads happen on resume, on pull-down, after a cancel, and when the payment broadcast arrives.
 * Each row's left button confirms and posts a cancel request; the right button hands the order to
 * the payment-type screen through the application object. Empty and error states come from view
 * stubs that are inflated lazily over the list.
 */
package com.soltebex.eshop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.SelectPayTypeActivity;
import com.soltebex.eshop.adapter.PendingPaymentListViewAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.entity.Order;
import com.soltebex.eshop.utils.CustomerDialog;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PendingPaymentOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

	/**
	 * Tags every request sent from here, so onCancelHttpRequest can cancel all pending ones at
	 * once.
	 */
	private static final String TAG = PendingPaymentOrderFragment.class.getSimpleName();
	private PendingPaymentListViewAdapter adapter;
	/**
	 * Owned here and passed to the adapter, so it is always cleared and refilled in place and
	 * never replaced; after each change the code calls notifyDataSetChanged.
	 */
	private List<Order> data = new ArrayList<Order>();
	/**
	 * Each stub may be inflated only once; the matching view field stays null until that first
	 * inflate.
	 */
	private ViewStub systemerror_stub, nodata_stub;
	private View nodataview, systemerrorview, rootView;
	private PullToRefreshListView allorder_listview;
	/**
	 * Offset sent as "begin", kept as a string; each pull-up adds 10, so it goes "0", "10", "20",
	 * and any full reload resets it to "0".
	 */
	private String index = "0";
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it; each confirmation
	 * replaces it.
	 */
	private CustomerDialog dialog;
	private List<AlipayData> alipayDatas = new ArrayList<AlipayData>();

	/**
	 * A ViewStub leaves the layout once it is inflated, so it is inflated on the first call only;
	 * later calls just show the view it produced.
	 */
	private void systemErrorInflate() {
		allorder_listview.setVisibility(View.GONE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.VISIBLE);
		} else {
			systemerrorview = systemerror_stub.inflate();
		}
	}

	/**
	 * Before the first error the view is still null, so only the list is made visible.
	 */
	private void systemErrorDismiss() {
		allorder_listview.setVisibility(View.VISIBLE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.GONE);
		}
	}

	private void noDataInflate() {
		allorder_listview.setVisibility(View.GONE);
		if (nodataview != null) {
			nodataview.setVisibility(View.VISIBLE);
		} else {
			nodataview = nodata_stub.inflate();
		}
	}

	private void noDataDismiss() {
		allorder_listview.setVisibility(View.VISIBLE);
		if (nodataview != null) {
			nodataview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTitle() {
		setHeadViewVisiable(false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	protected View setContentView(Context ctx) {
		// initView must run before initData, because initData attaches the adapter to the list
		// view that initView looks up.
		rootView = LayoutInflater.from(ctx).inflate(R.layout.frament_listview_order, null, false);
		initView();
		initData();
		registerReceiver();

		return rootView;
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.soltebex.eshop.paymentorderdatareceiver");
		// Registered on the host activity; onDestroy unregisters the same receiver.
		getActivity().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs the same path as resuming: clear the rows and fetch the first page again.
			if (intent.getAction().equals("com.soltebex.eshop.paymentorderdatareceiver")) {
				PendingPaymentOrderFragment.this.onResume();
			}
		}
	};

	private void initData() {
		// Starts the adapter from an empty list; onResume does the first fetch.
		data.clear();
		adapter = new PendingPaymentListViewAdapter(getActivity(), data, R.layout.frament_listview_allorder__item);
		allorder_listview.setAdapter(adapter);

		adapter.setOnLeftClickListener(new PendingPaymentListViewAdapter.OnLeftClickListener() {
			@Override
			public void onLeftClickListener(Order itemData, int pos) {

				/* 撤销待付款订单 */
				cancelOrderDialog(itemData);
			}
		});

		adapter.setOnRightClickListener(new PendingPaymentListViewAdapter.OnRightClickListener() {
			@Override
			public void onRightClickListener(final Order itemData, int pos) {
				Intent intent = new Intent(getActivity(), SelectPayTypeActivity.class);
				// The total travels as a string extra, for example 25.5 becomes "25.5".
				intent.putExtra("totalallprice", String.valueOf(itemData.total));
				// Cleared first, so the stored list holds exactly this one order.
				alipayDatas.clear();
				AlipayData data = new AlipayData();
				data.orderNumber = itemData.ordercode;
				data.ordertotal = itemData.total;
				data.goodsstatus = 1;
				alipayDatas.add(data);
				// Stored on the application object, where the payment screen can read it after
				// startActivity.
				MyApplication.getInstance().setAlipayData(alipayDatas);
				startActivity(intent);
			}
		});
	}

	private void cancelOrderDialog(final Order itemData) {
		CustomerDialog.Builder builder = new CustomerDialog.Builder(getActivity());
		builder.setTitle(null).setMessage("是否取消订单？").setCancelText(null).setOnCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}).setConfirmText(null).setOnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then sends the cancel request for the order captured when the
				// dialog was built.
				dialog.dismiss();
				cancelMyOrder(itemData);
			}
		});
		dialog = builder.create(R.layout.layout_dialog_customer);
		dialog.show();
		// Width is set after show(); for example, a screen width of 1080 gives 1030.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = MyApplication.getAppContext().mScreenWidth - 50;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 取消我的订单
	 */
	private void cancelMyOrder(final Order itemData) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The server identifies the order by its orderid and authorises the call with the current
		// user's token.
		map.put("orderid", itemData.orderid);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().jsonobjectpost(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/myInfo/cancelMyOrder", map, true, TAG, true,
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						// Every result shows the server's message and then reloads from offset
						// "0", the same way a pull-down does.
						showToast(StringUtils.josnExist(result, "message"));
						data.clear();
						adapter.notifyDataSetChanged();
						index = "0";
						getAllOrderList(true, "0");
						// Tells listeners for the login action that order data has changed.
						Intent loginintent = new Intent("com.soltebex.eshop.loginreceiver");
						getActivity().sendBroadcast(loginintent);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the error view covers the list, and its retry label reruns a
						// pull-down refresh.
						systemErrorInflate();
						TextView login_tv = (TextView) systemerrorview.findViewById(R.id.codeerror_login);
						login_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onPullDownToRefresh(allorder_listview);
							}
						});
					}
				});
	}

	private void initView() {
		systemerror_stub = (ViewStub) rootView.findViewById(R.id.system_error_layout);
		nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
		allorder_listview = (PullToRefreshListView) rootView.findViewById(R.id.allorder_listview);
		// BOTH lets a pull-down reload the list and a pull-up fetch the next page.
		allorder_listview.setMode(PullToRefreshBase.Mode.BOTH);
		allorder_listview.setOnRefreshListener(this);
		allorder_listview.setShowIndicator(false);
		// The listener is attached to the inner ListView, but onItemClick is empty.
		allorder_listview.getRefreshableView().setOnItemClickListener(this);
	}

	/**
	 * 获取订单
	 */
	private void getAllOrderList(boolean isShow, String index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memid", MyApplication.getInstance().getCurrentUser().id);
		// 订单状态: 1=待付款
		map.put("orderstate", "1");
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		// Paging offset; the caller passes index, or "0" for a fresh load.
		map.put("begin", index);

		HttpRequest.getInstance().get(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/myInfo/getMyOrders", map, isShow, TAG, Request.Method.POST, true,
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						// Stops the refresh spinner before parsing, so it stops even if parsing
						// fails.
						allorder_listview.onRefreshComplete();
						Gson gson = new Gson();
						try {
							// The empty screen appears only when the reply is "[]" and nothing is
							// loaded yet; an empty later page goes to the else branch and keeps
							// the current rows.
							if (StringUtils.isEqual(result.getString("data"), "[]") && data.size() == 0) {
								noDataInflate();
								systemErrorDismiss();
								// nodataview is non-null here, because noDataInflate has just run.
								ImageView nodata_img = (ImageView) nodataview.findViewById(R.id.nodata_img);
								nodata_img.setImageResource(R.drawable.icon_emptyorder);
								nodata_img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(mActivity, MainActivity.class));
									}
								});

								TextView nodata_see = (TextView) nodataview.findViewById(R.id.nodata_see);
								nodata_see.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(getActivity(), MainActivity.class));
									}
								});

								TextView nodata_desc = (TextView) nodataview.findViewById(R.id.nodata_desc);
								nodata_desc.setText(StringUtils.josnExist(result, "message"));
							} else {
								Type listType = new TypeToken<LinkedList<Order>>() {
								}.getType();
								// Parses the "data" array and appends its orders after those
								// already loaded, in server order.
								LinkedList<Order> list = gson.fromJson(result.getJSONArray("data").toString(), listType);
								if (list.size() > 0) {
									for (Iterator<Order> iterator = list.iterator(); iterator.hasNext();) {
										Order order = iterator.next();
										data.add(order);
									}
								}
								noDataDismiss();
								systemErrorDismiss();
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						systemErrorInflate();
						TextView login_tv = (TextView) systemerrorview.findViewById(R.id.codeerror_login);
						login_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onPullDownToRefresh(allorder_listview);
							}
						});
					}
				});
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		data.clear();
		adapter.notifyDataSetChanged();
		index = "0";
		getAllOrderList(true, index);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The offset is advanced before the request, for example "10" becomes "20", and only the
		// next page is requested, without the progress display.
		index = String.valueOf(Integer.parseInt(index) + 10);
		getAllOrderList(false, index);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Each resume reloads from offset "0", so the list reflects any payment made on another
	 * screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		data.clear();
		adapter.notifyDataSetChanged();
		index = "0";
		getAllOrderList(true, index);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in setContentView.
		getActivity().unregisterReceiver(receiver);
	}
}
