/*
 * Phone-and-password sign-in screen that also starts registration and password recovery. Both
 * login and register require checkMobileNo to pass, and register hands the typed phone number to
 * RegisterTwoActivity. A successful login fills the shared current User, stores the token in
 * preferences and broadcasts LOGINRECEIVER and CARTRECEIVER. It then finishes the login-related
 * activities through MyApplication. When the screen was opened with flag "register", as
 * RegisterThreeActivity does, it first opens MainActivity with checkedId 3.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.Constant;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.PreferencesUtils;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private EditText login_username;
	private EditText login_password;
	private TextView login_confirm;
	private TextView login_register;
	private TextView login_forgetpwd;
	/**
	 * This holds the "flag" extra from the launching intent. It is null unless the caller set it,
	 * and only the value "register" changes what happens after login.
	 */
	private String flag;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.title_bg);
		setTitleText("登录");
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
		super.onCreate(savedInstanceState, R.layout.activity_login);
		MyApplication.getInstance().add(this);
		flag = getIntent().getStringExtra("flag");
		initView();
	}

	private void initView() {
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		login_confirm = (TextView) findViewById(R.id.login_confirm);
		login_register = (TextView) findViewById(R.id.login_register);
		login_forgetpwd = (TextView) findViewById(R.id.login_forgetpwd);
		login_confirm.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_forgetpwd.setOnClickListener(this);
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_confirm:
			if (checkMobileNo()) {
				// The password is checked only after the phone passes, so the user sees one toast
				// at a time.
				if (StringUtils.isEmpty(login_password.getText().toString().trim())) {
					showToast(getString(R.string.please_input_login_pwd));
				} else {
					login();
				}
			}
			break;
		case R.id.login_register:
			if (checkMobileNo()) {
				Intent intent = new Intent(this, RegisterTwoActivity.class);
				intent.putExtra("tel", login_username.getText().toString().trim());
				startActivity(intent);
			}
			break;
		case R.id.login_forgetpwd:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		}
	}

	private void login() {
		// The phone is kept final so that the callback can fall back to it when the server returns
		// no cellphone.
		final String tel = login_username.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put("cellPhone", tel);
		map.put("password", login_password.getText().toString().trim());
		HttpRequest.getInstance().get(this, Constant.COMMONURL + Constant.LOGINURL, map, true, TAG,
				Method.POST, false, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
							if (StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
								JSONObject data = result.getJSONObject("data");
								// This changes the shared User held by MyApplication rather than
								// creating a new one, so later getCurrentUser calls see the new id
								// and token.
								User user = MyApplication.getInstance().getCurrentUser();
								user.id = StringUtils.josnExist(data, "id");
								user.token = StringUtils.josnExist(data, "token");
								user.cellphone = StringUtils.josnExist(data, "cellphone");
								if (StringUtils.isEmpty(user.cellphone)) {
									user.cellphone = tel;
								}
								// The token is saved in preferences under the key "token".
								PreferencesUtils.putString(LoginActivity.this, "token", user.token);
								showToast("登录成功");
								// Both broadcasts are sent before any screen is finished.
								sendBroadcast(new Intent(Constant.LOGINRECEIVER));
								sendBroadcast(new Intent(Constant.CARTRECEIVER));
								if ("register".equals(flag)) {
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									intent.putExtra("checkedId", 3);
									// CLEAR_TOP lets an existing MainActivity in the task receive
									// the intent, and the screens above it are removed.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
								// This runs whether or not MainActivity was started. MyApplication
								// decides which activities it closes.
								MyApplication.getInstance().finishAllLoginActivity();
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

	/**
	 * Returns false and toasts for an empty or badly formed number. Emptiness is tested first, so
	 * only one message shows.
	 */
	private boolean checkMobileNo() {
		boolean result = true;
		String tel = login_username.getText().toString().trim();
		if (StringUtils.isEmpty(tel)) {
			showToast(getString(R.string.please_input_your_tel));
			result = false;
		} else if (!CommonUtil.isMobileNO(tel)) {
			showToast(getString(R.string.tel_error));
			result = false;
		}
		return result;
	}
}
