/*
 * After-sales refund confirmation for a single order item. On creation it posts token, orderid and
 * orderitemid, then fills the order number, state, receiver, goods details, price and image from
 * the response's "data" object. Submitting needs a non-empty reason and then posts token, item id
 * and reason. Any result shows the server message, broadcasts the returngoodsreceiver action and
 * closes the screen. A network error in either request shows a lazily inflated error view whose
 * retry text repeats the failed request, and a later successful load hides that view again.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请售后----申请确认页面
 */
public class ReturnGoodsConfirmActivity extends BaseActivity implements
		OnClickListener {
	private TextView goods_ordernumber;// 订单号
	private TextView goods_orderstate;// 订单状态
	private TextView user_name;// 收货人姓名
	private TextView user_tel;// 收货人电话
	private TextView user_address;// 收货人地址
	private TextView goods_name;// 商品名称
	private TextView goods_count;// 商品数量
	private TextView goods_valuenames;// 商品规格
	private TextView goods_price;// 商品总价
	private ImageView goods_img;// 商品照片
	private EditText goods_reason_edit;
	private TextView goods_submit;// 提交按钮
	private ViewStub systemerror_stub;
	/**
	 * Stays null until the first network error, when it is inflated from systemerror_stub; it is
	 * reused after that.
	 */
	private View systemerrorview;

	private static final String TAG = ReturnGoodsConfirmActivity.class
			.getSimpleName();

	/** 显示错误页面，首次显示时加载ViewStub **/
	private void systemErrorInflate() {
		// A ViewStub can be inflated only once, so later errors just make the existing view
		// visible again.
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.VISIBLE);
		} else {
			systemerrorview = systemerror_stub.inflate();
		}
	}

	private void systemErrorDismiss() {
		// Before any error the view was never inflated, so there is nothing to hide.
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText("申请售后");
		setBackViewVisiable(true);
		setBackViewTwoVisiable(false);
		setBackViewOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_returngoodsconfirm);
		MyApplication.getInstance().add(this);
		initView();
		initData();
	}
	
	/**
	 * Always loads with isShow true; the retry text on the error view calls it again.
	 */
	private void initData(){
		initReturnGoodsConfirmData(true);
	}

	private void initView() {
		systemerror_stub = (ViewStub)findViewById(R.id.system_error_layout);
		goods_ordernumber = (TextView)findViewById(R.id.goods_ordernumber);
		goods_orderstate = (TextView)findViewById(R.id.goods_orderstate);
		user_name = (TextView)findViewById(R.id.user_name);
		user_tel = (TextView)findViewById(R.id.user_tel);
		user_address= (TextView)findViewById(R.id.user_address);
		goods_name = (TextView)findViewById(R.id.goods_name);
		goods_count = (TextView)findViewById(R.id.goods_count);
		goods_valuenames = (TextView)findViewById(R.id.goods_valuenames);
		goods_price = (TextView)findViewById(R.id.goods_price);
		goods_reason_edit =(EditText)findViewById(R.id.goods_reason_edit);
		goods_submit = (TextView)findViewById(R.id.goods_submit);
		goods_img = (ImageView) findViewById(R.id.goods_img);
		goods_submit.setOnClickListener(this);
	}

	/**
	 * 申请售后初始化数据
	 */
	private void initReturnGoodsConfirmData(boolean isShow) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token",MyApplication.getInstance().getCurrentUser().token);
		// Both ids come from the launching intent; the same orderitemid is sent again when the
		// refund is submitted.
		map.put("orderid", getIntent().getStringExtra("orderid"));
		map.put("orderitemid", getIntent().getStringExtra("orderitemid"));
		HttpRequest.getInstance().get(this,
				"http://203.0.113.10/eshop-web/api/refund/applyAfterSales", map,isShow, TAG,
				Method.POST,true, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The retry listener is set on each error, replacing the previous one, so
						// a tap issues a single new load.
						systemErrorInflate();
						TextView login_tv = (TextView)systemerrorview.findViewById(R.id.codeerror_login);
						login_tv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								initData();
							}
						});
					}

					@Override
					public void onResult(JSONObject result) {
						// Hides any error view left from an earlier failed load.
						systemErrorDismiss();
						try {
							// Each field is read from "data". If it is missing, getJSONObject
							// throws, the catch only prints, and the fields set before that point
							// keep their new text.
							goods_ordernumber.setText("订单号："+StringUtils.josnExist(result.getJSONObject("data"), "ordercode"));
							// Only the states 0 to 3 have labels; any other value leaves the state
							// text as it was.
							switch(StringUtils.josnIntExist(result.getJSONObject("data"), "orderstate")){
							case 0:
								goods_orderstate.setText("可申请售后");
								break;
							case 1:
								goods_orderstate.setText("申请已提交");
								break;
							case 2:
								goods_orderstate.setText("售后申请中");
								break;
							case 3:
								goods_orderstate.setText("已退款");
								break;
							}
							user_name.setText(StringUtils.josnExist(result.getJSONObject("data"), "receiver"));
							user_tel.setText(StringUtils.josnExist(result.getJSONObject("data"), "receivercellphone"));
							user_address.setText(StringUtils.josnExist(result.getJSONObject("data"), "address"));
							goods_name.setText(StringUtils.josnExist(result.getJSONObject("data"), "goodsname"));
							// buycount 2 is shown as "x2".
							goods_count.setText("x"+String.valueOf(StringUtils.josnIntExist(result.getJSONObject("data"), "buycount")));
							goods_valuenames.setText(StringUtils.josnExist(result.getJSONObject("data"), "attrvaluenames"));
							// Unlike the other fields, total is read with getString, so a missing
							// total throws here and the image below is not loaded.
							goods_price.setText("￥"+result.getJSONObject("data").getString("total"));
							// The image address is the upload base path followed by the mainimage
							// value.
							ImageLoader.getInstance()
							.displayImage(
									"http://203.0.113.10/eshop-web/upload/"
											+ (StringUtils.josnExist(result.getJSONObject("data"),"mainimage")),
									goods_img);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/** 取消网络请求 **/
	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goods_submit:
			// A blank or space-only reason only shows a toast; no request is sent.
			if(TextUtils.isEmpty(goods_reason_edit.getText().toString().trim())){
				showToast(this, "请填写退款理由");
			}else{
				doReturnGoods(true);
			}
			break;
		}
	}
	
	/**
	 * 提交退款
	 */
	private void doReturnGoods(boolean isShow) {
		// The item id goes out under the key "orderItemid", not the "orderitemid" used in the load
		// request, though both carry the same extra.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("orderItemid", getIntent().getStringExtra("orderitemid"));
		map.put("reason", goods_reason_edit.getText().toString().trim());
		HttpRequest.getInstance().jsonobjectpost(
				this,
				"http://203.0.113.10/eshop-web/api/refund/doGoodsReturn",
				map, isShow, TAG, true, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Retrying re-reads the reason from the edit box, so any text changed in
						// the meantime is what gets sent.
						systemErrorInflate();
						TextView login_tv = (TextView)systemerrorview.findViewById(R.id.codeerror_login);
						login_tv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								doReturnGoods(true);
							}
						});
					}

					@Override
					public void onResult(JSONObject json) {
						// The response content is not inspected: any result shows its message,
						// broadcasts and closes the screen.
						showToast(ReturnGoodsConfirmActivity.this,StringUtils.josnExist(json, "message"));
						// Announces the submitted refund through this action string to any
						// registered receiver.
						Intent intent = new Intent("com.soltebex.eshop.returngoodsreceiver");
						sendBroadcast(intent);
						finish();
					}
				});
	}
	
}
