/*
 * Lets a user ask for a verification code for a phone number, then passes the number and the typed
 * code on to ForgetPwdTwoActivity. Both buttons first run checkMobileNo. The code request posts
 * "cellPhone"; only when errorCode is "0" does it start a 60-second TimeCount, which keeps the
 * request button unclickable and shows the seconds left until onFinish enables it again. The next
 * button only checks that the code field is non-empty, with no server check here. Requests carry
 * TAG so that onCancelHttpRequest can cancel them.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ForgetPwdActivity.class.getSimpleName();
	private TextView getverificaioncode_bt;
	private TextView forgetpwd_next;
	private EditText register_username;
	private EditText findpwd_verificationcode_edit;
	private String mobileNo="";
	/**
	 * Created once in initView, so the success callback's time.start() depends on initView having
	 * run in onCreate.
	 */
	private TimeCount time;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.title_bg);
		setTitleText(R.string.find_pwd);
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
		super.onCreate(savedInstanceState,R.layout.activity_forget_pwd);
		MyApplication.getInstance().add(this);
		initView();
	}

	private void initView() {
		// Runs 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds by integer
		// division, so 42300 ms left shows 42.
		time = new TimeCount(60000, 1000);
		register_username = (EditText) findViewById(R.id.register_username);
		findpwd_verificationcode_edit = (EditText) findViewById(R.id.findpwd_verificationcode_edit);
		getverificaioncode_bt = (TextView) findViewById(R.id.getverificaioncode_bt);
		forgetpwd_next = (TextView) findViewById(R.id.forgetpwd_next);
		getverificaioncode_bt.setOnClickListener(this);
		forgetpwd_next.setOnClickListener(this);
	}
	@Override
	protected void onCancelHttpRequest(){
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getverificaioncode_bt:
			if(checkMobileNo()){
				getVertificaioncode();
			}
			break;
		case R.id.forgetpwd_next:
			if(checkMobileNo()){
				// The text is trimmed, so a code of only spaces counts as empty and shows the
				// toast instead of moving on.
				if(TextUtils.isEmpty(findpwd_verificationcode_edit.getText().toString().trim())){
					showToast(getString(R.string.vertificode_empty));
				}else{
					Intent intent = new Intent(ForgetPwdActivity.this, ForgetPwdTwoActivity.class);
					// The keys "tel" and "identifying" must match the ones ForgetPwdTwoActivity
					// reads in its onCreate.
					intent.putExtra("tel", register_username.getText().toString().trim());
					intent.putExtra("identifying", findpwd_verificationcode_edit.getText().toString().trim());
					startActivity(intent);
				}
			}
			break;
		}
	}
	private void getVertificaioncode(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("cellPhone", register_username.getText().toString().trim());
		// Despite the get name, the request is sent with Method.POST; tagging it with TAG lets
		// onCancelHttpRequest drop it.
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/findPassword/appfindPassword", map, true,
				TAG, Method.POST,
				false, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
							// Success is only the string "0" in errorCode; any other value, or
							// none, shows the server's "message" instead.
							if(StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")){
								showToast("验证码已发送");
								// The countdown starts only after a confirmed send, so a failed
								// request leaves the button clickable for a retry.
								time.start();
							}else{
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
	 * Returns false with a toast when the trimmed number is empty or fails CommonUtil.isMobileNO;
	 * it also stores the trimmed number in mobileNo each time.
	 */
	private boolean checkMobileNo(){
		boolean checkresult=true;
		mobileNo = register_username.getText().toString().trim();
		if(StringUtils.isEmpty(mobileNo)){
			showToast(getString(R.string.please_input_your_tel));
			checkresult = false;
		}else if(!CommonUtil.isMobileNO(mobileNo)){
			showToast(getString(R.string.tel_error));
			checkresult = false;
		}
		return checkresult;

	}

	/*倒记时控制类
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getverificaioncode_bt.setText(getString(R.string.register_re_verification));
			// Undoes the setClickable(false) that every onTick applies, so a new code can be
			// requested.
			getverificaioncode_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick, so the button stays disabled for the whole countdown.
			getverificaioncode_bt.setClickable(false);
			getverificaioncode_bt.setText(getString(R.string.left)+millisUntilFinished / 1000+
					getString(R.string.millions));
		}
	}

}
