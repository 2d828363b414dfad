/*
 * Shows a pull-to-refresh list of group-buy items fetched from the server, with a fixed type flag,
 * and requests its first page as soon as the view is built. Pull-down clears the list and asks
 * again from "0". Pull-up moves the page value ahead by 10 and appends the results. An empty
 * response with nothing loaded shows a placeholder that links to the main screen. A failed request
 * shows an error placeholder whose button runs initData again.
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
import com.soltebex.eshop.adapter.GroupedBuyListViewAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.entity.GroupBuy;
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

public class GroupedBuyListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, View.OnClickListener{
	
	/**
	 * Tags this fragment's requests so onCancelHttpRequest can cancel them together.
	 */
	private static final String TAG = GroupedBuyListFragment.class.getSimpleName(); 
	
	private PullToRefreshListView groupingbuy_listview;
	private ViewStub systemerror_stub;
	private ViewStub nodata_stub;
	private View rootView;
	private View systemerrorview;
	private View nodataview;
	/**
	 * Backing list given to the adapter. Responses append to it, and pull-down and initData clear
	 * it.
	 */
	private List<GroupBuy> data = new ArrayList<GroupBuy>();
	private GroupedBuyListViewAdapter adapter;
	/**
	 * Sent as "pageNo". It starts at "0", grows by 10 per pull-up, and pull-down resets it.
	 */
	private String index = "0";
	
	/**
	 * 发现错误，显示提示界面
	 */
    private void systemErrorInflate() {
    	groupingbuy_listview.setVisibility(View.GONE);
	    if (systemerrorview != null) {
	    	systemerrorview.setVisibility(View.VISIBLE);
	    } else {
	    	// The stub can be inflated only once, so the resulting view is kept and toggled
	    	// afterwards.
	    	systemerrorview = systemerror_stub.inflate();
	    }
    }
	
    /**
	 * 请求成功，隐藏提示界面
	 */
    private void systemErrorDismiss() {
    	groupingbuy_listview.setVisibility(View.VISIBLE);
	    if (systemerrorview != null) {
	    	systemerrorview.setVisibility(View.GONE);
	    }
    }
	
	@Override
	protected void setTitle() {
		setHeadViewVisiable(false);
	}
	
    /**
	 * 无数据，显示提示界面
	 */
    private void noDataInflate() {
    	groupingbuy_listview.setVisibility(View.GONE);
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
    	if (nodataview != null) {
	    	nodataview.setVisibility(View.GONE);
	    }

    	groupingbuy_listview.setVisibility(View.VISIBLE);
    }
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	protected View setContentView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.fragment_groupedbuy_listview, null, false);

		
		initView();
		
		initData();
		
		return rootView;
	}

	private void initData() {
		
		data.clear();
		
		// A new adapter over the same list replaces any earlier one each time initData runs,
		// including on retry.
		adapter = new GroupedBuyListViewAdapter(getActivity(), data, R.layout.fragment_listview_groupingbuy_item);
		groupingbuy_listview.setAdapter(adapter);
		
		// Loads right away with the current index value and with the loading indicator enabled.
		getGroupingBuyList(true, index);
		
	}
	
	private void initView() {
		systemerror_stub = (ViewStub) rootView.findViewById(R.id.system_error_layout);
		nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
		groupingbuy_listview = (PullToRefreshListView) rootView.findViewById(R.id.groupingbuy_listview);
		groupingbuy_listview.setMode(PullToRefreshBase.Mode.BOTH);
		groupingbuy_listview.setOnRefreshListener(this);
		groupingbuy_listview.setShowIndicator(false);
		groupingbuy_listview.getRefreshableView().setOnItemClickListener(this);
	}
	
	private void getGroupingBuyList(boolean isShow, String index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", index);
		map.put("typeFlg", "3");
		
		HttpRequest.getInstance().get(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/group/getGroupBuyList", map, isShow, TAG, Request.Method.POST, false, new HttpRequestCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				groupingbuy_listview.onRefreshComplete();
				Gson gson = new Gson();
				try {

					// Both "[]" and the string "null" count as empty, but the placeholder is used
					// only when no items are shown yet.
					if ((StringUtils.isEqual(result.getString("data"), "[]") || StringUtils.isEqual(result.getString("data"), "null")) && data.size() == 0) {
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
						Type listType = new TypeToken<LinkedList<GroupBuy>>(){  }.getType();   
				        // If data is "null" while items are already shown, getJSONArray throws and
				        // the catch below leaves the list unchanged.
				        LinkedList<GroupBuy> list = gson.fromJson(result.getJSONArray("data").toString(), listType);   
				        if(list.size()>0){
				            Iterator<GroupBuy> iterator = list.iterator();  
					        while(iterator.hasNext()){  
					        	GroupBuy groupingbuy = iterator.next();
					        	data.add(groupingbuy);
					        } 
						}
						
						// Both placeholders are hidden and the list is made visible again after
						// any non-empty-state response.
						noDataDismiss();
				        systemErrorDismiss();
					}

					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					// Parse failures are only printed, and the adapter is not notified in that
					// case.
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
						// Retry runs initData, which clears the list, rebuilds the adapter and
						// requests again using the current index.
						initData();
					}
				});
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The adapter is not notified here. The cleared list is redrawn when the response calls
		// notifyDataSetChanged.
		data.clear();
		index = "0";
		getGroupingBuyList(true,index);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Moves the page value ahead by 10, for example "10" to "20", and fetches without the
		// loading indicator.
		index = String.valueOf(Integer.parseInt(index)+10);
		getGroupingBuyList(false,index);
	}
	
	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}
}
