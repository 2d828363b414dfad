/*
 * Lets the signed-in user change their password. The submit button runs checkEmpty, and if that
 * passes, changePwd posts the old and new passwords with the current user's token to the CHANGEPWD
 * endpoint. The reply's message is toasted, and the screen closes when errorCode is "0". Pending
 * requests tagged with TAG are cancelled through the shared HttpRequest.
 */
package com.soltebex.eshop.activity;

import android.os.Bundle;
import android.view.View;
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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ChangePwdActivity.class.getSimpleName();
	private EditText changepwd_old;
	private EditText changepwd_new;
	private EditText changepwd_confirm;
	private TextView changepwd_submit;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText("修改密码");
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
		super.onCreate(savedInstanceState, R.layout.activity_changepwd);
		MyApplication.getInstance().add(this);
		initView();
	}

	private void initView() {
		changepwd_old = (EditText) findViewById(R.id.changepwd_old);
		changepwd_new = (EditText) findViewById(R.id.changepwd_new);
		changepwd_confirm = (EditText) findViewById(R.id.changepwd_confirm);
		changepwd_submit = (TextView) findViewById(R.id.changepwd_submit);
		changepwd_submit.setOnClickListener(this);
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd_submit:
			if (checkEmpty()) {
				changePwd();
			}
			break;
		}
	}

	/**
	 * Validation stops at the first failure and toasts it. The confirm field is never tested for
	 * emptiness on its own, because an empty confirm cannot equal the non-empty new password
	 * already checked.
	 */
	private boolean checkEmpty() {
		boolean checkresult = true;
		String newpwd = changepwd_new.getText().toString().trim();
		if (StringUtils.isEmpty(changepwd_old.getText().toString().trim())) {
			showToast("请输入原密码");
			checkresult = false;
		} else if (StringUtils.isEmpty(newpwd)) {
			showToast("请输入新密码");
			checkresult = false;
		} else if (!newpwd.equals(changepwd_confirm.getText().toString().trim())) {
			showToast("两次输入的密码不一致");
			checkresult = false;
		}
		return checkresult;
	}

	private void changePwd() {
		Map<String, String> map = new HashMap<String, String>();
		// The token is read from the shared current user at call time. LoginActivity sets it after
		// a successful login.
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("oldpassword", changepwd_old.getText().toString().trim());
		map.put("newpassword", changepwd_new.getText().toString().trim());
		HttpRequest.getInstance().get(this, Constant.COMMONURL + Constant.CHANGEPWD, map, true, TAG,
				Method.POST, true, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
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
