/*
 * Loads one order's details by the id passed in the intent, shows them, and maps the order's
 * numeric state to the labels and visibility of three action buttons. onCreate binds the views,
 * reads the id, then getData posts the id and user token; its callback fills the goods list shared
 * with the adapter and stores ordercode, payCash, orderTime, gift and orderstate in fields.
 * onClick and judgeMyOrder read those fields later, so each button acts on whatever the last
 * successful load stored. Cancel, confirm-receipt and delete each go through a confirm dialog that
 * holds the shared dialog field before posting.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.SelectLogiticsActivity;
import com.soltebex.eshop.adapter.GoodsListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.entity.Goods;
import com.soltebex.eshop.entity.Order;
import com.soltebex.eshop.utils.CustomerDialog;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.MyListView;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Tags every request this screen sends, so onCancelHttpRequest can cancel all of them by this
	 * one key.
	 */
	private static final String TAG = OrderDetailActivity.class
			.getSimpleName();
	private String orderId;
	private TextView mOrdercode, mOrderstate, mReceiver, mTel, mAddress,
			mPayCash, mPointCash, mOrderTime;
	private MyListView mListview;
	private GoodsListAdapter adapter;
	/**
	 * Holds the most recently created confirm dialog; the cancel and confirm listeners of each
	 * builder dismiss through this field.
	 */
	private CustomerDialog dialog;
	private TextView order_left_btn_tv, order_middle_btn_tv, order_right_btn_tv;
	/**
	 * Raw strings copied from the detail response; they stay null until getData's callback reaches
	 * the line that sets each one.
	 */
	private String orderstate, ordercode, orderTime, gift;
	private String payCash;
	/**
	 * The same list object is handed to the adapter in initView, so getData appends to it and
	 * notifies the adapter instead of replacing it; judgeMyOrder passes this list on as the
	 * order's items.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	/**
	 * Reused for each payment; cleared before filling so it always holds a single entry when
	 * stored in MyApplication.
	 */
	private List<AlipayData> alipayDatas = new ArrayList<AlipayData>();
	private RelativeLayout mExpressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getData, because the response callback writes into the views
		// and the adapter it creates.
		super.onCreate(savedInstanceState, R.layout.activity_orderdetail);
		initView();
		orderId = getIntent().getStringExtra("orderid");
		getData();
	}

	/**
	 * Posts orderid and the current user's token, then fills the screen from the response's "data"
	 * object.
	 */
	private void getData() {
		Map<String,String> map=new HashMap<>();
		map.put("orderid" ,orderId);
		map.put("token" ,MyApplication.getInstance().getCurrentUser().token);

		HttpRequest.getInstance().get(OrderDetailActivity.this, "http://203.0.113.10/lbt-eshop-web/api/myInfo/getOrderDetail", map, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				Gson gson=new Gson();
				try {
					// The TypeToken keeps the generic LinkedList<Goods> type that erasure would
					// otherwise lose, so Gson builds Goods objects rather than maps.
					Type listType = new TypeToken<LinkedList<Goods>>() {
					}.getType();
					LinkedList<Goods> list=gson.fromJson(result.getJSONObject("data").getJSONArray("items").toString(), listType);
					// An empty items array adds nothing, but the adapter is still notified below.
					if (list.size()>0){
						for (Goods good : list){
							goods.add(good);
						}
					}
				adapter.notifyDataSetChanged();
				ordercode=result.getJSONObject("data").getString("ordercode");
				mOrdercode.setText("订单号："+ordercode);
				mReceiver.setText(result.getJSONObject("data").getString("receiver"));
				mTel.setText(result.getJSONObject("data").getString("receivercellphone"));
				mAddress.setText(result.getJSONObject("data").getString("address"));
				// The server value is parsed to a double and reformatted by Double2String; the
				// formatted string is kept in payCash and parsed again in onClick for the payment
				// amount.
				payCash=StringUtils.Double2String(Double.parseDouble(result.getJSONObject("data").getString("payCash")));
				mPayCash.setText("￥"+payCash);
				mPointCash.setText("￥"+StringUtils.Double2String(Double.parseDouble(result.getJSONObject("data").getString("pointCash"))));
				orderTime=result.getJSONObject("data").getString("ordertimestr");
				mOrderTime.setText("下单时间："+orderTime);
				gift=result.getJSONObject("data").getString("gift");

				// Stored as a string for onClick's comparisons; Integer.parseInt throws on a
				// non-numeric value, which the catch below absorbs, leaving the buttons as the
				// layout defines them.
				orderstate=result.getJSONObject("data").getString("orderstate");
				switch (Integer.parseInt(orderstate)) {
					// State 5 leaves only the right button, styled grey, for deleting.
					case 5:
						mOrderstate.setText("交易关闭");
						order_right_btn_tv.setText("删除订单");
						order_right_btn_tv.setTextColor(Color.parseColor("#5a5a5a"));
						order_middle_btn_tv.setVisibility(View.INVISIBLE);
						order_left_btn_tv.setVisibility(View.INVISIBLE);
						order_right_btn_tv.setBackgroundResource(R.drawable.order_cancel_shape);
						break;
					// State 4 shows logistics and delete; the evaluate button is visible only when
					// judgestatus is "0".
					case 4:
						mOrderstate.setText("交易完成");
						order_right_btn_tv.setTextColor(Color.parseColor("#5a5a5a"));
						order_right_btn_tv.setBackgroundResource(R.drawable.order_cancel_shape);
						order_left_btn_tv.setVisibility(View.VISIBLE);
						order_right_btn_tv.setVisibility(View.VISIBLE);
						order_left_btn_tv.setText("查看物流");
						order_right_btn_tv.setText("删除订单");
						order_middle_btn_tv.setText("立即评价");
						if (result.getJSONObject("data").getString("judgestatus").equals("0")){
							order_middle_btn_tv.setVisibility(View.VISIBLE);
						}else {
							order_middle_btn_tv.setVisibility(View.INVISIBLE);
						}
						break;
					// States 3 and 2 get the same setup: logistics on the left, confirm receipt on
					// the right, middle hidden.
					case 3:
						mOrderstate.setText("等待买家收货");
						order_left_btn_tv.setText("查看物流");
						order_right_btn_tv.setText("确认收货");
						order_right_btn_tv.setBackgroundResource(R.drawable.order_pay_shape);
						order_right_btn_tv.setTextColor(getResources().getColor(R.color.white));
						order_middle_btn_tv.setVisibility(View.INVISIBLE);
						order_left_btn_tv.setVisibility(View.VISIBLE);
						break;
					case 2:
						mOrderstate.setText("等待买家收货");
						order_left_btn_tv.setText("查看物流");
						order_right_btn_tv.setText("确认收货");
						order_right_btn_tv.setBackgroundResource(R.drawable.order_pay_shape);
						order_right_btn_tv.setTextColor(getResources().getColor(R.color.white));
						order_middle_btn_tv.setVisibility(View.INVISIBLE);
						order_left_btn_tv.setVisibility(View.VISIBLE);
						break;
					// State 1 offers cancel on the left and pay on the right; any other number
					// falls to default and changes no button.
					case 1:
						mOrderstate.setText("等待买家付款");
						order_left_btn_tv.setText("取消订单");
						order_right_btn_tv.setText("立即付款");
						order_right_btn_tv.setBackgroundResource(R.drawable.order_pay_shape);
						order_right_btn_tv.setTextColor(getResources().getColor(R.color.white));
						order_middle_btn_tv.setVisibility(View.INVISIBLE);
						order_left_btn_tv.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}

			// On a failed request nothing on the screen changes.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		} );
	}

	/**
	 * Binds every view, routes all three buttons and the express row to this activity's onClick,
	 * and attaches the adapter over the shared goods list.
	 */
	private void initView() {
		mOrdercode = (TextView) findViewById(R.id.ordercode);
		mOrderstate = (TextView) findViewById(R.id.orderstate);
		mReceiver = (TextView) findViewById(R.id.receiver_member);
		mTel = (TextView) findViewById(R.id.receiver_tel);
		mAddress = (TextView) findViewById(R.id.receiver_address);
		mPayCash = (TextView) findViewById(R.id.payCash);
		mPointCash = (TextView) findViewById(R.id.pointCash);
		mOrderTime=(TextView) findViewById(R.id.ordertime);
		order_left_btn_tv = (TextView) findViewById(R.id.order_left_btn);
		order_right_btn_tv = (TextView) findViewById(R.id.order_right_btn);
		order_middle_btn_tv = (TextView) findViewById(R.id.order_middle_btn);
		order_left_btn_tv.setOnClickListener(this);
		order_right_btn_tv.setOnClickListener(this);
		order_middle_btn_tv.setOnClickListener(this);
		mListview = (MyListView) findViewById(R.id.order_listview);
		adapter = new GoodsListAdapter(this, goods,
				R.layout.fragment_order_sublistview_item);
		adapter.setOnItemClickListener(new GoodsListAdapter.OnItemClickListener() {
			@Override
			public void onClickListener() {

			}
		});
		mListview.setAdapter(adapter);
		// The express row opens logistics whatever the order state is.
		mExpressLayout=(RelativeLayout)findViewById(R.id.rlExpress);
		mExpressLayout.setOnClickListener(this);
	}

	@Override
	protected void setTitle() {
		super.setTitle();
		setHeadViewVisiable(true);
		setBackViewVisiable(true);
		setTitleText("订单详情");
		setBackViewOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	/**
	 * Buttons are dispatched by view id, and then by the orderstate stored from the last load.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlExpress:
			selectLogitics(orderId);
			break;
		case R.id.order_middle_btn:
			judgeMyOrder(orderId);
			break;
		case R.id.order_right_btn:
			// Builds one AlipayData from the loaded order and stores it in MyApplication before
			// starting the pay-type screen, so that screen can read it on start.
			if(StringUtils.isEqual(orderstate, "1")){
				Intent intent = new Intent(OrderDetailActivity.this,SelectPayTypeActivity.class);
				intent.putExtra("totalallprice",String.valueOf(payCash));
				alipayDatas.clear();
				AlipayData data = new AlipayData();
				data.orderNumber = ordercode;
				// payCash is set before orderstate in getData, so when the state is "1" it already
				// holds the formatted amount.
				data.ordertotal = Double.parseDouble(payCash);
				data.goodsstatus = 1;
				alipayDatas.add(data);
				MyApplication.getInstance().setAlipayData(alipayDatas);
				startActivity(intent);
			}
			// States 2 and 3 confirm receipt; states 4 and 5 both lead to the delete dialog.
			if(StringUtils.isEqual(orderstate, "2")||StringUtils.isEqual(orderstate, "3")){
				receiptConfirmationDialog(orderId);
			}
			if(StringUtils.isEqual(orderstate, "4")){
				deleteOrderDialog(orderId);
			}
			if(StringUtils.isEqual(orderstate, "5")){
				deleteOrderDialog(orderId);
			}
			break;
		// Left button: state 1 cancels, states 2 to 4 open logistics; state 5 does nothing here,
		// and getData hides this button in that state.
		case R.id.order_left_btn:
			if(StringUtils.isEqual(orderstate, "1")){
				cancelOrderDialog(orderId);
			}
			if(StringUtils.isEqual(orderstate, "2")||StringUtils.isEqual(orderstate, "3")){
				selectLogitics(orderId);
			}
			if(StringUtils.isEqual(orderstate, "4")){
				selectLogitics(orderId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a yes/no dialog; confirming dismisses it and then sends the cancel request.
	 */
	private void cancelOrderDialog(final String orderId) {
		CustomerDialog.Builder builder = new CustomerDialog.Builder(
				OrderDetailActivity.this);
		builder.setTitle(null).setMessage("是否取消订单？").setCancelText(null)
				.setOnCancelClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).setConfirmText(null)
				.setOnConfirmClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						cancelMyOrder(orderId);
					}
				});
		dialog = builder.create(R.layout.layout_dialog_customer);
		dialog.show();
		// The width is set after show(), to the screen width minus 50 pixels, e.g. 1080 gives
		// 1030.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = MyApplication.getAppContext().mScreenWidth - 50;
		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * Posts orderid and token as a JSON object; on success it shows the server's message and sends
	 * the "com.soltebex.eshop.loginreceiver" broadcast, without reloading this screen.
	 */
	private void cancelMyOrder(final String orderId) {
		Map<String, Object> map = new HashMap<>();
		map.put("orderid", orderId);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().jsonobjectpost(OrderDetailActivity.this,
				"http://203.0.113.10/lbt-eshop-web/api/myInfo/cancelMyOrder", map, true, TAG, true,
				new HttpRequestCallback<JSONObject>() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResult(JSONObject result) {
						showToast(StringUtils.josnExist(result, "message"));
						Intent loginintent = new Intent(
								"com.soltebex.eshop.loginreceiver");
						sendBroadcast(loginintent);
					}
				});
	}
    /**
     * 查看物流
     * @param orderid
     */
	private void selectLogitics(String orderid) {
		Intent intent = new Intent(OrderDetailActivity.this,SelectLogiticsActivity.class);
		intent.putExtra("orderid",orderid);
		startActivity(intent);
	}

	/**
	 * Same dialog pattern as cancelOrderDialog, leading to receiptConfirmation.
	 */
	private void receiptConfirmationDialog(final String orderid) {
		CustomerDialog.Builder builder = new CustomerDialog.Builder(
				OrderDetailActivity.this);
		builder.setTitle(null).setMessage("是否确认收货？").setCancelText(null)
				.setOnCancelClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).setConfirmText(null)
				.setOnConfirmClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						receiptConfirmation(orderid);
					}
				});
		dialog = builder.create(R.layout.layout_dialog_customer);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = MyApplication.getAppContext().mScreenWidth - 50;
		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * Uses httppost with a String map; exceptions from the toast or broadcast are caught and only
	 * printed.
	 */
	private void receiptConfirmation(String orderid) {
		Map<String, String> map = new HashMap<>();
		map.put("orderid", orderid);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().httppost(OrderDetailActivity.this, "http://203.0.113.10/lbt-eshop-web/api/myInfo/receiptConfirmation", map, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onResult(JSONObject result) {
						try {
							showToast(StringUtils.josnExist(result, "message"));
							Intent loginintent = new Intent(
									"com.soltebex.eshop.loginreceiver");
							sendBroadcast(loginintent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Same dialog pattern, leading to deleMyOrder.
	 */
	private void deleteOrderDialog(final String orderid) {
		CustomerDialog.Builder builder = new CustomerDialog.Builder(
				OrderDetailActivity.this);
		builder.setTitle(null).setMessage("是否删除订单？").setCancelText(null)
				.setOnCancelClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).setConfirmText(null)
				.setOnConfirmClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deleMyOrder(orderid);
					}
				});
		dialog = builder.create(R.layout.layout_dialog_customer);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = MyApplication.getAppContext().mScreenWidth - 50;
		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * Posts the delete request; on success it only shows the server's message, with no broadcast
	 * and no reload.
	 */
	private void deleMyOrder(String orderid) {
		Map<String, Object> map = new HashMap<>();
		map.put("orderid", orderid);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().jsonobjectpost(OrderDetailActivity.this, "http://203.0.113.10/lbt-eshop-web/api/myInfo/deleteMyOrder", map, true, TAG, true, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResult(JSONObject result) {
						showToast(StringUtils.josnExist(result, "message"));
					}
				});
	}
	
	/**
	 * Packs the loaded fields and the goods list into an Order and passes it under "data";
	 * putExtra with this type needs Order to be Serializable or Parcelable, and fields are null if
	 * the load never finished.
	 */
	private void judgeMyOrder(String orderid) {
		Intent intent = new Intent(OrderDetailActivity.this,CommentMyJudegOrderActivity.class);
		Order order = new Order();
		order.orderid = orderid;
		order.ordercode = ordercode;
		order.ordertime=orderTime;
		order.gift=gift;
		order.orderstate = orderstate;
		order.items = goods;
		intent.putExtra("data", order);
		startActivity(intent);
	}

}
