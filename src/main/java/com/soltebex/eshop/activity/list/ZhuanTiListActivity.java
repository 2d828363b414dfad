/*
 * Shows the goods of one special. Its id, name, banner path and colour code arrive as intent
 * extras, the banner loads through ImageLoader, and a single request returns two arrays that fill
 * two grids. mainSpecialList entries go into commonList behind ProCommonListAdapter, and
 * notMainSpecialList entries go into menuList behind ProMenuListAdapter. initView must run before
 * initData, which binds the adapters to the views and then starts the fetch; only taps on the menu
 * grid open ProductDetailActivity.
 */
package com.soltebex.eshop.activity.list;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.adapter.ProCommonListAdapter;
import com.soltebex.eshop.adapter.ProMenuListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.entity.ZhuanTiDetail;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.MyGridView;
import com.soltebex.interfaces.HttpRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZhuanTiListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = ZhuanTiListActivity.class
			.getSimpleName();
	private MyGridView pro_list_common;
	private ProCommonListAdapter commonadapter;
	private List<ZhuanTiDetail> commonList=new ArrayList<ZhuanTiDetail>();
	
	private MyGridView pro_list_menu;
	private ProMenuListAdapter menuAdapter;
	private List<ZhuanTiDetail> menuList=new ArrayList<ZhuanTiDetail>();
	
	private ImageView pro_img;
	private LinearLayout zhuanti_goodslist_bg;
	
	/**
	 * Read from the specialid extra in onCreate and sent as the only request parameter.
	 */
	private String specialid;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText(getIntent().getStringExtra("specialname"));
		setBackViewVisiable(false);
		setBackViewTwoVisiable(true);
		setBackViewTwoIcon(R.drawable.back_selector);
		setBackViewTwoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_zhuanti_list);
		specialid=getIntent().getStringExtra("specialid");
		// initView must come first because initData attaches adapters to the grids that initView
		// looks up.
		initView();
		initData();
	}
	
	private void initData(){
		commonadapter=new ProCommonListAdapter(this, commonList, R.layout.activity_pro_list_common_item);
		pro_list_common.setAdapter(commonadapter);
		
		menuAdapter=new ProMenuListAdapter(this, menuList, R.layout.activity_pro_list_menu_item);
		pro_list_menu.setAdapter(menuAdapter);
		pro_list_menu.setOnItemClickListener(this);
		
		// The banner URL is the server upload path followed by the specialurl extra.
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10/lbt-eshop-web/upload/"
				+getIntent().getStringExtra("specialurl"), pro_img);
		
		getZhuanTiGoodsList(specialid);
	}
	
	private void getZhuanTiGoodsList(String specialid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("specialid", specialid);
		// The request is tagged TAG for cancellation, and the response's data object carries both
		// arrays.
		HttpRequest.getInstance().get(
				this,
				"http://203.0.113.10/lbt-eshop-web/api/specialgoods/getgoodslist",
				map,
				true,
				TAG,
				Method.POST,
				false, 
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						// If data or either array is missing, getJSONArray throws and the empty
						// catch leaves both grids and the background as they were.
						try{
							Gson gson = new Gson();
							if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("mainSpecialList").toString(),
									"[]")
									|| !StringUtils.isEqual(
											result.getJSONObject("data").getJSONArray("mainSpecialList").toString(), "null")) {
								
								// The LinkedList TypeToken lets Gson produce ZhuanTiDetail
								// objects; entries are appended, and the method runs once per
								// activity from initData.
								Type listType = new TypeToken<LinkedList<ZhuanTiDetail>>() {
								}.getType();
								LinkedList<ZhuanTiDetail> commonlist = gson.fromJson(result
										.getJSONObject("data").getJSONArray("mainSpecialList").toString(),
										listType);
								if (commonlist.size() > 0) {
									for (ZhuanTiDetail zhuanti : commonlist) {
										commonList.add(zhuanti);
									}
								}
							}
							if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("notMainSpecialList").toString(),
									"[]")
									|| !StringUtils.isEqual(
											result.getJSONObject("data").getJSONArray("notMainSpecialList").toString(), "null")) {
								
								Type listType = new TypeToken<LinkedList<ZhuanTiDetail>>() {
								}.getType();
								LinkedList<ZhuanTiDetail> menulist = gson.fromJson(result
										.getJSONObject("data").getJSONArray("notMainSpecialList").toString(),
										listType);
								if (menulist.size() > 0) {
									for (ZhuanTiDetail zhuanti : menulist) {
										menuList.add(zhuanti);
									}
								}
							}
							// Both adapters are notified before the colour step, so the grids
							// still update if that step fails.
							commonadapter.notifyDataSetChanged();
							menuAdapter.notifyDataSetChanged();
							// Color.parseColor accepts forms such as #336699 or #FF336699 and
							// throws IllegalArgumentException otherwise; the empty catch absorbs
							// that and leaves the default background.
							zhuanti_goodslist_bg.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("colorcode")));
						}catch(Exception e){
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	
	private void initView() {
		zhuanti_goodslist_bg=(LinearLayout)findViewById(R.id.zhuanti_goodslist_bg);
		pro_img=(ImageView)findViewById(R.id.pro_img);
		pro_list_common=(MyGridView)findViewById(R.id.pro_list_common);
		pro_list_menu=(MyGridView)findViewById(R.id.pro_list_menu);
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the menu grid has this listener, so position indexes menuList, and its goodsid goes
		// to ProductDetailActivity under the key goodsid.
		Intent proIntent=new Intent(context,ProductDetailActivity.class);
		proIntent.putExtra("goodsid", menuList.get(position).goodsid);
		context.startActivity(proIntent);
	}
}
