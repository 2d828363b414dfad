/*
 * Form for adding a new delivery address or editing an existing one, chosen by whether the
 * launching intent carries the Constant.AddressData.BUNDLE extra. In edit mode, initData copies
 * the serialized Address into the fields and keeps its areaId. The area row starts
 * ProSelectActivity, and onActivityResult takes the chosen area name and id back. Saving runs
 * checkEmpty first; saveAddress then posts every field plus the current user's token and id to
 * EDITADDRESS, and the screen closes only when the reply's errorCode is "0".
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.ProSelectActivity;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Address;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.Constant;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 新增/编辑收货地址 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AddAddressActivity.class.getSimpleName();

	private EditText mNameEditText;

	private EditText mTelEditText;

	private RelativeLayout mAreaLayout;

	private TextView mAreaTextView;

	private EditText mStreetEditText;

	private CheckBox mDefaultCheckBox;

	private TextView mSaveTextView;

	/**
	 * This is the address being edited. It stays null in add mode, which is how saveAddress
	 * decides whether to send addressId.
	 */
	private Address mAddress;

	/**
	 * This is the id of the chosen area. It starts empty, so checkEmpty refuses to save until an
	 * area is picked or loaded from the edited Address.
	 */
	private String mAreaId = "";

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		// The title depends only on the bundle being present, not on whether it actually holds an
		// Address.
		if (getIntent().getBundleExtra(Constant.AddressData.BUNDLE) != null) {
			setTitleText("编辑收货地址");
		} else {
			setTitleText("新增收货地址");
		}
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
		super.onCreate(savedInstanceState, R.layout.activity_addaddress);
		MyApplication.getInstance().add(this);
		initView();
		initData();
	}

	private void initView() {
		mNameEditText = (EditText) findViewById(R.id.addaddress_name);
		mTelEditText = (EditText) findViewById(R.id.addaddress_tel);
		mAreaLayout = (RelativeLayout) findViewById(R.id.rl_area);
		mAreaTextView = (TextView) findViewById(R.id.addaddress_area);
		mStreetEditText = (EditText) findViewById(R.id.addaddress_street);
		mDefaultCheckBox = (CheckBox) findViewById(R.id.addaddress_default);
		mSaveTextView = (TextView) findViewById(R.id.addaddress_save);
		mAreaLayout.setOnClickListener(this);
		mSaveTextView.setOnClickListener(this);
	}

	private void initData() {
		Bundle bundle = getIntent().getBundleExtra(Constant.AddressData.BUNDLE);
		if (bundle != null) {
			mAddress = (Address) bundle.getSerializable(Constant.AddressData.BEAN);
		}
		if (mAddress != null) {
			mNameEditText.setText(mAddress.memName);
			mTelEditText.setText(mAddress.mobile);
			mAreaTextView.setText(mAddress.areaName);
			mStreetEditText.setText(mAddress.address);
			// The default flag arrives as a string, and the box is ticked when it equals "1".
			mDefaultCheckBox.setChecked(StringUtils.isEqual(mAddress.defult, "1"));
			// A null areaId leaves mAreaId as the empty string, so checkEmpty will ask for an area
			// even though an area name is shown.
			if (mAddress.areaId != null) {
				mAreaId = mAddress.areaId;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 marks a picked area, whatever request code was used. A cancelled picker
		// returns a different code and leaves the previous area untouched.
		if (resultCode == 4 && data != null) {
			mAreaTextView.setText(data.getStringExtra("area"));
			mAreaId = data.getStringExtra("areaid");
		}
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_area:
			startActivityForResult(new Intent(this, ProSelectActivity.class), 1);
			break;
		case R.id.addaddress_save:
			if (checkEmpty()) {
				saveAddress();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and toasts only the first problem; for example, an empty
	 * name hides a badly formed phone number. It returns true only when no check failed.
	 */
	private boolean checkEmpty() {
		boolean checkresult = true;
		String tel = mTelEditText.getText().toString().trim();
		if (StringUtils.isEmpty(mNameEditText.getText().toString().trim())) {
			showToast("请输入收货人姓名");
			checkresult = false;
		} else if (StringUtils.isEmpty(tel)) {
			showToast(getString(R.string.please_input_your_tel));
			checkresult = false;
		} else if (!CommonUtil.isMobileNO(tel)) {
			showToast(getString(R.string.tel_error));
			checkresult = false;
		} else if (StringUtils.isEmpty(mAreaId) || StringUtils.isEmpty(mAreaTextView.getText().toString().trim())) {
			showToast("请选择所在地区");
			checkresult = false;
		} else if (StringUtils.isEmpty(mStreetEditText.getText().toString().trim())) {
			showToast("请输入详细地址");
			checkresult = false;
		}
		return checkresult;
	}

	private void saveAddress() {
		Map<String, String> map = new HashMap<String, String>();
		User user = MyApplication.getInstance().getCurrentUser();
		map.put("token", user.token);
		map.put("memid", user.id);
		// Only edit mode sends addressId; in add mode the key is left out of the map entirely.
		if (mAddress != null) {
			map.put("addressId", mAddress.addressId);
		}
		map.put("memName", mNameEditText.getText().toString().trim());
		map.put("mobile", mTelEditText.getText().toString().trim());
		map.put("areaId", mAreaId);
		map.put("areaName", mAreaTextView.getText().toString().trim());
		map.put("address", mStreetEditText.getText().toString().trim());
		// The default flag is sent as "1" or "0", the same form that initData reads back.
		map.put("defult", mDefaultCheckBox.isChecked() ? "1" : "0");
		HttpRequest.getInstance().get(this, Constant.COMMONURL + Constant.EDITADDRESS, map, true, TAG,
				Method.POST, true, new HttpRequestCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						try {
							// The server's message is toasted on success and failure alike, and
							// only errorCode "0" closes the form.
							showToast(StringUtils.josnExist(result, "message"));
							if (StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
									finish();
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
