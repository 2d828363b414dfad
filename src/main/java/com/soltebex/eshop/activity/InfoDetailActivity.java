/*
 * Lets the member edit their name. onCreate fills an EditText from the name extra, places the
 * cursor at its end, and a clear icon empties the field. The title bar's right button posts the
 * text with the user's token. On any server reply, the callback shows the returned message, hides
 * the keyboard, sets result code 4, finishes, and sends the login receiver broadcast.
 */
package com.soltebex.eshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = InfoDetailActivity.class.getSimpleName();

	private ImageView mImageView;
	private EditText mEditText;
	private Context mContext;

	@Override
	protected void setTitle() {
		super.setTitle();
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText(R.string.person_name);
		setBackViewVisiable(false);
		// The second back view with its own icon replaces the standard one hidden above.
		setBackViewTwoVisiable(true);
		setBackViewTwoIcon(R.drawable.back_selector);
		setBackViewTwoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightButtonVisiable(true);
		setRightTextView(getString(R.string.save_txt));
		setRightButtonOnClickListener(0, -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();
			}
		});
	}

	/**
	 * Sends the field exactly as typed, including an empty string.
	 */
	protected void saveData() {
		Map<String, Object> map = new HashMap<String, Object>();

		User user = MyApplication.getInstance().getCurrentUser();
		map.put("member_name", mEditText.getText().toString());
		map.put("token", user.token);
		HttpRequest.getInstance().jsonobjectpost(this, "http://203.0.113.10/eshop-web/api/information/editInformation",
				map, true, TAG, true,
				new HttpRequestCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						// Runs for any reply the callback receives, not only a successful
						// errorCode.
						showToast(StringUtils.josnExist(result, "message"));
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						// Result code 4 with no data tells the caller the name was saved.
						setResult(4, null);
						finish();

						/* 发广播 */
						Intent loginintent = new Intent("com.soltebex.eshop.loginreceiver");
						sendBroadcast(loginintent);

					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_info_detail);
		MyApplication.getInstance().add(this);
		mContext = getApplicationContext();
		mEditText = (EditText) findViewById(R.id.edit);
		mImageView = (ImageView) findViewById(R.id.clear);
		mImageView.setOnClickListener(this);
		Intent intent = getIntent();
		mEditText.requestFocus();
		mEditText.setText(intent.getStringExtra("name"));
		CommonUtil.moveCursor2End(mEditText);
	}

	@Override
	protected void onCancelHttpRequest() {
		// Drops the save request if it is still pending.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			mEditText.setText("");
			break;

		default:
			break;
		}
	}
}
