/*
 * Shows the signed-in user's orders for one fixed order state in a pull-to-refresh list, loading
 * them in pages of ten from the server. The list is reloaded from the start on every resume, on
 * pull-down, after a delete, and when a broadcast with this fragment's action arrives. Three
 * per-row buttons open the comment screen, open the logistics screen, or delete the order after a
 * confirmation dialog. Two lazily inflated placeholder views, one for errors and one for an empty
 * result, take the list's place when needed. The list field, the offset string and the adapter are
 * shared by all of these paths.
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
import com.soltebex.eshop.activity.CommentMyJudegOrderActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.list.SelectLogiticsActivity;
import com.soltebex.eshop.adapter.CompleteOrderListViewAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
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

public class CompleteOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, View.OnClickListener{
	
	/**
	 * Used as the request tag, so that onCancelHttpRequest can cancel every pending request this
	 * fragment started.
	 */
	private static final String TAG = CompleteOrderFragment.class.getSimpleName(); 
	
	private PullToRefreshListView allorder_listview;
	private ViewStub systemerror_stub;
	private ViewStub nodata_stub;
	private View rootView;
	private View systemerrorview;
	private View nodataview;
	/**
	 * This list is handed to the adapter's constructor. Every change to it is followed by
	 * notifyDataSetChanged, and it is cleared before each reload from the start.
	 */
	private List<Order> data = new ArrayList<Order>();
	private CompleteOrderListViewAdapter adapter;
	/**
	 * Offset sent as "begin". It starts at "0", grows by 10 on each pull-up, and is reset to "0"
	 * on every full reload.
	 */
	private String index = "0";
	/**
	 * Kept as a field so the dialog's button listeners, created before the dialog exists, can
	 * dismiss it.
	 */
	private CustomerDialog dialog;
	
	/**
	 * 发现错误，显示提示界面
	 */
    private void systemErrorInflate() {
    	allorder_listview.setVisibility(View.GONE);
	    // A ViewStub can be inflated only once, so the inflated view is cached and shown again on
	    // later calls.
	    if (systemerrorview != null) {
	    	systemerrorview.setVisibility(View.VISIBLE);
	    } else {
	    	systemerrorview = systemerror_stub.inflate();
	    }
    }
	
    /**
	 * 请求成功，隐藏提示界面
	 */
    private void systemErrorDismiss() {
    	allorder_listview.setVisibility(View.VISIBLE);
	    if (systemerrorview != null) {
	    	systemerrorview.setVisibility(View.GONE);
	    }
    }
	
    /**
	 * 无数据，显示提示界面
	 */
    private void noDataInflate() {
    	allorder_listview.setVisibility(View.GONE);
	    if (nodataview != null) {
	    	nodataview.setVisibility(View.VISIBLE);
	    } else {
	    	nodataview = nodata_stub.inflate();
	    }
    }
	
    /**
	 * 请求成功，隐藏提示界面
	 */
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
	protected View setContentView(Context context) {
		// Inflated with no parent. The base class receives the finished root view.
		rootView = LayoutInflater.from(context).inflate(R.layout.frament_listview_order, null, false);
		
		initView();
		
		initData();
		
		// Registered on the hosting activity. onDestroy unregisters the same receiver object from
		// it.
		registerReceiver();
		
		return rootView;
	}
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.soltebex.eshop.completeorderdatareceiver");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Only wires up the adapter and its row callbacks. The first load happens in onResume.
	 */
	private void initData() {
		
		data.clear();
		
		adapter = new CompleteOrderListViewAdapter(getActivity(), data, R.layout.frament_listview_completeorder__item);
		allorder_listview.setAdapter(adapter);
		
		adapter.setOnLeftClickListener(new CompleteOrderListViewAdapter.OnLeftClickListener() {
			
			@Override
			public void onLeftClickListener(Order itemData, int pos) {
				judgeMyOrder(itemData);
			}
		});
		
		adapter.setOnMiddleClickListener(new CompleteOrderListViewAdapter.OnMiddleClickListener() {
			
			@Override
			public void onMiddleClickListener(Order itemData, int pos) {
				selectLogitics(itemData);
			}
		});
		
		adapter.setOnRightClickListener(new CompleteOrderListViewAdapter.OnRightClickListener() {
			
			@Override
			public void onRightClickListener(Order itemData, int pos) {
				deleteOrderDialog(itemData);
			}
		});
	}
	
	private void deleteOrderDialog(final Order itemData) {
		// 取消确定，消费者提示默认样式
		CustomerDialog.Builder builder = new CustomerDialog.Builder(getActivity());
		
		builder.setTitle(null)
				.setMessage("是否删除订单？")
				.setCancelText(null)
				.setOnCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				})
				.setConfirmText(null)
				.setOnConfirmClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								deleMyOrder(itemData);
							}
						});

		// The dialog must be assigned before show so the listeners above can reach it through the
		// field.
		dialog = builder.create(R.layout.layout_dialog_customer);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Makes the dialog 50 pixels narrower than the screen, for example 1080 becomes 1030.
		lp.width = MyApplication.getAppContext().mScreenWidth - 50;
		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * 删除订单
	 */
	private void deleMyOrder(Order itemData){
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderid", itemData.orderid);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);

		// On success, the server's message is toasted and the list is reloaded from offset 0, so
		// the deleted order leaves the screen.
		HttpRequest.getInstance().jsonobjectpost(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/myInfo/deleteMyOrder", map, true, TAG, true, new HttpRequestCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				showToast(StringUtils.josnExist(result, "message"));
				data.clear();
				adapter.notifyDataSetChanged();
				index = "0";
				getAllOrderList(true,"0");
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				systemErrorInflate();
				// The error view exists at this point because systemErrorInflate either inflates
				// it or reuses it. Its retry button triggers a full reload through pull-down.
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
	
	private void judgeMyOrder(Order itemData) {
		Intent intent = new Intent(getActivity(), CommentMyJudegOrderActivity.class);
		// The whole Order goes to the comment screen, while the logistics screen below gets only
		// the order id.
		intent.putExtra("data", itemData);
		startActivity(intent);
	}

	private void selectLogitics(Order itemData) {
		Intent intent = new Intent(getActivity(), SelectLogiticsActivity.class);
		intent.putExtra("orderid", itemData.orderid);
		startActivity(intent);
	}
	
	private void initView() {
		systemerror_stub = (ViewStub) rootView.findViewById(R.id.system_error_layout);
		nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
		allorder_listview = (PullToRefreshListView) rootView.findViewById(R.id.allorder_listview);
		// BOTH enables pull-down, which calls onPullDownToRefresh, and pull-up, which calls
		// onPullUpToRefresh.
		allorder_listview.setMode(PullToRefreshBase.Mode.BOTH);
		allorder_listview.setOnRefreshListener(this);
		allorder_listview.setShowIndicator(false);
		allorder_listview.getRefreshableView().setOnItemClickListener(this);
	}
	
	private void getAllOrderList(boolean isShow, String index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memid", MyApplication.getInstance().getCurrentUser().id);
		map.put("orderstate", "4");
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("begin", index);
		
		HttpRequest.getInstance().get(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/myInfo/getMyOrders", map, isShow, TAG, Request.Method.POST, true, new HttpRequestCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				// Stops the refresh spinner before parsing, so it stops even if parsing throws.
				allorder_listview.onRefreshComplete();
				Gson gson = new Gson();
				try {

					// The empty placeholder appears only when nothing is loaded yet. If a later
					// page returns "[]" while 10 orders are shown, control goes to the else
					// branch, an empty list is parsed, and the 10 orders stay.
					if (StringUtils.isEqual(result.getString("data"), "[]") && data.size() == 0) {
						noDataInflate();
						systemErrorDismiss();
						ImageView img = (ImageView) nodataview.findViewById(R.id.nodata_img);
						img.setImageResource(R.drawable.icon_emptyorder);
						TextView desc = (TextView) nodataview.findViewById(R.id.nodata_desc);
						desc.setText(StringUtils.josnExist(result, "message"));
						TextView see = (TextView) nodataview.findViewById(R.id.nodata_see);
						see.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(new Intent(getActivity(), MainActivity.class));
							}
						});
					} else {
						Type listType = new TypeToken<LinkedList<Order>>(){  }.getType();   
				        // Parsed orders are appended in server order after any orders already
				        // shown.
				        LinkedList<Order> list = gson.fromJson(result.getJSONArray("data").toString(), listType);   
				        if(list.size()>0){
				            Iterator<Order> iterator = list.iterator();  
					        while(iterator.hasNext()){  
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
		getAllOrderList(true,index);
	}
 
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Advances the offset by one page, for example "0" to "10" to "20". It passes false for
		// isShow, where full reloads pass true.
		index = String.valueOf(Integer.parseInt(index)+10);
		getAllOrderList(false,index);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so this is where the initial load and all
		// later reloads start from offset 0.
		data.clear();
		adapter.notifyDataSetChanged();
		index = "0";
		getAllOrderList(true,index);
	}
	
	/**
	 * On the matching action it calls onResume directly, which runs the full clear-and-reload
	 * sequence.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.soltebex.eshop.completeorderdatareceiver")) {
				onResume();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
}
