/*
 * Shows the current user's name and phone, fetched from GETINFORMATION with the user's token and
 * id as soon as the screen is created. Tapping the name row opens InfoDetailActivity with the name
 * currently shown. When it returns result code 4, the data is fetched again so the edit appears.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.utils.Constant;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = PersonInfoActivity.class.getSimpleName();

	private RelativeLayout mNameLayout;

	private TextView mNameTextView;

	private TextView mTelTextView;

	@Override
	protected void setTitle() {
		// The base setup runs first, so the header calls below run after it and take effect last.
		super.setTitle();
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText("个人信息");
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
		super.onCreate(savedInstanceState, R.layout.activity_personinfo);
		MyApplication.getInstance().add(this);
		initView();
		getInfoData();
	}

	private void initView() {
		mNameLayout = (RelativeLayout) findViewById(R.id.rl_name);
		mNameTextView = (TextView) findViewById(R.id.personinfo_name);
		mTelTextView = (TextView) findViewById(R.id.personinfo_tel);
		mNameLayout.setOnClickListener(this);
	}

	private void getInfoData() {
		Map<String, String> map = new HashMap<String, String>();
		User user = MyApplication.getInstance().getCurrentUser();
		map.put("token", user.token);
		map.put("memid", user.id);
		HttpRequest.getInstance().get(this, Constant.COMMONURL + Constant.GETINFORMATION, map, true, TAG,
				Method.POST, true, new HttpRequestCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						try {
							// The labels are updated only when errorCode is "0". Otherwise the
							// server message is toasted and the previous text stays.
							if (StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
								JSONObject data = result.getJSONObject("data");
								mNameTextView.setText(StringUtils.josnExist(data, "member_name"));
								mTelTextView.setText(StringUtils.josnExist(data, "cellphone"));
							} else {
								showToast(StringUtils.josnExist(result, "message"));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code 4 triggers a reload, whatever request code was used. Other results, such
		// as pressing back, keep the data already shown.
		if (resultCode == 4) {
			getInfoData();
		}
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_name:
			Intent intent = new Intent(this, InfoDetailActivity.class);
			// This passes what the label currently shows, so a tap before the first fetch
			// completes sends the layout's initial text.
			intent.putExtra("name", mNameTextView.getText().toString());
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
}
