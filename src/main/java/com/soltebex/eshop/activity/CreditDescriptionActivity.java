/*
 * Shows the points explanation screen: a header whose back button finishes the activity, and a
 * WebView that loads one fixed page. Its cancel hook drops any pending HttpRequest calls tagged
 * with this class's TAG.
 */
package com.soltebex.eshop.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.utils.HttpRequest;

public class CreditDescriptionActivity extends BaseActivity{
	private static final String TAG = CreditDescriptionActivity.class.getSimpleName();
    private WebView credit_webview;
    @Override
    protected void setTitle() {
		setHeadViewVisiable(true);
		setTitleText("积分说明");
		setBackViewVisiable(true);
		setBackViewOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState, R.layout.activity_creditdesc);
    	 initView();
    }
    
    
    private void initView() {
    	credit_webview = (WebView) findViewById(R.id.credit_webview);
    	// JavaScript is enabled before loadUrl so the page's scripts can run from the first load.
    	credit_webview.getSettings().setJavaScriptEnabled(true);
    	credit_webview.loadUrl("http://www.baidu.com");
	}


	@Override
    protected void onCancelHttpRequest() {
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }
}
