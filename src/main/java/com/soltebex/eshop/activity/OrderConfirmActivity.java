/*
 * Runs the order-confirmation screen. The "confirmtype" intent extra picks where the goods come
 * from: type 1 (buy now), 3 (bargain) and 4 (group) call the goToBuy endpoint, and type 2 sends
 * the cart selection held by MyApplication. In every case the default receiving address is loaded
 * as well. Both responses write into shared fields: goods backs the list adapter, and the
 * receiver, total and points fields are read later by submitOrders. On a successful submit it
 * stores one AlipayData entry in MyApplication, opens SelectPayTypeActivity and sends the cart
 * broadcast.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.SelectAddressListActivity;
import com.soltebex.eshop.adapter.OrderConfirmListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Address;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.entity.Cart;
import com.soltebex.eshop.entity.OrderConfirmGoods;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.MyListView;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认页
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Used as the log tag and also as the request tag, so onCancelHttpRequest can cancel every
     * pending request this screen started.
     */
    private static final String TAG = OrderConfirmActivity.class.getSimpleName();
    private CheckBox integral_isuse;
    private OrderConfirmListAdapter adapter;
    private RelativeLayout changeaddress_rl;
    private RelativeLayout mycredit_use_rl;
    private TextView receiver_member;
    private TextView receiver_tel;
    private TextView receiver_address;
    private MyListView order_listview;
    private TextView order_mycredit;
    private TextView order_mycredit_unuse;
    private TextView order_totalpay;
    private TextView order_submit;
    private TextView integral_isuse_price;
    /**
     * Server total before any points deduction. It is null until a goods response arrives, and the
     * checkbox listener that reads it is only registered after it has been set.
     */
    private Double ordertotal;
    /**
     * 收货人
     */
    private String receiver;
    /**
     * 联系电话
     */
    private String telephone;
    /**
     * 省编码
     */
    private String provincecode;
    /**
     * 市编码
     */
    private String citycode;
    /**
     * 区编码
     */
    private String districtcode;
    /**
     * 地址
     */
    private String address;
    /**
     * User's points figure as sent by the server. It is shown in order_mycredit and sent back
     * unchanged on submit.
     */
    private String myintegral;
    /**
     * Points usable on this order (the "integral" field). It is shown after the usable label and
     * sent back as "integral".
     */
    private String myintegral_unuse;
    /**
     * Same list instance the adapter displays. Responses append to it and then notify the adapter,
     * and submitOrders serializes it as goodsList.
     */
    private List<OrderConfirmGoods> goods = new ArrayList<OrderConfirmGoods>();
    /**
     * 1 means the points deduction is applied. It comes from the server and is then flipped by the
     * checkbox, but types 3 and 4 always submit 0.
     */
    private int isuse = 0;
    /**
     * Deduction amount subtracted from ordertotal when isuse is 1. For example, a total of 120.5
     * with a limit of 10 displays 110.5.
     */
    private int limite = 0;
    /**
     * Emptied and refilled with a single entry on each successful submit, then handed to
     * MyApplication for the payment screen.
     */
    private List<AlipayData> alipayData = new ArrayList<>();
    @Override
    protected void setTitle(){
        // Shows the header with a back control that simply finishes this screen.
        setHeadViewVisiable(true);
        setBackViewVisiable(true);
        setTitleText("确认订单");
        setBackViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderConfirmActivity.this.finish();
            }
        });
    }
    /**
     * confirmtype = (普通下单)1:立即购买,2:购物车下单,3:砍价下单,4:拼团下单;
     */
    private String confirmtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_orderconfirm);
        MyApplication.getInstance().add(this);
        // Views and the adapter must exist before any request is sent, because the response
        // callbacks write straight into them.
        initView();
        // A missing or unrecognised confirmtype loads no goods, but the address request below
        // still runs.
        confirmtype = getIntent().getStringExtra("confirmtype");
        if (StringUtils.isEqual(confirmtype, "1")) {
            // 普通下单
            initOrderData(confirmtype);
        } else if (StringUtils.isEqual(confirmtype, "2")) {
            // 购物车下单
            submitCart(true, MyApplication.getInstance().getOrderSelectList
                    ());
        }else if(StringUtils.isEqual(confirmtype,"3")){
            //砍价下单
            initOrderData(confirmtype);
        }else if(StringUtils.isEqual(confirmtype,"4")){
            //拼团下单
            initOrderData(confirmtype);
        }
        // The address request runs independently of the goods request, so their callbacks may
        // arrive in either order.
        initReceiverAddressData();
    }

    /** 加载默认地址 */
    private void initReceiverAddressData() {
        // Only the current user's token and member id are needed to fetch the default address.
        Map<String, String> map = new HashMap<>();
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        map.put("memid", MyApplication.getInstance().getCurrentUser().id);

        HttpRequest.getInstance().get(
                this,
                "http://203.0.113.10/lbt-eshop-web/api/submitOrders/loadConfimOrders",
                map, false, TAG, Method.POST, true,
                new HttpRequestCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        try {
                            Log.e(TAG, result.toString());
                            // org.json returns the text "null" for a JSON null. A null data value,
                            // or a non-"0" errorCode, leaves the address fields empty without any
                            // message.
                            if (!StringUtils.isEqual(result.getString("data"),
                                    "null")) {
                                if (result.getString("errorCode").equals("0")) {
                                    // Values go into fields because submitOrders reads these
                                    // fields rather than the TextViews.
                                    receiver = StringUtils.josnExist(
                                            result.getJSONObject("data"),
                                            "receiver");
                                    telephone = StringUtils.josnExist(
                                            result.getJSONObject("data"),
                                            "mobile");
                                    address = StringUtils.josnExist(
                                            result.getJSONObject("data"),
                                            "address");
                                    provincecode = StringUtils.josnExist(
                                            result.getJSONObject("data"),
                                            "provincecode");
                                    citycode = StringUtils.josnExist(
                                            result.getJSONObject("data"),
                                            "citycode");
                                    districtcode = StringUtils.josnExist(
                                            result.getJSONObject("data"),
                                            "districtcode");
                                    // Filling receiver_member is what later lets the submit click
                                    // go ahead.
                                    receiver_member.setText(receiver);
                                    receiver_tel.setText(telephone);
                                    receiver_address
                                            .setText(address);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On a network error the address stays blank, so a later submit only shows the
                    // choose-address toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /** 购物车下单 */
    private void submitCart(boolean isShow, List<Cart> orderSelectList) {
        // The request body carries the selected Cart items, serialized with Gson into "ascdList",
        // plus the total passed in the intent. If a JSONException occurs, the body is sent with
        // whatever fields were added before it.
        JSONObject obj = null;
        Gson gson = new Gson();
        try {
            obj = new JSONObject();
            obj.put("ascdList", new JSONArray(gson.toJson(orderSelectList)));
            obj.put("ordertotal", getIntent().getStringExtra("ordertotal"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as a JSON PUT with the token in the query string. isShow is passed straight through
        // to HttpRequest.
        HttpRequest.getInstance().JSONObjectput(
                this,
                "http://203.0.113.10/lbt-eshop-web/api/shopcard/submitOrdersForCar?token="
                        + MyApplication.getInstance().getCurrentUser().token,
                obj, isShow, TAG, true, new HttpRequestCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        try {
                            Gson gson = new Gson();
                            OrderConfirmGoods order;
                            try {
                                // Both a non-null data value and errorCode "0" are required.
                                // Otherwise the server message is toasted and the screen closes,
                                // because there is nothing to confirm.
                                if (!StringUtils.isEqual(result.getString("data"), "null")
                                        && result.getString("errorCode").equals(
                                            "0")) {
                                        // A TypeToken is needed so Gson can build a generic
                                        // LinkedList of OrderConfirmGoods.
                                        Type listType = new TypeToken<LinkedList<OrderConfirmGoods>>() {
                                        }.getType();
                                        LinkedList<OrderConfirmGoods> list = gson.fromJson(
                                                result.getJSONObject("data")
                                                        .getJSONArray("goodsList")
                                                        .toString(), listType);
                                        // Appends each parsed item to goods. An empty goodsList
                                        // leaves the list unchanged.
                                        if (list.size() > 0) {
                                            for (Iterator<OrderConfirmGoods> iterator = list
                                                    .iterator(); iterator.hasNext(); ) {
                                                order = iterator.next();
                                                goods.add(order);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();

                                        myintegral = StringUtils.josnExist(
                                                result.getJSONObject("data"),
                                                "myintegral");
                                        myintegral_unuse = StringUtils.josnExist(
                                                result.getJSONObject("data"),
                                                "integral");
                                        order_mycredit.setText(myintegral);
                                        order_mycredit_unuse.setText("当前可使用："
                                                + myintegral_unuse);
                                        // A non-numeric ordertotal throws here, and the inner
                                        // catch then skips all of the points and total UI below.
                                        ordertotal = Double.parseDouble(result
                                                .getJSONObject("data").getString(
                                                        "ordertotal"));
                                        // isuse and limite both come from the data object, and
                                        // both are reused by the checkbox handler and by
                                        // submitOrders.
                                        isuse = StringUtils.josnIntExist(result.getJSONObject("data"), "isuse");
                                        limite = StringUtils.josnIntExist(result.getJSONObject("data"),
                                                "limit");

                                        // The box is checked before the listener is attached, so
                                        // this first setChecked does not go through
                                        // onCheckedChanged. The shown total is ordertotal minus
                                        // limite: a total of 88 with a limit of 5 shows 83.
                                        if (isuse == 1) {
                                            integral_isuse.setVisibility(View.VISIBLE);
                                            integral_isuse.setChecked(true);
                                            integral_isuse.setOnCheckedChangeListener(OrderConfirmActivity.this);
                                            order_totalpay
                                                    .setText(StringUtils.Double2String(ordertotal
                                                            - limite));
                                            integral_isuse_price.setVisibility(View.VISIBLE);
                                            integral_isuse_price.setText("抵扣" + limite + "元");
                                        } else {
                                            // No deduction offered: the checkbox and the deduction
                                            // label are hidden and the full total is shown. Unlike
                                            // initOrderData, the points row itself stays visible
                                            // here.
                                            integral_isuse.setChecked(false);
                                            integral_isuse.setVisibility(View.GONE);
                                            order_totalpay
                                                    .setText(StringUtils.Double2String(ordertotal));
                                            integral_isuse_price.setVisibility(View.GONE);
                                        }
                                } else {
                                    // Failure path: the server message is shown and the screen
                                    // closes.
                                    showToast(OrderConfirmActivity.this, StringUtils
                                            .josnExist(result, "message"));
                                    finish();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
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

    /** 立即购买、砍价、拼团下单 */
    private void initOrderData(final String confirmtype) {
        // Every parameter comes from intent extras. robid only matters for bargain orders and
        // groupid only for group orders, and absent extras are put in as null values.
        Map<String, String> map = new HashMap<>();
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        map.put("goodsstatus", getIntent().getStringExtra("goodsstatus"));
        map.put("robid", getIntent().getStringExtra("robid"));//砍价ID
        map.put("groupid", getIntent().getStringExtra("groupid"));//团ID
        map.put("goodsid", getIntent().getStringExtra("goodsid"));
        map.put("skuid", getIntent().getStringExtra("skuid"));
        map.put("buycount", getIntent().getStringExtra("buycount"));

        HttpRequest.getInstance().get(
                this,
                "http://203.0.113.10/lbt-eshop-web/api/goods/goToBuy",
                map, true, TAG, Method.POST, true,
                new HttpRequestCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        Gson gson = new Gson();
                        try {
                            OrderConfirmGoods order;
                            Type listType = new TypeToken<LinkedList<OrderConfirmGoods>>() {
                            }.getType();
                            // Here data is an array and only its first element is used. If data is
                            // an empty array, getJSONObject(0) throws and the catch leaves the
                            // list empty.
                            LinkedList<OrderConfirmGoods> list = gson.fromJson(
                                    result.getJSONArray("data")
                                            .getJSONObject(0)
                                            .getJSONArray("goodsList").toString(),
                                    listType);
                            if (list.size() > 0) {
                                for (Iterator<OrderConfirmGoods> iterator = list
                                        .iterator(); iterator.hasNext(); ) {
                                    order = iterator.next();
                                    goods.add(order);
                                }
                            }
                            adapter.notifyDataSetChanged();

                            myintegral = StringUtils.josnExist(result
                                    .getJSONArray("data").getJSONObject(0), "myintegral");
                            myintegral_unuse = StringUtils.josnExist(result
                                    .getJSONArray("data").getJSONObject(0), "integral");
                            order_mycredit.setText(myintegral);
                            order_mycredit_unuse.setText("当前可使用：" + myintegral_unuse);
                            // ordertotal is read as a string through josnExist and then parsed, so
                            // a missing or non-numeric value ends the callback in the catch.
                            ordertotal = Double.parseDouble(StringUtils
                                    .josnExist(result.getJSONArray("data")
                                            .getJSONObject(0), "ordertotal"));
                            isuse = StringUtils.josnIntExist(result
                                    .getJSONArray("data").getJSONObject(0), "isuse");
                            // Bargain and group orders never offer points. The whole points row is
                            // hidden, limite stays at its current value, and the full total is
                            // shown.
                            if(StringUtils.isEqual(confirmtype,"3")||StringUtils.isEqual(confirmtype,"4")){
                                integral_isuse_price.setVisibility(View.GONE);
                                integral_isuse.setVisibility(View.GONE);
                                mycredit_use_rl.setVisibility(View.GONE);
                                order_totalpay.setText(StringUtils.Double2String(ordertotal));
                            }else{
                                // Only buy-now orders with isuse 1 read limite and enable the
                                // checkbox. Checking it before attaching the listener avoids a
                                // callback during setup.
                                if (isuse == 1) {
                                    limite = StringUtils.josnIntExist(result
                                            .getJSONArray("data").getJSONObject(0), "limit");
                                    integral_isuse.setVisibility(View.VISIBLE);
                                    integral_isuse.setChecked(true);
                                    integral_isuse.setOnCheckedChangeListener(OrderConfirmActivity.this);
                                    order_totalpay
                                            .setText(StringUtils.Double2String(ordertotal
                                                    - limite));
                                    integral_isuse_price.setVisibility(View.VISIBLE);
                                    integral_isuse_price.setText("抵扣" + limite + "元");
                                } else {
                                    // When points cannot be used, the whole points row is hidden
                                    // rather than only the checkbox.
                                    mycredit_use_rl.setVisibility(View.GONE);
                                    order_totalpay
                                            .setText(StringUtils.Double2String(ordertotal));
                                }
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
     * Binds the views and registers clicks for submit, the usable-points text and the address row.
     * The adapter wraps the shared goods list, so appending to it and then calling
     * notifyDataSetChanged updates what is shown.
     */
    private void initView() {
        changeaddress_rl = (RelativeLayout) findViewById(R.id.changeaddress_rl);
        mycredit_use_rl = (RelativeLayout) findViewById(R.id.mycredit_use_rl);
        integral_isuse_price = (TextView) findViewById(R.id.integral_isuse_price);
        integral_isuse = (CheckBox) findViewById(R.id.integral_isuse);
        receiver_member = (TextView) findViewById(R.id.receiver_member);
        receiver_tel = (TextView) findViewById(R.id.receiver_tel);
        receiver_address = (TextView) findViewById(R.id.receiver_address);
        order_listview = (MyListView) findViewById(R.id.order_listview);
        order_mycredit = (TextView) findViewById(R.id.order_mycredit);
        order_mycredit_unuse = (TextView) findViewById(R.id.order_mycredit_unuse);
        order_totalpay = (TextView) findViewById(R.id.order_totalpay);
        order_submit = (TextView) findViewById(R.id.order_submit);
        order_submit.setOnClickListener(this);
        order_mycredit_unuse.setOnClickListener(this);
        changeaddress_rl.setOnClickListener(this);
        adapter=new OrderConfirmListAdapter(this,goods,R.layout.activity_orderconfirm_listview_item);
        // Tapping an item image opens its product detail, using the goodsid of the item at that
        // position in goods.
        adapter.setOnImgClickListener(new OrderConfirmListAdapter.OnImgClickListener() {
            @Override
            public void onImgClick(int pos) {
                Intent intent = new Intent(OrderConfirmActivity.this,ProductDetailActivity
                        .class);
                intent.putExtra("goodsid",String.valueOf(goods.get(pos).goodsid));
                startActivity(intent);
            }
        });
        order_listview
                .setAdapter(adapter);
    }

    @Override
    protected void onCancelHttpRequest() {
        // Cancels every request tagged with TAG, which covers the address, goods and submit
        // requests.
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onClick(View v) {
        Intent addressintent;
        switch (v.getId()) {
            case R.id.changeaddress_rl:
                /** 选择地址 */
                addressintent = new Intent(this, SelectAddressListActivity.class);
                // Request code 1 is the only one that onActivityResult handles.
                startActivityForResult(addressintent, 1);
                break;
            case R.id.order_submit:
                // Whether an address is present is judged by the receiver name text, which is
                // filled either by the default address load or by a selection.
                if (!TextUtils.isEmpty(receiver_member.getText().toString())) {
                    submitOrders();
                } else {
                    showToast("请选择收货地址");
                }

                break;
            // The usable-points text doubles as a link to the points description page.
            case R.id.order_mycredit_unuse:
                // 积分说明
                Intent intent = new Intent(OrderConfirmActivity.this,
                        CreditDescriptionActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * 提交订单
     */
    private void submitOrders() {
        // The body is built from the fields set by the load and selection callbacks. The exception
        // is ordertotal, which is taken from the displayed total, so it already includes any
        // deduction: 120.5 with a limit of 10 is sent as 110.5.
        Gson gson = new Gson();
        JSONObject obj = new JSONObject();
        try {
            obj.put("receiver", receiver);
            obj.put("receivercellphone", telephone);
            obj.put("provincecode", provincecode);
            obj.put("citycode", citycode);
            obj.put("districtcode", districtcode);
            obj.put("address", address);
            obj.put("goodsList", new JSONArray(gson.toJson(goods)));
            obj.put("myintegral", myintegral);
            // Bargain and group orders always send isuse 0, even if the field is still 1 from the
            // server response.
            if (StringUtils.isEqual(confirmtype, "3") || StringUtils.isEqual(confirmtype, "4")) {
                obj.put("isuse", 0);
            } else {
                obj.put("isuse", isuse);
            }
            obj.put("integral", myintegral_unuse);
            // limit is sent whether or not the deduction is applied. The server receives isuse
            // alongside it.
            obj.put("limit", limite);
            obj.put("ordertotal", order_totalpay.getText().toString().trim());
            obj.put("goodsstatus", getIntent().getStringExtra("goodsstatus"));
            obj.put("robid", getIntent().getStringExtra("robid"));
            obj.put("groupid", getIntent().getStringExtra("groupid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Submitted as a JSON PUT with the token in the query string and the dialog flag set.
        HttpRequest.getInstance().JSONObjectput(
                this,
                "http://203.0.113.10/lbt-eshop-web/api/submitOrders/submitOrders?token="
                        + MyApplication.getInstance().getCurrentUser().token,
                obj, true, TAG, true, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // A non-"0" errorCode only shows the server message and keeps the user on this
                // screen, so they can try again.
                if (!StringUtils.isEqual(
                        StringUtils.josnExist(result, "errorCode"),
                        "0")) {
                    showToast(OrderConfirmActivity.this, StringUtils.josnExist(
                            result, "message"));
                } else {
                    try {
                        // For buy-now, cart and bargain orders, data is an array, and the order
                        // number, total and goodsstatus are read from its first element.
                        if (StringUtils.isEqual(confirmtype, "1")
                                || StringUtils.isEqual(confirmtype, "2")
                                || StringUtils.isEqual(confirmtype, "3")) {
                            // 普通下单+购物车下单+砍价下单
                            if (!StringUtils.isEqual(
                                    result.getJSONArray("data")
                                            .toString(), "[]")
                                    || !StringUtils.isEqual(
                                    result.getJSONArray(
                                            "data")
                                            .toString(),
                                    "null")) {
                                // Exactly one AlipayData entry replaces any earlier one. It is
                                // stored on the application object before the payment screen
                                // starts.
                                alipayData.clear();
                                AlipayData data = new AlipayData();
                                data.orderNumber = StringUtils
                                        .josnExist(result
                                                .getJSONArray(
                                                        "data")
                                                .getJSONObject(
                                                        0),
                                                "orderNumber");
                                data.ordertotal = Double
                                        .parseDouble(StringUtils.josnExist(result.getJSONArray("data").getJSONObject(0),
                                                "ordertotal"));
                                data.goodsstatus = StringUtils
                                        .josnIntExist(
                                                result.getJSONArray("data").getJSONObject(0),
                                                "goodsstatus");
                                alipayData.add(data);
                                MyApplication.getInstance().setAlipayData(
                                        alipayData);

                                // The payment screen receives the displayed total as
                                // "totalallprice", alongside the stored AlipayData.
                                Intent intent = new Intent(
                                        OrderConfirmActivity.this,
                                        SelectPayTypeActivity.class);
                                intent.putExtra(
                                        "totalallprice",
                                        order_totalpay.getText().toString().trim());
                                startActivity(intent);
                                // The cart broadcast is sent after the payment screen has been
                                // started, so registered receivers can react to the placed order.
                                Intent broIntent = new Intent("com.soltebex.eshop.cartreceiver");
                                sendBroadcast(broIntent);
                            }

                        } else {
                            // 拼团下单
                            if (!StringUtils.isEqual(
                                    result.getJSONObject("data")
                                            .toString(), "[]")
                                    || !StringUtils.isEqual(
                                    result.getJSONObject(
                                            "data").toString(),
                                    "null")) {
                                // For group orders, data is an object instead. The order number
                                // comes from "orderid", and goodsstatus is parsed from its string
                                // form.
                                alipayData.clear();
                                AlipayData data = new AlipayData();
                                data.orderNumber = StringUtils
                                        .josnExist(
                                                result.getJSONObject("data"),
                                                "orderid");
                                data.ordertotal = Double
                                        .parseDouble(StringUtils.josnExist(result.getJSONObject("data"),
                                                "ordertotal"));
                                data.goodsstatus = Integer
                                        .parseInt(StringUtils.josnExist(result.getJSONObject("data"),
                                                "goodsstatus"));
                                alipayData.add(data);
                                MyApplication.getInstance().setAlipayData(alipayData);
                                Intent intent = new Intent(
                                        OrderConfirmActivity.this,
                                        SelectPayTypeActivity.class);
                                intent.putExtra(
                                        "totalallprice",
                                        order_totalpay.getText().toString().trim());
                                startActivity(intent);
                                Intent broIntent = new Intent("com.soltebex.eshop.cartreceiver");
                                sendBroadcast(broIntent);
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing failure here leaves the user on this screen with no
                        // navigation and no message.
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps isuse and the displayed total in step with the box. For example, 88 with a limit
        // of 5 shows 83 when checked and 88 when unchecked. Calling setChecked with the box's
        // current state does not fire the listener again.
        if (isChecked) {
            isuse = 1;
            integral_isuse.setChecked(true);
            order_totalpay.setText(StringUtils.Double2String(ordertotal
                    - limite));
        } else {
            integral_isuse.setChecked(false);
            isuse = 0;
            order_totalpay.setText(StringUtils.Double2String(ordertotal));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result Intent, for example when the user backs out without choosing, is ignored.
        // resultCode is not checked.
        if (data != null) {
            switch (requestCode) {
                // 地址
                case 1:
                    // The chosen Address arrives as a Serializable under "data". Both the views
                    // and the submit fields are replaced with it.
                    Address bean = (Address) data.getSerializableExtra("data");
                    receiver_member.setText(bean.memName);
                    receiver_tel.setText(bean.mobile);
                    receiver_address
                            .setText(bean.areaName + bean.address);

                    receiver = bean.memName;
                    telephone = bean.mobile;
                    // The stored address joins areaName and address, matching the displayed text.
                    address = bean.areaName + bean.address;
                    // The split pattern escapes "|" because split takes a regular expression.
                    // areaId must have at least three parts: "11|1101|110101" gives province 11,
                    // city 1101 and district 110101.
                    provincecode = bean.areaId.split("\\|")[0];
                    citycode = bean.areaId.split("\\|")[1];
                    districtcode = bean.areaId.split("\\|")[2];

                    break;
            }
        }
    }
}
