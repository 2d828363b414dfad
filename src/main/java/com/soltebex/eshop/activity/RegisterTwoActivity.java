/*
 * Second registration step: it shows the phone number from the "tel" extra in masked form,
 * requests an SMS verification code for it, and forwards the entered code with the number to
 * RegisterThreeActivity. A code request first passes checkMobileNo and then posts the number. Only
 * a response whose errorCode is "0" starts the TimeCount, which keeps the resend button
 * unclickable and shows the remaining seconds until it finishes. Every request is tagged with TAG
 * so that onCancelHttpRequest can drop any that are still pending.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

public class RegisterTwoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Tag attached to each Volley request from this screen, so cancelPendingRequests(TAG) cancels
	 * only this screen's requests.
	 */
	private static final String TAG = RegisterTwoActivity.class.getSimpleName();
	private EditText register_verificationcode_edit;// 验证码
	private TextView register_sendtel;
	private TextView getverificaioncode_bt;// 重新获取验证码
	private TextView register_two_next;// 下一步
	private String tel;
	/**
	 * Countdown built in initView and started only after the server confirms a code was sent.
	 */
	private TimeCount time;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.title_bg);
		setTitleText(R.string.get_vertificode_title);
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
		super.onCreate(savedInstanceState, R.layout.activity_registertwo);
		MyApplication.getInstance().add(this);
		// The same number is used for the masked label, the code request and the extra passed to
		// the next step.
		tel = getIntent().getStringExtra("tel");
		initView();
	}

	private void initView() {
		// 60000 ms in total with a tick every 1000 ms, so the button counts down about 60 seconds.
		time = new TimeCount(60000, 1000);
		register_verificationcode_edit = (EditText) findViewById(R.id.register_verificationcode_edit);
		register_sendtel = (TextView) findViewById(R.id.register_sendtel);
		getverificaioncode_bt = (TextView) findViewById(R.id.getverificaioncode_bt);
		register_two_next = (TextView) findViewById(R.id.register_two_next);
		// Keeps the first three and last four characters, so "13812345678" is shown as
		// "138****5678".
		register_sendtel.setText(getString(R.string.send_vertificode)
				+ tel.substring(0, 3) + "****"
				+ tel.substring(tel.length() - 4));
		getverificaioncode_bt.setOnClickListener(this);
		register_two_next.setOnClickListener(this);
	}

	/** 取消网络请求 **/
	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getverificaioncode_bt:

			// A code is requested only when checkMobileNo returns true; otherwise it has already
			// shown its own toast.
			if (checkMobileNo()) {
				getVertificaioncode();
			}

			break;
		case R.id.register_two_next:
			// The text is trimmed, so input that is only spaces counts as empty.
			if (TextUtils.isEmpty(register_verificationcode_edit.getText()
					.toString().trim())) {
				showToast(getString(R.string.vertificode_empty));
			} else {
				// The code is not checked here; it travels on as "identifying" together with tel.
				Intent intent = new Intent(this, RegisterThreeActivity.class);
				intent.putExtra("identifying", register_verificationcode_edit
						.getText().toString().trim());
				intent.putExtra("tel", tel);
				startActivity(intent);
			}
			break;
		}
	}

	private void getVertificaioncode() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cellPhone", tel);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/eshop-web/api/register/appRegister", map, true,
				TAG, Method.POST, false, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
							// An errorCode of "0" is treated as success; any other value shows the
							// server's "message" text instead.
							if (StringUtils.isEqual(
									StringUtils.josnExist(result, "errorCode"),
									"0")) {
								showToast("验证码已发送");
								// The countdown starts only on success, so a failed send leaves
								// the button clickable for another try.
								time.start();
							} else {
								showToast(StringUtils.josnExist(result,
										"message"));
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

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the resend label and makes the button clickable again once the 60 seconds are
		 * over.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			getverificaioncode_bt.setText(getString(R.string.register_re_verification));
			getverificaioncode_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates: 45900 ms left shows 45 seconds.
			getverificaioncode_bt.setClickable(false);
			getverificaioncode_bt.setText(getString(R.string.left)
					+ millisUntilFinished / 1000 + getString(R.string.millions));
		}
	}

	/**
	 * Returns false after one toast: an empty number gets the "please input" message, and a
	 * malformed one gets the error message.
	 */
	private boolean checkMobileNo() {
		boolean result = true;
		CommonUtil.isMobileNO(tel);
		if (StringUtils.isEmpty(tel)){
			showToast(getString(R.string.please_input_your_tel));
			result = false;
		}else if(!CommonUtil.isMobileNO(tel)){
			showToast(getString(R.string.tel_error));
			result = false;
		}
		return result;
	}
}
