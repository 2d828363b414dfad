/*
 * Second step of password recovery: takes the "tel" and "identifying" extras from the first step
 * and a new password, then posts all three. The confirm button only checks that the password is
 * non-empty before sending. The server's message is shown as a toast; when errorCode is "0",
 * LoginActivity is opened with flag "register". The eye icon switches the password field between
 * masked and plain text, with isapppwd tracking the current mode.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdTwoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ForgetPwdTwoActivity.class.getSimpleName();
	private TextView forgetpwd_confirm;
	private EditText user_login_password;
	private ImageView appearpwd;
	private String identifying;
	private String tel;
	private boolean isapppwd = false; // 是否明文密码

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.title_bg);
		setTitleText(R.string.setting_login_pwd);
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
		super.onCreate(savedInstanceState, R.layout.activity_forgetpwd_two);
		MyApplication.getInstance().add(this);
		// getStringExtra gives null when the extra is absent, and that null would be put into the
		// request map.
		identifying = getIntent().getStringExtra("identifying");
		tel = getIntent().getStringExtra("tel");
		initView();
	}

	private void initView() {
		forgetpwd_confirm = (TextView) findViewById(R.id.forgetpwd_confirm);
		user_login_password = (EditText) findViewById(R.id.user_login_password);
		appearpwd = (ImageView) findViewById(R.id.appearpwd);
		forgetpwd_confirm.setOnClickListener(this);
		appearpwd.setOnClickListener(this);
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appearpwd:
			togglePwdAppear();
			break;
		case R.id.forgetpwd_confirm:
			if(checkEmpty()){
				findpwdUser();
			}
			break;
		}
	}
	private boolean checkEmpty(){
		boolean checkresult = true;
		// Trimmed, so a password of only spaces is rejected; findpwdUser sends the same trimmed
		// value.
		if(StringUtils.isEmpty(user_login_password.getText().toString().trim())){
			showToast(getString(R.string.please_input_login_pwd));
			checkresult = false;
		}
		return  checkresult;
	}
	private void findpwdUser() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cellPhone", tel);
		map.put("password",user_login_password.getText().toString().trim());
		map.put("identifying",identifying);
		// Posted with Method.POST and tagged with TAG, so onCancelHttpRequest can cancel it.
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/findPassword/findPasswordSubmit", map, true, TAG, Method.POST, false, new HttpRequestCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				try {
					// The toast shows for success and failure alike; getString throws if "message"
					// is missing, and the catch then skips the errorCode check and navigation.
					showToast(result.getString("message"));
					if (StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
						Intent intent = new Intent(ForgetPwdTwoActivity.this, LoginActivity.class);
						// LoginActivity gets the extra "flag" with the value "register".
						intent.putExtra("flag", "register");
						startActivity(intent);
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
	 * 密码明文和密文的切换
	 */
	private void togglePwdAppear() {
		// isapppwd true means the text is shown plainly, so this branch masks it again and sets
		// the hidepwd icon.
		if (isapppwd) {
			user_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			CommonUtil.moveCursor2End(user_login_password);
			appearpwd.setImageResource(R.drawable.hidepwd);
			isapppwd = false;
		} else {
			// HideReturnsTransformationMethod shows the typed characters unmasked; the appearpwd
			// icon marks that mode.
			user_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			CommonUtil.moveCursor2End(user_login_password);
			appearpwd.setImageResource(R.drawable.appearpwd);
			isapppwd = true;
		}
	}
}
