/*
 * Shows a product search result list that is fetched from the server with filters read from the
 * fragment arguments, then appended page by page into `data`, the list that backs the adapter.
 * Pulling down resets the list and the offset to 0, and pulling up moves the offset on by 10 and
 * appends the next page. When the server returns no rows for an empty list, the list is swapped
 * for an empty view inflated from a ViewStub. A failed request shows an error view instead, and
 * its button reloads the list through initData. Tapping a row opens the product detail screen with
 * that product's id.
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.adapter.ProductListAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.entity.Product;
import com.soltebex.eshop.entity.ProductChild;
import com.soltebex.eshop.entity.ProductThirdType;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.PreferencesUtils;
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

/**
 * 商品列表
 */
public class ProductListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private static final String TAG = ProductListFragment.class.getSimpleName();
	private View rootView;
	/**
	 * The adapter is given this same list object, so the response callback only adds to it and
	 * then calls notifyDataSetChanged; it never hands over a new list.
	 */
	private List<Product> data = new ArrayList<Product>();
	private ProductListAdapter adapter;
	private PullToRefreshListView product_listview;
	private View nodataview;
	private View systemerrorview;
	private ViewStub systemerror_stub;
	private ViewStub nodata_stub;
	/**
	 * The paging offset, kept as a string because it is sent as the "begin" request value; it
	 * starts at "0" and each pull-up adds 10 ("0" → "10" → "20").
	 */
	private String index = "0";

	/**
	 * 显示连接错误
	 */
	private void systemErrorInflate() {
		product_listview.setVisibility(View.GONE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.VISIBLE);
		} else {
			// A ViewStub can only be inflated once, so the inflated view is kept and later calls
			// just make it visible again.
			systemerrorview = systemerror_stub.inflate();
		}
	}

	/**
	 * 隐藏连接错误
	 */
	private void systemErrorDismiss() {
		product_listview.setVisibility(View.VISIBLE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示为空
	 */
	private void noDataInflate() {
		product_listview.setVisibility(View.GONE);
		if (nodataview != null) {
			nodataview.setVisibility(View.VISIBLE);
		} else {
			// The empty view is inflated on first need only; the response callback looks up its
			// child views right after this call, so nodataview must be set by then.
			nodataview = nodata_stub.inflate();
		}
	}

	/**
	 * 隐藏为空
	 */
	private void noDataDismiss() {
		product_listview.setVisibility(View.VISIBLE);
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
		rootView = LayoutInflater.from(ctx).inflate(
				R.layout.fragment_product_list, null, false);
		initView();
		initData();
		return rootView;
	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Clearing here means a retry from the error view starts again from an empty list, at
		// offset 0.
		data.clear();
		index = "0";
		adapter = new ProductListAdapter(getActivity(), data,
				R.layout.fragment_product_list_item);
		product_listview.setAdapter(adapter);
		getProductList(true, index);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		systemerror_stub = (ViewStub) rootView
				.findViewById(R.id.system_error_layout);
		nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);

		product_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.product_listview);
		// BOTH turns on pull-down and pull-up, which arrive at onPullDownToRefresh and
		// onPullUpToRefresh.
		product_listview.setMode(PullToRefreshBase.Mode.BOTH);
		product_listview.setOnRefreshListener(this);
		product_listview.setShowIndicator(false);
		product_listview.getRefreshableView().setOnItemClickListener(this);
	}

	/**
	 * 获取商品列表
	 */
	private void getProductList(boolean isShow, final String index) {
		Map<String, String> map = new HashMap<String, String>();
		// 根据来源标记确定分类 id
		if (StringUtils.isEqual(getArguments().getString("flag"), "1")) {

			// For flag "1", a stored "classflag" of 1 sends an empty category id; otherwise the id
			// comes from the ProductThirdType passed as "data".
			if (PreferencesUtils.getInt(getActivity(), "classflag") == 1) {
				map.put("categoryid", "");
			} else {
				map.put("categoryid",
						String.valueOf(((ProductThirdType) getArguments()
								.getSerializable("data")).id));
			}

		}

		// For flag "2", a "secondtypeflag" of "1" sends an empty id; otherwise the id comes from
		// the ProductChild passed as "data".
		if (StringUtils.isEqual(getArguments().getString("flag"), "2")) {
			if (StringUtils.isEqual(
					getArguments().getString("secondtypeflag"), "1")) {
				map.put("categoryid", "");
			} else {
				map.put("categoryid",
						String.valueOf(((ProductChild) getArguments()
								.getSerializable("data")).id));
			}
		}

		// Flag "3" carries the id directly as an int argument; flag "4" always sends an empty id.
		if (StringUtils.isEqual(getArguments().getString("flag"), "3")) {
			map.put("categoryid",
					String.valueOf(getArguments().getInt("data")));
		}

		if (StringUtils.isEqual(getArguments().getString("flag"), "4")) {
			map.put("categoryid", "");
		}
		// The remaining filters are copied as they are, so an argument that is absent is put into
		// the map as null.
		map.put("keyword", getArguments().getString("keyword"));
		map.put("type", getArguments().getString("type"));
		map.put("sort", getArguments().getString("sort"));
		map.put("fromprice", getArguments().getString("fromprice"));
		map.put("toprice", getArguments().getString("toprice"));
		map.put("begin", index);
		HttpRequest
				.getInstance()
				.get(getActivity(),
						"http://203.0.113.10/lbt-eshop-web/api/search/getGoodsList",
						map,
						isShow,
						TAG,
						Request.Method.POST,
						false,
						new HttpRequestCallback<JSONObject>() {

							@Override
							public void onResult(JSONObject result) {
								// The refresh spinner is stopped before parsing, so it also ends
								// when parsing throws.
								product_listview.onRefreshComplete();
								Gson gson = new Gson();
								try {
									// && binds tighter than ||, so this branch runs when the
									// response has rows, or when rows are already loaded. For
									// example, with 10 rows shown, a page at offset "10" that
									// returns "[]" adds nothing and keeps the list instead of
									// showing the empty view.
									if (!StringUtils.isEqual(
											result.getString("data"), "[]")
											&& !StringUtils.isEqual(
													result.getString("data"),
													"null")
											|| data.size() != 0) {
										Type listType = new TypeToken<LinkedList<Product>>() {
										}.getType();
										LinkedList<Product> list = gson
												.fromJson(result
														.getJSONArray("data")
														.toString(), listType);
										if (list.size() > 0) {
											Iterator<Product> iterator = list
													.iterator();
											while (iterator.hasNext()) {
												Product product = iterator
														.next();
												data.add(product);
											}
										}
										noDataDismiss();
										systemErrorDismiss();
									} else {
										// Reached only when the list is still empty and the server
										// sent "[]" or "null"; the view shows the server's
										// "message" text, and its image and "see" text both open
										// MainActivity.
										noDataInflate();
										systemErrorDismiss();
										ImageView nodata_img = (ImageView) nodataview
												.findViewById(R.id.nodata_img);
										nodata_img
												.setImageResource(R.drawable.icon_emptyorder);
										nodata_img
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														startActivity(new Intent(
																mActivity,
																MainActivity.class));
													}
												});
										TextView nodata_desc = (TextView) nodataview
												.findViewById(R.id.nodata_desc);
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
									}
									// This runs after either branch, so a list that
									// onPullDownToRefresh cleared is redrawn even when the reply
									// has no rows.
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									// Any JSON or Gson failure is only printed, so the rows
									// already shown stay and no error view appears.
									e.printStackTrace();
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								// The error view replaces the list, and its codeerror_login text
								// is wired to reload.
								systemErrorInflate();
								TextView login_tv = (TextView) systemerrorview
										.findViewById(R.id.codeerror_login);
								login_tv.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// 重新加载
										initData();
									}
								});
							}
						});
	}

	@Override
	protected void onCancelHttpRequest() {
		// Requests are tagged with TAG, so this drops only the requests this fragment started.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is cleared before the request is sent, so it shows nothing until the reply
		// arrives.
		data.clear();
		index = "0";
		getProductList(true, index);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The offset is parsed back to an int and raised by 10 before the request, e.g. "20"
		// becomes "30".
		index = String.valueOf(Integer.parseInt(index) + 10);
		getProductList(false, index);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
		// The pull-to-refresh list puts its header row at position 0, so positions here are one
		// ahead of `data`: tapping the first product gives position 1 and reads data.get(0).
		intent.putExtra("goodsid", data.get(position - 1).id);
		startActivity(intent);
	}
}
