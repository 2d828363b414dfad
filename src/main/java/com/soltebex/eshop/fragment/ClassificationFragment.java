/*
 * Loads the first-level product categories with a POST request, lists them as tappable labels in a
 * left-hand ScrollView, and pages through one ProductTypeFragment per category in a ViewPager.
 * Tapping a label moves the pager. A page change records that category's id, recolours the labels
 * and scrolls the chosen label toward the middle of the column. The pager gets its adapter only
 * inside the response callback, after the list, label arrays and column are filled. The search
 * box's search action opens ProductFilterListActivity with the current id and the trimmed keyword.
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.PreferencesUtils;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONObject;

public class ClassificationFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Every request is tagged with this, so onCancelHttpRequest can cancel all pending ones by
	 * tag.
	 */
	private final static String TAG = ClassificationFragment.class
			.getSimpleName();
	private View rootView;
	private LayoutInflater inflater;

	private ViewPager shop_pager;
	private TextView[] toolsTextViews;
	private View[] views;
	private ScrollView scrollView;
	private ShopAdapter shopAdapter;
	private TextView img_back;
	private EditText goods_search;
	/**
	 * Both are measured lazily on first use and cached; zero means not yet measured, so a reading
	 * taken before layout (height 0) is retried on the next call.
	 */
	private int scrollViewHeight = 0, scrollViewMiddle = 0;
	/**
	 * Page last handled by onPageSelected; it starts at 0 to match the first label, which is
	 * highlighted at load.
	 */
	private int currentItem = 0;//颜色选择

	/**
	 * The parsed response replaces this list wholesale; until then it is empty and the adapter
	 * reports zero pages.
	 */
	private LinkedList<ProductFirstType> list = new LinkedList<ProductFirstType>();
	/**
	 * Category id sent with a search; it stays 0 until a page is built or selected.
	 */
	private int id =0;
	@Override
	protected void setTitle() {
		setHeadViewVisiable(false);
	}

	@Override
	protected View setContentView(Context ctx) {
		rootView = LayoutInflater.from(ctx).inflate(R.layout.fragment_goods,
				null, false);
		initView();
		return rootView;
	}

	private void initView() {
		img_back = (TextView) rootView.findViewById(R.id.fragment_classification_head).findViewById(R.id.img_back);
		goods_search = (EditText) rootView.findViewById(R.id.goods_search);
		
		scrollView = (ScrollView) rootView.findViewById(R.id.tools_scrlllview);
		// Created here but attached to the pager only in initPager, once the categories have
		// arrived.
		shopAdapter = new ShopAdapter(getActivity()
				.getSupportFragmentManager());
		inflater = LayoutInflater.from(getActivity());

		goods_search.setOnClickListener(this);
		// Starts the asynchronous load; labels and pager appear only when the response arrives.
		showToolsView();
		img_back.setVisibility(View.GONE);
		goods_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Other editor actions return false so the default handling still runs; the search
		        // action is consumed by returning true.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	CommonUtil.hideInputMethod(getActivity(), goods_search.getWindowToken());
		        	Intent intent = new Intent(getActivity(), ProductFilterListActivity.class);
		            PreferencesUtils.putInt(getActivity(), "searchflag", 1);
		            // Carries the current page's category id, or 0 if nothing has loaded; an empty
		            // keyword is still sent.
		            intent.putExtra("data", id);
		            // 获取关键字
		            intent.putExtra("keyword", goods_search.getText().toString().trim());
		            startActivity(intent);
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
		String url = "http://203.0.113.1/lbt-eshop-web/api/goodsClassify/getFirstClassify";

		HttpRequest.getInstance().get(getActivity(), url, null, false, TAG,
			Request.Method.POST, false, new HttpRequestCallback<JSONObject>() {
			    @Override
			    public void onResult(JSONObject result) {
			    	Gson gson = new Gson();
			    	try {
						// The payload is skipped when the "data" string is exactly "[]" or "null",
						// leaving the column empty and the pager without an adapter; any parse
						// failure is caught below with the same result.
						if (!StringUtils.isEqual(result.getString("data"), "[]")
								&& !StringUtils.isEqual(result.getString("data"), "null")) {
							Type type = new TypeToken<LinkedList<ProductFirstType>>() {}.getType();
							list = gson.fromJson(result.getJSONArray("data").toString(), type);
								
							LinearLayout tools = (LinearLayout) rootView.findViewById(R.id.tools);
							toolsTextViews = new TextView[list.size()];
							views = new View[list.size()];
							for (int i = 0; i < list.size(); i++) {
								View view = inflater.inflate(R.layout.fragment_goods_left, null);
								// View id equals the list index, so the click listener can hand
								// v.getId() straight to the pager; the third label has id 2 and
								// opens page 2.
								view.setId(i);
								view.setOnClickListener(toolsItemListener);
								TextView text = (TextView) view.findViewById(R.id.text);
								text.setText(list.get(i).name);
								tools.addView(view);
								toolsTextViews[i] = text;
								views[i] = view;
							}
							// Highlights label 0 to match the pager's first page; currentItem is
							// already 0, so onPageSelected does not repeat this for page 0.
							changeTextColor(0);
							
							// Attached only after the list is filled, so getCount sees the real
							// page count.
							initPager();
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

	private void initPager() {
		shop_pager = (ViewPager) rootView.findViewById(R.id.goods_pager);
		shop_pager.setAdapter(shopAdapter);
		shop_pager.setOffscreenPageLimit(0);
		shop_pager.setOnPageChangeListener(onPageChangeListener);
	}

	/**
	 * 切换左侧分类项的选中颜色
	 * 
	 * @param id
	 */
	private void changeTextColor(int id) {
		// Resets every other label to white on black, then highlights the chosen one; id must be a
		// valid index into toolsTextViews.
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != id) {
				toolsTextViews[i].setBackgroundColor(getResources().getColor(
						R.color.white));
				toolsTextViews[i].setTextColor(getResources().getColor(
						R.color.black));
			}
		}
		toolsTextViews[id].setBackgroundColor(getResources().getColor(
				R.color.fragment_mine_color));
		toolsTextViews[id].setTextColor(getResources().getColor(
				R.color.login_btn_color));
	}

	private View.OnClickListener toolsItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			shop_pager.setCurrentItem(v.getId());
		}
	};

	/**
	 * 将点击的ITEM滚动到ScrollView中间
	 * 
	 * @param clickPosition
	 */
	private void changeTextLocation(int clickPosition) {
		// Puts the label's centre at the column's middle: with a label top of 400, a column height
		// of 600 (middle 300) and a label height of 60, y = 400 - 300 + 30 = 130.
		int y = views[clickPosition].getTop() - getScrollViewMiddle()
				+ getViewheight(views[clickPosition]) / 2;
		scrollView.smoothScrollTo(0, y);
	}

	// 获取ScrollView的中间位置
	private int getScrollViewMiddle() {
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	// 获取ScrollView的高度
	private int getScrollViewheight() {
		if (scrollViewHeight == 0) {
			// Measured from the layout bounds, so this is 0 until the ScrollView has been laid
			// out.
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	// 获取控件的高度
	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			shop_pager.setCurrentItem(position);
			// Keeps the search id in step with the page on screen.
			id = list.get(position).id;
			// Recolouring and scrolling happen only when the page really changed, compared with
			// currentItem.
			if (currentItem != position) {
				changeTextColor(position);
				changeTextLocation(position);
			}
			currentItem = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private class ShopAdapter extends FragmentPagerAdapter {

		public ShopAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
				// Each position gets a new ProductTypeFragment that carries its ProductFirstType
				// under "data".
				Fragment goodsFragment = new ProductTypeFragment();
				Bundle bundle = new Bundle();
				// getItem runs whenever the pager builds a page, and that can include neighbouring
				// pages. So only the page on screen sets id here, and onPageSelected sets it when the
				// page changes. The search intent reads this field.
				if (position == shop_pager.getCurrentItem()) {
					id = list.get(position).id;
				}
				bundle.putSerializable("data", list.get(position));
				goodsFragment.setArguments(bundle);
				return goodsFragment;
		}

		@Override
		public int getCount() {
			// Zero until the categories load, and the list size afterwards.
			return list.size();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
	}


}
