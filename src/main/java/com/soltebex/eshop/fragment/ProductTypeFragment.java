/*
 * Shows the child categories of the first-level category passed under "data" in the fragment
 * arguments. One request runs when the view is built: its id is sent to the server, and each
 * returned entry is added to datalist. A new adapter over datalist is then set on the ListView. An
 * empty reply, a parse failure or a network error leaves the list as it was.
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.adapter.ProductTypeListViewAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.entity.ProductFirstType;
import com.soltebex.eshop.entity.ProductSecondType;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品分类页面
 */
public class ProductTypeFragment extends BaseFragment {
	private static final String TAG = ProductTypeFragment.class.getSimpleName();
	private View rootView;
	private ProductFirstType data;
	private ProductTypeListViewAdapter adapter;
	private ListView pro_alltype_listview;
	/**
	 * Filled only by the response callback and emptied only in initData, so each load starts from
	 * an empty list.
	 */
	private ArrayList<ProductSecondType> datalist = new ArrayList<ProductSecondType>();

	@Override
	protected void setTitle() {
		setHeadViewVisiable(false);
	}

	@Override
	protected View setContentView(Context ctx) {
		rootView = LayoutInflater.from(ctx).inflate(
				R.layout.fragment_pro_alltype, null, false);
		data = (ProductFirstType) getArguments().getSerializable("data");
		initView();
		initData();
		return rootView;
	}

	private void initData() {
		datalist.clear();
		GetTypeList();
	}

	private void initView() {
		pro_alltype_listview = (ListView) rootView
				.findViewById(R.id.pro_alltype_listview);
	}

	/**
	 * 获取分类列表
	 */
	private void GetTypeList() {
		Map<String, String> map = new HashMap<String, String>();
		// The parent id is read from the arguments again rather than from the `data` field; both
		// come from the same "data" argument.
		map.put("id",
				String.valueOf(((ProductFirstType) getArguments()
						.getSerializable("data")).id));
		HttpRequest.getInstance().get(getActivity(),
				"http://203.0.113.10/lbt-eshop-web/api/goodsClassify/getChildClassify", map, true, TAG, Request.Method.POST,
				false, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						Gson gson = new Gson();
						try {
							// Only a reply whose "data" is neither "[]" nor "null" changes the
							// screen; otherwise no adapter is set and the list stays blank.
							if (!StringUtils.isEqual(result.getString("data"),
									"[]")
									&& !StringUtils.isEqual(
											result.getString("data"), "null")) {
								Type listType = new TypeToken<LinkedList<ProductSecondType>>() {
								}.getType();
								LinkedList<ProductSecondType> list = gson
										.fromJson(result
												.getJSONArray("data").toString(),
												listType);
								if (list.size() > 0) {
									Iterator<ProductSecondType> iterator = list
											.iterator();
									while (iterator.hasNext()) {
										ProductSecondType sendtype = iterator
												.next();
										datalist.add(sendtype);
									}
								}
								// The adapter is created only after every entry has been copied
								// into datalist, so it shows the full result at once.
								adapter = new ProductTypeListViewAdapter(
										getActivity(), datalist,
										R.layout.fragment_pro_type);
								pro_alltype_listview.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								pro_alltype_listview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
											}
										});
								adapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							// A JSON or Gson failure is only printed; any entries added before the
							// failure stay in datalist but are not shown unless the adapter was
							// already set.
							e.printStackTrace();
						}

					}

					// Network failures show nothing here: no error view or retry is offered, so
					// the list stays empty.
					@Override
					public void onErrorResponse(VolleyError error) {

					}

				});
	}

	@Override
	protected void onCancelHttpRequest() {
		// Drops the pending requests tagged with this fragment's TAG.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
