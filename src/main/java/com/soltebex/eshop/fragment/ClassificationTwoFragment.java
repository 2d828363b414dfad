/*
 * Shows the first-level product categories as a left-hand column, but hosts a single
 * ProductTypeFragment in a FrameLayout and swaps it when a label is tapped, instead of paging.
 * Before loading, it checks connectivity. When offline, it inflates or re-shows a no-network view
 * whose retry button calls showToolsView again. When online, it hides that view and posts the
 * category request. On success it builds the labels, places the first category's fragment through
 * FragmentUtils.switchFragment and highlights the first label with its marker line. The search
 * action sends the last tapped category's id and the trimmed keyword to ProductFilterListActivity.
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.ProductFilterListActivity;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.entity.ProductFirstType;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.FragmentUtils;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.NetworkUtils;
import com.soltebex.eshop.utils.PreferencesUtils;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONObject;

public class ClassificationTwoFragment extends BaseFragment {

	private final static String TAG = ClassificationTwoFragment.class
			.getSimpleName();
	private View rootView;
	private LayoutInflater inflater;
	private ScrollView scrollView;
	private LinearLayout goodstwo_ll;
	private FrameLayout goodstype_content;
	private TextView img_back;
	/**
	 * Static, so every instance of this class shares it; it is passed to switchFragment as the
	 * fragment to swap out and receives the one shown.
	 */
	public static Fragment currentFragment;

	private TextView[] toolsTextViews;
	private View[] views;
	/**
	 * Marker line beside each label, indexed like toolsTextViews; only the selected one is
	 * visible.
	 */
	private View[] leftViews;

	private TextView goods_search;
	private LinkedList<ProductFirstType> list = new LinkedList<ProductFirstType>();
	/**
	 * Set only when a label is tapped, so it stays 0 for the first category until a tap happens.
	 */
	private int id = 0;
	private ViewStub nonetwork_stub;
	/**
	 * Null until the stub is first inflated; a ViewStub can be inflated only once, so later calls
	 * re-show this view instead.
	 */
	private View nonetworkview;

	private void noNetWorkInflate() {
		goodstwo_ll.setVisibility(View.GONE);
		if (nonetworkview != null) {
			nonetworkview.setVisibility(View.VISIBLE);
		} else {
			nonetworkview = nonetwork_stub.inflate();
		}
	}

	private void noNetWorkDismiss() {
		goodstwo_ll.setVisibility(View.VISIBLE);
		if (nonetworkview != null) {
			nonetworkview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTitle() {
		setHeadViewVisiable(false);
	}

	@Override
	protected View setContentView(Context ctx) {
		rootView = LayoutInflater.from(ctx).inflate(R.layout.fragment_goodstwo,
				null, false);

		initView();
		return rootView;
	}

	private void initView() {

		nonetwork_stub = (ViewStub) rootView.findViewById(R.id.no_network_layout);
		goodstwo_ll = (LinearLayout) rootView.findViewById(R.id.goodstwo_ll);
		goodstype_content = (FrameLayout)rootView.findViewById(R.id.goodstype_content);
		img_back = (TextView) rootView.findViewById(R.id.fragment_classification_head).findViewById(R.id.img_back);
		goods_search = (TextView) rootView.findViewById(R.id.goods_search);
		scrollView = (ScrollView) rootView.findViewById(R.id.tools_scrlllview);
		inflater = LayoutInflater.from(getActivity());

		showToolsView();
		img_back.setVisibility(View.GONE);
		goods_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A search starts only when the trimmed keyword passes these checks; either
					// way the keyboard is hidden and the action is consumed.
					if (!TextUtils.isEmpty(goods_search.getText().toString().trim())
							|| !StringUtils.isEqual(goods_search.getText().toString().trim(), "")) {
						Intent intent = new Intent(getActivity(), ProductFilterListActivity.class);
						PreferencesUtils.putInt(getActivity(),"searchflag", 1);
						intent.putExtra("data", id);
						intent.putExtra("keyword", goods_search.getText().toString().trim());
						startActivity(intent);
					}
					// The window token is null while the view is detached, so the keyboard is
					// hidden only while it is attached.
					if (goods_search.getWindowToken() != null) {
						CommonUtil.hideInputMethod(getActivity(), goods_search.getWindowToken());	
					}
					
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	private void showToolsView() {
		// When offline, the no-network view is filled in and the request is not sent.
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			noNetWorkInflate();
			((ImageView)nonetworkview.findViewById(R.id.nodata_img)).setImageResource(R.drawable.img_wifi);
			((TextView)nonetworkview.findViewById(R.id.nodata_desc)).setText("请检查当前网络");
			TextView nodata_see = (TextView)nonetworkview.findViewById(R.id.nodata_see);
			// Retry repeats the whole connectivity check, so a second failure shows the same view
			// again.
			nodata_see.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showToolsView();
				}
			});
		}else{
			// Hides the no-network view from an earlier failed attempt before the request is sent.
			noNetWorkDismiss();
			String url = "http://203.0.113.1/lbt-eshop-web/api/goodsClassify/getFirstClassify";
			HttpRequest.getInstance().get(getActivity(), url, null, false, TAG,Request.Method.POST, false, new HttpRequestCallback<JSONObject>() {
				@Override
				public void onResult(JSONObject result) {
					Gson gson = new Gson();
					try {
						// Payloads whose "data" string is exactly "[]" or "null" are skipped,
						// leaving the column empty and no fragment placed.
						if (!StringUtils.isEqual(result.getString("data"), "[]") && !StringUtils.isEqual(result.getString("data"), "null")) {
							Type type = new TypeToken<LinkedList<ProductFirstType>>() {}.getType();
							list = gson.fromJson(result.getJSONArray("data").toString(), type);
							LinearLayout tools = (LinearLayout) rootView.findViewById(R.id.tools);
							toolsTextViews = new TextView[list.size()];
							leftViews = new View[list.size()];
							views = new View[list.size()];
							for (int i = 0; i < list.size(); i++) {
								View view = inflater.inflate(R.layout.fragment_goods_left, null);
								// View id equals the list index, which toolsItemListener uses to
								// look up the tapped category.
								view.setId(i);
								TextView text = (TextView) view.findViewById(R.id.text);
								View leftview = view.findViewById(R.id.goodstwo_left_line);
								text.setText(list.get(i).name);
								tools.addView(view);
								toolsTextViews[i] = text;
								leftViews[i] = leftview;
								views[i] = view;
								view.setOnClickListener(toolsItemListener);
							}
							Bundle bundle = new Bundle();
							// The first category is shown by default; storing the returned
							// fragment lets the next switchFragment replace it.
							bundle.putSerializable("data", list.get(0));
							currentFragment = FragmentUtils.switchFragment(getActivity().getSupportFragmentManager(),R.id.goodstype_content,currentFragment,ProductTypeFragment.class,bundle);
							changeTextColor(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
		
	}

	/**
	 * 切换左侧分类项的选中颜色和标记线
	 * 
	 * @param id
	 */
	private void changeTextColor(int id) {
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != id) {
				toolsTextViews[i].setBackgroundColor(getResources().getColor(R.color.white));
				toolsTextViews[i].setTextColor(getResources().getColor(R.color.black));
				leftViews[i].setVisibility(View.INVISIBLE);
			}
		}
		toolsTextViews[id].setBackgroundColor(getResources().getColor(R.color.fragment_mine_color));
		toolsTextViews[id].setTextColor(getResources().getColor(R.color.login_btn_color));
		leftViews[id].setVisibility(View.VISIBLE);
	}

	private View.OnClickListener toolsItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the activity's back stack has any entry, its top one is popped immediately before
			// the content is replaced.
			if( getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
				getActivity().getSupportFragmentManager().
				popBackStackImmediate(); 
			}
			// Records the tapped category for the search action.
			id = list.get(v.getId()).id;
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", list.get(v.getId()));
			// A fresh ProductTypeFragment receives the tapped category under "data";
			// currentFragment is not updated on this path.
			FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(),R.id.goodstype_content, ProductTypeFragment.class, bundle);
			changeTextColor(v.getId());
		}
	};

}
