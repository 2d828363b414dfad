/*
 * Final registration step. It receives the phone number and verification value as the intent
 * extras "tel" and "identifying", lets the user set and confirm a password, and posts all three to
 * REGISTERUSERURL. On errorCode "0" it opens LoginActivity with flag "register" and finishes
 * itself; any other reply toasts the server message. The user-notes link opens UserNotesActivity
 * without affecting the form.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.utils.Constant;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterThreeActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = RegisterThreeActivity.class.getSimpleName();
	private EditText register_password;// 密码
	private EditText register_password_confirm;// 确认密码
	private TextView register_usernotes;// 用户注册协议
	private TextView register_three_confirm;// 完成
	/**
	 * Both extras are read once in onCreate and sent unchanged. A missing extra leaves a null
	 * value in the request map.
	 */
	private String identifying;
	private String tel;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.title_bg);
		setTitleText(R.string.setting_login_pwd);
		setBackViewVisiable(false);
		setBackViewTwoVisiable(true);
		setBackViewTwoIcon(R.drawable.back_selector);
		setBackViewTwoOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_registerthree);
		MyApplication.getInstance().add(this);
		identifying = getIntent().getStringExtra("identifying");
		tel = getIntent().getStringExtra("tel");
		initView();
	}

	private void initView() {
		register_password = (EditText) findViewById(R.id.register_password);
		register_password_confirm = (EditText) findViewById(R.id.register_password_confirm);
		register_usernotes = (TextView) findViewById(R.id.register_usernotes);
		register_three_confirm = (TextView) findViewById(R.id.register_three_confirm);
		register_usernotes.setOnClickListener(this);
		register_three_confirm.setOnClickListener(this);
	}

	/** 取消网络请求 **/
	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_usernotes:
			startActivity(new Intent(this, UserNotesActivity.class));
			break;
		case R.id.register_three_confirm:
			if (checkPwd()) {
				registerUser();
			}
			break;
		}
	}

	/**
	 * Runs three checks in order: the password is present, the confirmation is present, and the
	 * two are equal after trimming. Only the first failure is toasted.
	 */
	private boolean checkPwd() {
		boolean result = true;
		String pwd = register_password.getText().toString().trim();
		String confirm = register_password_confirm.getText().toString().trim();
		if (StringUtils.isEmpty(pwd)) {
			showToast(getString(R.string.please_input_login_pwd));
			result = false;
		} else if (StringUtils.isEmpty(confirm)) {
			showToast("请再次输入密码");
			result = false;
		} else if (!pwd.equals(confirm)) {
			showToast("两次输入的密码不一致");
			result = false;
		}
		return result;
	}

	private void registerUser() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cellPhone", tel);
		// This sends the trimmed password, the same value that checkPwd compared.
		map.put("password", register_password.getText().toString().trim());
		map.put("identifying", identifying);
		HttpRequest.getInstance().get(this, Constant.COMMONURL + Constant.REGISTERUSERURL, map, true,
				TAG, Method.POST, false, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
							if (StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
								showToast("注册成功，请登录");
								Intent intent = new Intent(RegisterThreeActivity.this, LoginActivity.class);
								intent.putExtra("flag", "register");
								startActivity(intent);
								// Finishing after starting LoginActivity removes this step from
								// the back stack, so back does not return to the password form.
								finish();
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
}
