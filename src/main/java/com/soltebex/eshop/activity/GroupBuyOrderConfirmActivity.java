/*
 * Shows a group-buy order confirmation screen. On creation it posts two requests: one fills the
 * product line (image, name, spec, quantity, price), the other fills the delivery address and
 * group terms (group size, prepayment, limit, time window, tiered prices). The two callbacks share
 * fields such as count, prepay and the address parts. submitOrders packs these fields, together
 * with text read back from the views, into one JSON body. An address picked from the address list
 * replaces the address fields through onActivityResult. A successful submit stores payment data in
 * the application object and opens the pay-type screen.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.SelectAddressListActivity;
import com.soltebex.eshop.adapter.CostStepListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Address;
import com.soltebex.eshop.entity.AddressEntity;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.entity.CostStep;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.MyListView;
import com.soltebex.interfaces.HttpRequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyOrderConfirmActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = GroupBuyOrderConfirmActivity.class.getSimpleName();

	private RelativeLayout changeaddress_rl;
	private TextView receiver_member;
	private TextView receiver_tel;
	private TextView receiver_address;
	private TextView order_totalpay;
	private TextView order_submit;

	/* product */
	private ImageView product_img;
	private TextView product_title;
	private TextView product_valuenames;
	private TextView product_buycount;
	private TextView product_originalprice;
	/**
	 * Spec text from the product response, echoed back unchanged in the submit body.
	 */
	private String attrvaluenames;
	/* 成团人数 */
	private TextView product_groupcount;
	/* 预付款总计 */
	private TextView product_yufu;
	/* 限拼次数 */
	private TextView product_limitcount;
	/* 开始时间 */
	private TextView product_starttime;
	/* 结束时间 */
	private TextView product_endtime;
	/**
	 * Quantity bought. onCreate first parses it from the buycount extra, and the product response
	 * later replaces it with the server's buycount; the group callback multiplies prepay by
	 * whichever value it holds at that moment.
	 */
	private int count;
	/**
	 * Per-unit prepayment from the group response; submitted as discountprice and used for the
	 * shown totals.
	 */
	private double prepay;
	/**
	 * Group size from the group response, shown and submitted back as ordercount.
	 */
	private int ordercount;
	/* 多重优惠 */
	private MyListView product_step_listview;
	private CostStepListAdapter stepListAdapter;

	/**
	 * Delivery fields filled by the default address or by a selection in onActivityResult;
	 * submitOrders reads them, not the views.
	 */
	private String receiver, telephone, address;
	private String provincecode, citycode, districtcode;
	private String goodsname;
	private int goodsid;
	/**
	 * Stays 0 until the group response supplies limitcount.
	 */
	private int limite = 0;

	/**
	 * Reused single-entry list handed to the application object after a successful submit; cleared
	 * first so only the newest order is kept.
	 */
	private List<AlipayData> alipayData = new ArrayList<AlipayData>();

	/**
	 * Backing list shared with stepListAdapter; the group callback appends to it in place, so the
	 * adapter must be told to refresh.
	 */
	private List<CostStep> stepList = new ArrayList<CostStep>();

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setBackViewVisiable(true);
		setTitleText("确认订单");
		setBackViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_groupbuyorderconfirm);
		MyApplication.getInstance().add(this);
		initView();
		// Throws NumberFormatException if the buycount extra is missing or not an integer. It is
		// parsed here so count has a value even if the group response arrives before the product
		// response.
		count = Integer.parseInt(getIntent().getStringExtra("buycount"));
		//首先获取产品信息
		initOrderData();
		//然后获取默认收货地址
		initReceiverAddressData();

	}

	/**
	 * Posts token and groupid, then reads the default address and the group terms from the data
	 * object of the reply.
	 */
	@SuppressWarnings("unchecked")
	private void initReceiverAddressData() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("groupid", getIntent().getStringExtra("groupid"));

		HttpRequest.getInstance().get(this, "http://203.0.113.10/eshop-web/api/groupBuyOrder/InitGroupBuyOrder", map,
				false, TAG, Method.POST, true,
				new HttpRequestCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						Gson gson = new Gson();
						try {

							// If data or memberAddressEntity is absent, getJSONObject throws and
							// the later address fields keep their old values; the second try block
							// below still runs.
							receiver = StringUtils.josnExist(result.getJSONObject("data")
									.getJSONObject("memberAddressEntity"), "receiver"); // 收货人
							telephone = StringUtils.josnExist(result.getJSONObject("data")
									.getJSONObject("memberAddressEntity"), "mobile");// 收货电话

							address = StringUtils.josnExist(result.getJSONObject("data")
									.getJSONObject("memberAddressEntity"), "address");// 收货地址
							provincecode = StringUtils.josnExist(result.getJSONObject("data")
									.getJSONObject("memberAddressEntity"), "provincecode"); // 省代码
							citycode = StringUtils.josnExist(result.getJSONObject("data")
									.getJSONObject("memberAddressEntity"), "citycode"); // 市代码
							districtcode = StringUtils.josnExist(result.getJSONObject("data")
									.getJSONObject("memberAddressEntity"), "districtcode");// 区代码
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Kept in a separate try so the group terms still show when the address
						// block failed.
						try {
							
							//收货人信息
							receiver_member.setText(receiver);
							receiver_tel.setText(telephone);
							receiver_address.setText(address);
							
							ordercount = StringUtils.josnIntExist(result.getJSONObject("data"), "ordercount");
							product_groupcount.setText("成团人数：" + ordercount);
							//预付款
							prepay = Double.parseDouble(result.getJSONObject("data").getString("prepay"));
							product_yufu.setText("￥"+StringUtils.Double2String(prepay*count));
							order_totalpay.setText(StringUtils.Double2String(prepay*count));
							
							//限购
							limite = StringUtils.josnIntExist(result.getJSONObject("data"), "limitcount");
							product_limitcount.setText(String.valueOf(limite)+"人");
							//开始时间
							product_starttime.setText(StringUtils.josnExist(result.getJSONObject("data"), "begintime"));
							//结束时间
							product_endtime.setText(StringUtils.josnExist(result.getJSONObject("data"), "endtime"));

							// Tiers are parsed only when steppriceList is neither the text "[]"
							// nor "null".
							if (!StringUtils.isEqual(
									result.getJSONObject("data").getJSONArray("steppriceList").toString(), "[]")
									&& !StringUtils.isEqual(
											result.getJSONObject("data").getJSONArray("steppriceList").toString(),
											"null")) {
								ArrayList<CostStep> stepslist = gson.fromJson(
										result.getJSONObject("data").getJSONArray("steppriceList").toString(),
										new TypeToken<ArrayList<CostStep>>() {
										}.getType());
								if (stepslist.size() > 0) {
									// stepFirst is each tier's lower bound: 0 for the first, else
									// the previous tier's stepPersoon plus one. For example,
									// stepPersoon 5 then 10 gives stepFirst 0 then 6, so the
									// ranges read 0–5 and 6–10.
									for (int i = 0; i < stepslist.size(); i++) {
										CostStep step = stepslist.get(i);
										if (i == 0) {
											step.stepFirst = "0";
										} else {
											step.stepFirst = String.valueOf(
													Integer.parseInt(stepslist.get(i - 1).stepPersoon) + 1);
										}
										stepList.add(step);
									}
								}
							}
							stepListAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	/**
	 * Posts the purchase parameters from the intent extras and fills the product views from the
	 * first goodsList entry of the first data element.
	 */
	@SuppressWarnings("unchecked")
	private void initOrderData() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("goodsstatus",getIntent().getStringExtra("goodsstatus"));
		map.put("robid", getIntent().getStringExtra("robid"));
		map.put("groupid", getIntent().getStringExtra("groupid"));
		map.put("goodsid", getIntent().getStringExtra("goodsid"));
		map.put("skuid", getIntent().getStringExtra("skuid"));
		map.put("buycount", getIntent().getStringExtra("buycount"));

		HttpRequest.getInstance().get(this, "http://203.0.113.10/eshop-web/api/goods/goToBuy", map, true, TAG, Method.POST, true,
				new HttpRequestCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						// Catches every Exception, so a missing field leaves the remaining product
						// views unfilled without failing the screen.
						try {

							ImageLoader.getInstance().displayImage("http://203.0.113.10/eshop-web/upload/" + StringUtils.josnExist(
									result.getJSONArray("data").getJSONObject(0).getJSONArray("goodsList").getJSONObject(0), "mainimage"),
									product_img);
							
							// Kept for the product image click, which opens the detail page for
							// this id.
							goodsid = result.getJSONArray("data").getJSONObject(0).getJSONArray("goodsList")
									.getJSONObject(0).getInt("goodsid");
							goodsname = StringUtils.josnExist(
									result.getJSONArray("data").getJSONObject(0).getJSONArray("goodsList")
											.getJSONObject(0),
									"goodsname");
							product_title.setText(goodsname);

							// Overwrites the quantity parsed in onCreate with the server's value.
							count = StringUtils.josnIntExist(result.getJSONArray("data").getJSONObject(0).getJSONArray("goodsList")
									.getJSONObject(0),
									"buycount");
							attrvaluenames = StringUtils.josnExist(result.getJSONArray("data").getJSONObject(0).getJSONArray("goodsList")
									.getJSONObject(0),
									"attrvaluenames");
							product_buycount.setText("x" + String.valueOf(count));
							product_valuenames.setText(attrvaluenames);
							// total is read as an integer, so a fractional price shows only its
							// whole part.
							product_originalprice.setText("当前："+"￥" + String.valueOf(StringUtils.josnIntExist(result.getJSONArray("data").getJSONObject(0).getJSONArray("goodsList")
									.getJSONObject(0),
									"total")));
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
	 * Must run before the requests in onCreate, because their callbacks write to these views and
	 * to the adapter.
	 */
	private void initView() {
		changeaddress_rl = (RelativeLayout) findViewById(R.id.changeaddress_rl);
		receiver_member = (TextView) findViewById(R.id.receiver_member);
		receiver_tel = (TextView) findViewById(R.id.receiver_tel);
		receiver_address = (TextView) findViewById(R.id.receiver_address);
		order_totalpay = (TextView) findViewById(R.id.order_totalpay);
		order_submit = (TextView) findViewById(R.id.order_submit);
		order_submit.setOnClickListener(this);

		product_img = (ImageView) findViewById(R.id.product_img);
		product_title = (TextView) findViewById(R.id.product_title);
		product_buycount = (TextView) findViewById(R.id.product_buycount);
		product_valuenames = (TextView) findViewById(R.id.product_valuenames);
		product_originalprice = (TextView) findViewById(R.id.product_originalprice);
		product_groupcount = (TextView) findViewById(R.id.product_groupcount);
		product_yufu = (TextView) findViewById(R.id.product_yufu);
		product_limitcount =(TextView) findViewById(R.id.product_limitcount);
		product_starttime =(TextView) findViewById(R.id.product_starttime);
		product_endtime =(TextView) findViewById(R.id.product_endtime);
		product_step_listview = (MyListView) findViewById(R.id.product_step_listview);
		// The adapter is bound to stepList while it is still empty; later appends appear after
		// notifyDataSetChanged.
		stepListAdapter = new CostStepListAdapter(this, stepList, R.layout.activity_step_listview_item);
		product_step_listview.setAdapter(stepListAdapter);
		changeaddress_rl.setOnClickListener(this);
		product_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the product response arrives, goodsid is still 0 and that value is
				// passed.
				Intent intent = new Intent(GroupBuyOrderConfirmActivity.this, ProductDetailActivity.class);
				intent.putExtra("goodsid", String.valueOf(goodsid));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCancelHttpRequest() {
		// All three requests in this screen use TAG, so this drops any of them still pending.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeaddress_rl:
			Intent addressintent = new Intent(this, SelectAddressListActivity.class);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(addressintent, 1);
			break;
		case R.id.order_mycredit_unuse:
			Intent intent = new Intent(this, CreditDescriptionActivity.class);
			startActivity(intent);
			break;
		case R.id.order_submit:
			// The receiver text stands in for "an address exists": it is empty when neither the
			// default address nor a selection filled it.
			if (!TextUtils.isEmpty(receiver_member.getText().toString())) {
				submitOrders();//提交订单
			} else {
				showToast("请选择收货地址");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the order body from fields and view text, then PUTs it with the token in the query
	 * string. If a put throws, the body holds only the keys added before the failure and is still
	 * sent.
	 */
	@SuppressWarnings("unchecked")
	private void submitOrders() {
		Gson gson = new Gson();

		JSONObject obj = new JSONObject();
		try {
			AddressEntity entity = new AddressEntity();
			entity.setReceiver(receiver);
			entity.setReceivercellphone(telephone);
			entity.setProvincecode(provincecode);
			entity.setCitycode(citycode);
			entity.setDistrictcode(districtcode);
			entity.setAddress(address);
			// The entity is turned into JSON by Gson and re-parsed so it nests as an object rather
			// than a quoted string.
			obj.put("memberAddressEntity", new JSONObject(gson.toJson(entity)));//收货人信息
			obj.put("goodsid", getIntent().getStringExtra("goodsid"));
			obj.put("memid", MyApplication.getInstance().getCurrentUser().id);
			// -1 is sent when the caller gave no shopid extra.
			obj.put("shopid", getIntent().getIntExtra("shopid", -1));
			obj.put("skuid", getIntent().getStringExtra("skuid"));
			obj.put("goodsname", goodsname);
			obj.put("attrvaluenames", attrvaluenames);
			obj.put("discountprice", prepay);
			obj.put("count", count);
			// total and ordertotal both come from the shown total text, i.e. prepay times count as
			// formatted on screen.
			obj.put("total", order_totalpay.getText().toString().trim());
			// Carries the stepFirst bounds computed in the group callback along with the server's
			// fields.
			obj.put("steppriceList", new JSONArray(gson.toJson(stepList)));
			obj.put("ordercount", ordercount);
			obj.put("limitcount", limite);
			obj.put("ordertotal", order_totalpay.getText().toString().trim());
			obj.put("goodsstatus",getIntent().getStringExtra("goodsstatus"));
			obj.put("groupid",getIntent().getStringExtra("groupid"));
			obj.put("startTime", product_starttime.getText().toString().trim());
			obj.put("endTime", product_endtime.getText().toString().trim());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().JSONObjectput(this,
				"http://203.0.113.10/eshop-web/api/groupBuyOrder/submitGroupOrders?token="
						+ MyApplication.getInstance().getCurrentUser().token, obj, true, TAG, true,
				new HttpRequestCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						// A non-"0" errorCode only shows the server message; the user stays on
						// this screen.
						if (!StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
							showToast(GroupBuyOrderConfirmActivity.this, StringUtils.josnExist(result, "message"));
						} else {
							try {
								if (!StringUtils.isEqual(result.getJSONObject("data").toString(), "[]")
										|| !StringUtils.isEqual(result.getJSONObject("data").toString(), "null")) {
									alipayData.clear();
									AlipayData data = new AlipayData();
									data.orderNumber = StringUtils.josnExist(result.getJSONObject("data"), "orderid");
									// Parse failures here land in the catch below, so no payment
									// screen opens.
									data.ordertotal = Double.parseDouble(
											StringUtils.josnExist(result.getJSONObject("data"), "ordertotal"));
									data.goodsstatus = Integer.parseInt(
											StringUtils.josnExist(result.getJSONObject("data"), "goodsstatus"));
									alipayData.add(data);
									MyApplication.getInstance().setAlipayData(alipayData);
									// The pay-type screen gets the shown total as text; the order
									// data itself goes through the application object.
									Intent intent = new Intent(GroupBuyOrderConfirmActivity.this, SelectPayTypeActivity.class);
									intent.putExtra("totalallprice", order_totalpay.getText().toString().trim());
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null result intent, e.g. when the list is left with back, keeps the current address.
		if (data != null) {
			switch (requestCode) {
			case 1:
				Address bean = (Address) data.getSerializableExtra("data");
				receiver_member.setText(bean.memName);
				receiver_tel.setText(bean.mobile);
				// The shown and submitted address is the area name directly followed by the street
				// address, with no separator.
				receiver_address.setText(bean.areaName + bean.address);

				receiver = bean.memName;
				telephone = bean.mobile;
				address = bean.areaName + bean.address;
				// areaId holds three pipe-separated parts, and the pipe is escaped because split
				// takes a regex; "p|c|d" gives province p, city c and district d.
				provincecode = bean.areaId.split("\\|")[0];
				citycode = bean.areaId.split("\\|")[1];
				districtcode = bean.areaId.split("\\|")[2];
			default:
				break;
			}
		}
	}
}
