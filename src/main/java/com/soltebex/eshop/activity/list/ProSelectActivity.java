/*
 * Walks the user through a province, city and county choice on one list and returns the picks to
 * the caller. The single list and adapter are reused for all three levels. Each request clears
 * mProList and refills it from the response's data array, and an empty, null or failed response
 * leaves it empty. Which level a row tap fills depends on which of the two header labels is still
 * empty, so the labels hold the state of the walk. Tapping a label clears that level and those
 * below it, then reloads its list.
 */
package com.soltebex.eshop.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.AddAddressActivity;
import com.soltebex.eshop.adapter.ProListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.ProBean;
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

/**省市选择页面*/
public class ProSelectActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ProSelectActivity.class.getSimpleName();
	private ListView mAddressListView;
	/**
	 * Names of the picks so far; skipActivity joins them into the returned area text.
	 */
	private String mPro, mCity, mArea;
	/**
	 * Ids of the picks, each sent as the parent id when loading the next level and returned joined
	 * with "|".
	 */
	private String mAreaId, mProId, mCityId;
	/**
	 * Holds whichever level is on screen; every loader clears and refills this same list.
	 */
	private List<ProBean> mProList;
	private ProListAdapter mProListAdapter;
	private TextView mProTextView, mCityTextView;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText(R.string.select_title);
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
		super.onCreate(savedInstanceState, R.layout.activity_address_item);
		initView();
		getProvinceData();
	}

	private void initView() {
		mProTextView = (TextView) findViewById(R.id.pro_tv);
		mProTextView.setOnClickListener(this);
		mCityTextView = (TextView) findViewById(R.id.city_tv);
		mCityTextView.setOnClickListener(this);
		mAddressListView = (ListView) findViewById(R.id.address_list);
		mProList = new ArrayList<ProBean>();
		mProListAdapter = new ProListAdapter(this, R.layout.adapter_pro_item, mProList);
		mAddressListView.setAdapter(mProListAdapter);
		mAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Ignores a tap on a position the list no longer holds, for example after a reload
				// has emptied it.
				if (mProList==null||mProList.size()<=position) {
					return;
				}
				// An empty province label means the tapped row is a province; the city list is
				// then loaded for its id.
				if (TextUtils.isEmpty(mProTextView.getText().toString())) {
					mPro = mProList.get(position).name;
					mProId =  mProList.get(position).id;
					mProTextView.setText(mPro);
					mProTextView.setVisibility(View.VISIBLE);
					getCityData();
				} else if (TextUtils.isEmpty(mCityTextView.getText().toString())) {
					mCity = mProList.get(position).name;
					mCityId =  mProList.get(position).id;
					mCityTextView.setText(mCity);
					mCityTextView.setVisibility(View.VISIBLE);
					getAreaData();
				} else if (!TextUtils.isEmpty(mCityTextView.getText().toString()) && !TextUtils.isEmpty(mProTextView.getText().toString())) {
					mArea = mProList.get(position).name;
					mAreaId =  mProList.get(position).id;
					skipActivity();
				}
			}
		});

	}

	protected void skipActivity() {
		Intent intent = new Intent(ProSelectActivity.this,AddAddressActivity.class);
		// When the province and city share a name, it appears once: province "A", city "A" and
		// county "B" give "AB" rather than "AAB".
		if (mPro.equals(mCity)) {
			intent.putExtra("area", mPro+mArea);
		}else {
			intent.putExtra("area", mPro+mCity+mArea);
		}
		// Ids keep all three levels, for example "1|2|3", even when the names were merged.
		intent.putExtra("areaid", mProId+"|"+mCityId+"|"+mAreaId);
        // Result code 4 is what the caller receives along with these extras, and the screen closes
        // right after.
        setResult(4, intent);
        finish();
		
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the province, city and county names and hides both labels, so the next row tap is
		// treated as a province again.
		case R.id.pro_tv:// 点击选择省
			mProTextView.setText("");
			mCityTextView.setText("");
			mPro = "";
			mCity = "";
			mArea = "";
			mProTextView.setVisibility(View.GONE);
			mCityTextView.setVisibility(View.GONE);
			getProvinceData();
			break;
		// Keeps the province and reloads its cities using mProId; the next tap fills the city
		// again.
		case R.id.city_tv:
			mCityTextView.setText("");
			mCity = "";
			mArea = "";
			mCityTextView.setVisibility(View.GONE);
			getCityData();
			break;

		default:
			break;
		}
	}

	/**获取省的列表*/
	private void getProvinceData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/mesAdd/loadProvince", map, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				Gson gson = new Gson();
				try {
					// An empty or null data value clears the list instead of being parsed, so the
					// adapter shows nothing.
					if (StringUtils.isEqual(result.getString("data"), "[]")
							|| StringUtils.isEqual(result.getString("data"), "null")) {
						mProList.clear();
						mProListAdapter.setList(mProList);
					} else {
						mProList.clear();
						Type listtype = new TypeToken<LinkedList<ProBean>>() {}.getType();
						// Gson builds the beans from the JSON text of the data array.
						LinkedList<ProBean> resultList = gson.fromJson(result.getJSONArray("data").toString(), listtype);
						if (resultList.size() > 0) {
							for (ProBean bean : resultList) {
								mProList.add(bean);
							}
						}
						mProListAdapter.setList(mProList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the list is emptied, so rows from the previous level cannot
				// be tapped as if they belonged to this one.
				mProList.clear();
				mProListAdapter.setList(mProList);
			}
		});
	}

	/**获取市的列表*/
	private void getCityData() {
		Map<String, String> map = new HashMap<String, String>();
		// Loads the cities of the province picked last, using its id.
		map.put("id", mProId);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/mesAdd/loadCity", map, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				Gson gson = new Gson();
				try {
					if (StringUtils.isEqual(result.getString("data"), "[]")
							|| StringUtils.isEqual(result.getString("data"), "null")) {
						mProList.clear();
						mProListAdapter.setList(mProList);
					} else {
						mProList.clear();
						Type listtype = new TypeToken<LinkedList<ProBean>>() {}.getType();
						LinkedList<ProBean> resultList = gson.fromJson(result.getJSONArray("data").toString(), listtype);
						if (resultList.size() > 0) {
							for (ProBean bean : resultList) {
								mProList.add(bean);
							}
						}
						mProListAdapter.setList(mProList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				mProList.clear();
				mProListAdapter.setList(mProList);
			}
		});

	}

	/**获取县的列表*/
	protected void getAreaData() {
		Map<String, String> map = new HashMap<String, String>();
		// Loads the counties of the chosen city, using mCityId.
		map.put("id", mCityId);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/mesAdd/loadCounty", map, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				Gson gson = new Gson();
				try {
					if (StringUtils.isEqual(result.getString("data"), "[]")
							|| StringUtils.isEqual(result.getString("data"), "null")) {
						mProList.clear();
						mProListAdapter.setList(mProList);
					} else {
						mProList.clear();
						Type listtype = new TypeToken<LinkedList<ProBean>>() {}.getType();
						LinkedList<ProBean> resultList = gson.fromJson(result.getJSONArray("data").toString(), listtype);
						if (resultList.size() > 0) {
							for (ProBean bean : resultList) {
								mProList.add(bean);
							}
						}
						mProListAdapter.setList(mProList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				mProList.clear();
				mProListAdapter.setList(mProList);
			}
		});

	}
}
