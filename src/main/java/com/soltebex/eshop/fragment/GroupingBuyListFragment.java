/*
 * Shows a list of group-buy offers in a RecyclerView, loaded by a POST request whose JSON "data"
 * array Gson parses into GroupBuy items. setContentView looks up the views, then initData clears
 * the shared list, binds a new adapter and starts the request. Parsed items are appended to the
 * one list that the adapter and the countdown timer manager both read, and the timers are
 * restarted after each non-empty load. An empty response while the list is empty swaps in a
 * no-data view, and a request error swaps in an error view; both are inflated from ViewStubs on
 * first use.
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.GroupingBuyResultAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.cutdown.GroupBuyCountDownTimerManager;
import com.soltebex.eshop.entity.GroupBuy;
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

public class GroupingBuyListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final String TAG = GroupingBuyListFragment.class
			.getSimpleName();
	/**
	 * Both are inflated lazily from the stubs below and then kept, because a ViewStub can be
	 * inflated only once; later calls just change the cached view's visibility.
	 */
	private View nodataview, systemerrorview;
	private RecyclerView groupbuy_recyclerview;
	private View rootView;
	/**
	 * Shared by the adapter and, after each load, by the countdown timer manager; responses append
	 * to it, so only initData clears it.
	 */
	private List<GroupBuy> data = new ArrayList<GroupBuy>();

	/**
	 * Sent as "pageNo" with every request; it starts at "0".
	 */
	private String index = "0";
	private ViewStub nodata_stub, systemerror_stub;
	private GroupingBuyResultAdapter adapter;

	// 加载暂无数据
	private void noDataInflate() {
		groupbuy_recyclerview.setVisibility(View.GONE);
		if (nodataview != null) {
			nodataview.setVisibility(View.VISIBLE);
		} else {
			nodataview = nodata_stub.inflate();
		}
	}

	// 隐藏暂无数据
	private void noDataDismiss() {
		if (nodataview != null) {
			nodataview.setVisibility(View.GONE);
		}
		groupbuy_recyclerview.setVisibility(View.VISIBLE);
	}

	// 加载系统错误
	private void systemErrorInflate() {
		groupbuy_recyclerview.setVisibility(View.GONE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.VISIBLE);
		} else {
			systemerrorview = systemerror_stub.inflate();
		}
	}

	// 隐藏系统错误
	private void systemErrorDismiss() {
		groupbuy_recyclerview.setVisibility(View.VISIBLE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.GONE);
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
		rootView = LayoutInflater.from(ctx).inflate(
				R.layout.fragment_groupbuy_listview, null, false);
		// initView has to run first, since initData binds the adapter to the RecyclerView that
		// initView looks up.
		initView();
		initData();
		return rootView;
	}

	private void initData() {
		// Clearing before a new adapter is built means a retry from the error view starts from an
		// empty list, so an empty response can show the no-data view again.
		data.clear();
		adapter = new GroupingBuyResultAdapter(getActivity(), data);
		groupbuy_recyclerview.setLayoutManager(new LinearLayoutManager(
				getActivity()));
		groupbuy_recyclerview.setAdapter(adapter);
		adapter.startObservable();
		getGroupingBuyList(true);
	}

	private void initView() {
		systemerror_stub = (ViewStub) rootView
				.findViewById(R.id.system_error_layout);
		nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
		groupbuy_recyclerview = (RecyclerView) rootView
				.findViewById(R.id.groupbuy_recyclerview);

	}

	/**
	 * 获取团购数据
	 */
	private void getGroupingBuyList(boolean isShow) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("typeFlg", "1");
		map.put("pageNo", index);
		HttpRequest
				.getInstance()
				.get(getActivity(),
						"http://203.0.113.10/lbt-eshop-web/api/group/getGroupBuyList",
						map,
						isShow,
						TAG,
						Request.Method.POST,
						false,
						new HttpRequestCallback<JSONObject>() {

							@Override
							public void onResult(JSONObject result) {
								Gson gson = new Gson();
								try {
									// 返回数据为空且列表中也没有数据时显示暂无数据
									if ((StringUtils.isEqual(
											result.getString("data"), "[]")
											|| StringUtils.isEqual(
													result.getString("data"),
													"null"))
											&& data.size() == 0) {
										noDataInflate();
										systemErrorDismiss();
										((ImageView) nodataview
												.findViewById(R.id.nodata_img))
												.setImageResource(R.drawable.icon_emptyorder);
										TextView nodata_desc = (TextView) nodataview
												.findViewById(R.id.nodata_desc);
										// The server's "message" field becomes the no-data
										// description.
										nodata_desc
												.setText(StringUtils
														.josnExist(result,
																"message"));
										TextView nodata_see = (TextView) nodataview
												.findViewById(R.id.nodata_see);
										nodata_see
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														startActivity(new Intent(
																getActivity(),
																MainActivity.class));
													}
												});
									} else {
										Type listType = new TypeToken<LinkedList<GroupBuy>>() {
										}.getType();
										LinkedList<GroupBuy> list = gson
												.fromJson(
														result.getJSONArray(
																"data")
																.toString(),
														listType);
										if (list.size() > 0) {
											for (int i = 0; i < list.size(); i++) {
												GroupBuy groupBuy = list.get(i);
												// terminalTime is multiplied by 1000 before the
												// timers read it, e.g. 45 becomes 45000.
												groupBuy.terminalTime = groupBuy.terminalTime * 1000;
												// Each item's position within this response, so the
												// first parsed item gets 0.
												groupBuy.refreshGroupBuyid = i;
												data.add(groupBuy);
											}

											// Old timers are cleared before the adapter refreshes,
											// and the manager receives the whole list before
											// startCountDown, so timers run for earlier items too,
											// not just the new ones.
											GroupBuyCountDownTimerManager
													.getInstance().clearTimers();
											adapter.notifyDataSetChanged();
											GroupBuyCountDownTimerManager.getInstance()
													.setDatas(data);
											GroupBuyCountDownTimerManager
													.getInstance()
													.startCountDown();

										}
										noDataDismiss();
										systemErrorDismiss();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								// The error view's button retries through initData, which rebuilds
								// the adapter and repeats the first request.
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
		// Cancels every pending request tagged with this class's TAG.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
	
	}
}
