/*
 * Shows the app's version and an about page loaded into a WebView from Constant.ABOUTUSHTMLURL.
 * onCreate inflates the layout, registers the activity with MyApplication and then runs initView.
 * initView makes the version label tappable, and a tap calls checkAuthority(this, 2). Requests
 * tagged with TAG are cancelled through the shared HttpRequest singleton.
 */
package com.soltebex.eshop.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.utils.Constant;
import com.soltebex.eshop.utils.HttpRequest;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * This is the tag under which onCancelHttpRequest cancels pending HttpRequest work for this
	 * screen.
	 */
	private static final String TAG = AboutUsActivity.class.getSimpleName();
	private WebView aboutus_webview;
	private TextView aboutus_version;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText("关于我们");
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
		super.onCreate(savedInstanceState, R.layout.activity_aboutus);
		MyApplication.getInstance().add(this);
		initView();
	}

	private void initView() {
		aboutus_version = (TextView) findViewById(R.id.aboutus_version);
		aboutus_version.setOnClickListener(this);
		// The lookup reads this app's own package info. If it fails, the exception is printed and
		// the label keeps its layout text, but the web page still loads. A versionName of 1.2
		// would show as 当前版本：V1.2.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			aboutus_version.setText("当前版本：V" + pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		aboutus_webview = (WebView) findViewById(R.id.aboutus_webview);
		// JavaScript is turned on before loadUrl so that scripts in the about page can run.
		aboutus_webview.getSettings().setJavaScriptEnabled(true);
		aboutus_webview.loadUrl(Constant.ABOUTUSHTMLURL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_version:
			checkAuthority(this, 2);
			break;
		}
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}
}
