/*
 * Shows the user's cart in edit mode, where the user can change quantities, tick rows, select all,
 * and delete the ticked rows on the server. getCartList posts the token, member id and start
 * index, then parses data.list into Cart objects that are appended to the shared data list. It
 * then builds a new CartListAdapter and attaches the quantity and checkbox listeners; an empty
 * reply with nothing loaded shows the no-data stub instead. Row selection lives in
 * adapter.selectedMap, keyed by shopcardid. deleteCart sends the selected carts, then clears data,
 * reloads from "0" and broadcasts a cart-changed action.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.adapter.CartListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Cart;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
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

public class EditCartActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = EditCartActivity.class.getSimpleName();
    private ListView Cart_listview;
    private TextView cart_delete;

    private CartListAdapter adapter;
    private CheckBox cart_selectall;
    /**
     * Inflated at most once; nodataview keeps the result so later empty replies only toggle its
     * visibility.
     */
    private ViewStub nodata_stub;
    private View nodataview;
    private ViewStub systemerror_stub;
    /**
     * Rows accumulate here across loads because getCartList appends; only a successful delete
     * clears the list before reloading.
     */
    private List<Cart> data = new ArrayList<Cart>();
    /**
     * Start offset sent to the server as "begin"; this screen only ever asks from "0".
     */
    private String index = "0";

    @Override
    protected void setTitle() {
        setHeadViewVisiable(true);
        setTitleText("购物车");
        setBackViewVisiable(true);
        setHeadViewBackGround(R.color.cart_bt_color);
        setTitleTextColor(getResources().getColor(R.color.white));
        setBackViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A ViewStub can be inflated only once, so the first call inflates it and stores the view, and
     * later calls make that stored view visible again.
     */
    private void noDataInflate() {
        if (nodataview != null) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            nodataview = nodata_stub.inflate();
        }
    }

    /**
     * Does nothing if the no-data view was never inflated.
     */
    private void noDataDismiss() {
        if (nodataview != null) {
            nodataview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_editcart);
        MyApplication.getInstance().add(this);
        initView();
        initData();
    }

    private void initData() {
        getCartList(true, index);
    }

    private void initView() {
        cart_delete = (TextView) findViewById(R.id.cart_delete);
        cart_selectall = (CheckBox) findViewById(R.id.cart_selectall);
        systemerror_stub = (ViewStub) findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
        Cart_listview = (ListView) findViewById(R.id.cart_listview);

        cart_selectall.setOnClickListener(this);
        cart_delete.setOnClickListener(this);
    }

    private void getCartList(boolean isShow, String index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        map.put("memid", MyApplication.getInstance().getCurrentUser().id);
        map.put("begin", index);
        // Although the helper is called get, the request is made with Method.POST, carrying the
        // token, memid and begin values from the map; isShow is passed through to HttpRequest
        // unchanged.
        HttpRequest.getInstance().get(this, "http://203.0.113.75/lbt-eshop-web/api/shopcard/loadingBuyCar", map, isShow, TAG, Method.POST, true,
                new HttpRequestCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        Gson gson = new Gson();
                        try {
                            // The empty view is chosen only when data is the string "null" or "[]"
                            // and nothing is loaded yet; if rows already exist, an empty reply
                            // reaches the else branch, getJSONObject("data") throws, and the catch
                            // leaves the list as it was.
                            if ((StringUtils.isEqual(result.getString("data"), "null") || StringUtils.isEqual(result.getString("data"), "[]"))
                                    && data.size() == 0) {
                                noDataInflate();
                                TextView nodata_desc = (TextView) nodataview.findViewById(R.id.nodata_desc);
                                nodata_desc.setText(StringUtils.josnExist(result, "message"));
                                ImageView iv = (ImageView) nodataview.findViewById(R.id.nodata_img);
                                iv.setImageResource(R.drawable.icon_nodata_cart);
                                TextView nodata_see = (TextView) nodataview.findViewById(R.id.nodata_see);
                                nodata_see.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The empty-cart view's link opens MainActivity.
                                        startActivity(new Intent(EditCartActivity.this, MainActivity.class));
                                    }
                                });
                            } else {
                                noDataDismiss();
                                // The TypeToken keeps the generic LinkedList<Cart> type, so Gson
                                // builds Cart elements rather than plain maps.
                                Type listType = new TypeToken<LinkedList<Cart>>() {
                                }.getType();
                                LinkedList<Cart> list = gson.fromJson(result.getJSONObject("data").getJSONArray("list").toString(), listType);
                                if (list.size() > 0) {
                                    for (Cart cart : list) {
                                        data.add(cart);
                                    }
                                }
                                // A new adapter is created on every successful load and all
                                // listeners are attached to it again, so the ListView always shows
                                // the full accumulated data list.
                                adapter = new CartListAdapter(EditCartActivity.this, data, R.layout.activity_editcart_item);
                                Cart_listview.setAdapter(adapter);
                                adapter.setDownListener(new CartListAdapter.onDownImgClickListener() {

                                    @Override
                                    public void onDownImgClick(Cart itemData, int pos) {
                                        // Order totals are stored on the clicked row. They are
                                        // reset here and, if that row is ticked, summed over every
                                        // ticked row; for example, ticked rows with totals 20.0
                                        // and 15.0 and quantities 2 and 1 give ordertotal 35.0 and
                                        // ordertotalcount 3.
                                        itemData.ordertotal = 0.0; // 初始化总金额
                                        itemData.ordertotalcount = 0; // 初始化总数量

                                        // The quantity never drops below 1: 3 becomes 2, 2 becomes
                                        // 1, and 1 stays 1.
                                        if (itemData.buycount > 1) {
                                            itemData.buycount = itemData.buycount - 1;
                                        } else {
                                            itemData.buycount = 1;
                                        }

                                        // Line total is unit marketprice times buycount, e.g. 9.5
                                        // × 2 = 19.0; it is updated before the sums below read it.
                                        itemData.total = itemData.marketprice * itemData.buycount;
                                        adapter.notifyDataSetChanged();
                                        // Totals are recalculated only when this row is ticked;
                                        // otherwise they stay at the zeros set above.
                                        if (adapter.selectedMap.get(itemData.shopcardid)) {
                                            List<Cart> orderSelectList = getSelectedList();
                                            if (orderSelectList.size() == 0) {
                                                return;
                                            }

                                            // 算出总价和总数量
                                            for (int i = 0; i < orderSelectList.size(); i++) {
                                                itemData.ordertotal += orderSelectList.get(i).total;
                                                itemData.ordertotalcount += orderSelectList.get(i).buycount;
                                            }
                                        }
                                    }
                                });
                                adapter.setUpListener(new CartListAdapter.onUpImgClickListener() {

                                    @Override
                                    public void onUpImgClick(Cart itemData, int pos) {
                                        itemData.ordertotal = 0.0; // 初始化总金额
                                        itemData.ordertotalcount = 0; // 初始化总数量

                                        // Increasing has no upper bound here; the line total and
                                        // the sums below follow the same steps as decreasing.
                                        itemData.buycount = itemData.buycount + 1;
                                        itemData.total = itemData.marketprice * itemData.buycount;

                                        adapter.notifyDataSetChanged();
                                        if (adapter.selectedMap.get(itemData.shopcardid)) {
                                            List<Cart> orderSelectList = getSelectedList();
                                            if (orderSelectList.size() == 0) {
                                                return;
                                            }

                                            // 算出总价和总数量
                                            for (int i = 0; i < orderSelectList.size(); i++) {
                                                itemData.ordertotal += orderSelectList.get(i).total;
                                                itemData.ordertotalcount += orderSelectList.get(i).buycount;
                                            }
                                        }
                                    }
                                });
                                adapter.setOncheckBoxClickListener(new CartListAdapter.onCheckBoxClickListener() {

                                    @Override
                                    public void onCheckBoxClick(Cart itemData, int pos) {
                                        itemData.ordertotal = 0.0; // 初始化总金额
                                        itemData.ordertotalcount = 0; // 初始化总数量

                                        // 更新listview的数据
                                        adapter.notifyDataSetChanged();
                                        // Unlike the quantity buttons, a checkbox click always
                                        // recalculates, whether this row is now ticked or not.
                                        List<Cart> orderSelectList = getSelectedList();
                                        if (orderSelectList.size() == 0) {
                                            return;
                                        }

                                        // 算出总价和总数量
                                        for (int i = 0; i < orderSelectList.size(); i++) {
                                            itemData.ordertotal += orderSelectList.get(i).total;
                                            itemData.ordertotalcount += orderSelectList.get(i).buycount;
                                        }

                                        // 计算是否选择全部checkbox
                                        if (orderSelectList.size() == data.size()) {
                                            cart_selectall.setChecked(true);
                                        } else {
                                            cart_selectall.setChecked(false);
                                        }
                                    }
                                });
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error, the system-error stub is shown with a link
                        // to the login screen.
                        final View view = systemerror_stub.inflate();
                        TextView login_tv = (TextView) view.findViewById(R.id.codeerror_login);
                        login_tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(EditCartActivity.this, LoginActivity.class));
                            }
                        });
                    }
                });
    }

    private void deleteCart(boolean isShow, List<Cart> orderSelectList) {
        JSONObject obj = null;
        Gson gson = new Gson();
        try {
            obj = new JSONObject();
            // The whole Cart objects are serialized by Gson and wrapped as the "shopcarList"
            // array; the token goes in the query string.
            obj.put("shopcarList", new JSONArray(gson.toJson(orderSelectList)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().JSONObjectput(this,
                "http://203.0.113.75/lbt-eshop-web/api/shopcard/deleteGoods?token=" + MyApplication.getInstance().getCurrentUser().token, obj, isShow, TAG, true,
                new HttpRequestCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        try {
                            showToast(StringUtils.josnExist(result, "message"));
                            // data must be cleared before reloading because getCartList appends;
                            // without clearing, every remaining row would appear twice.
                            data.clear();
                            getCartList(true, "0");
                            // Anything registered for this action string is told that the cart
                            // contents changed.
                            Intent broIntent = new Intent("com.soltebex.eshop.cartreceiver");
                            sendBroadcast(broIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    protected void onCancelHttpRequest() {
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_selectall:
                // Select-all does anything only while the current user has a non-empty token.
                if (!TextUtils.isEmpty(MyApplication.getInstance().getCurrentUser().token)) {
                    double selectordertotal = 0;
                    int selectordertotalcount = 0;
                    Cart bean = null;
                    // A CheckBox toggles its state before its click listener runs, so isChecked
                    // already reflects the user's new choice.
                    if (cart_selectall.isChecked()) {
                        for (int i = 0; i < data.size(); i++) {
                            bean = data.get(i);
                            adapter.selectedMap.put(bean.shopcardid, true);
                            // 算出总价和总数量
                            selectordertotal = selectordertotal + bean.total;
                            selectordertotalcount = selectordertotalcount + bean.buycount;
                        }
                        // Totals are written only onto the last row of data; with an empty cart
                        // bean stays null and nothing is stored. For example, rows with totals
                        // 10.0 and 24.0 and quantities 1 and 3 give that row 34.0 and 4.
                        if (bean != null) {
                            bean.ordertotal = selectordertotal; // 总金额
                            bean.ordertotalcount = selectordertotalcount; // 总数量
                        }
                    } else {
                        // Unticking select-all clears every row's flag but leaves any stored
                        // ordertotal values unchanged.
                        for (int i = 0; i < data.size(); i++) {
                            Cart cart = data.get(i);
                            adapter.selectedMap.put(cart.shopcardid, false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.cart_delete:
                // Deletion needs at least one ticked row; otherwise only a toast is shown.
                List<Cart> orderSelectList = getSelectedList();
                if (orderSelectList.size() == 0) {
                    showToast("请选择购物车商品");
                    return;
                }
                deleteCart(true, orderSelectList);
                break;

            default:
                break;
        }
    }

    // 得到所有被选中的数据Cart
    private List<Cart> getSelectedList() {
        // Returns an empty list when no adapter exists yet or selectedMap is empty; otherwise it
        // returns the ticked rows in the order they appear in data.
        List<Cart> seletedList = new ArrayList<Cart>();
        if (adapter != null && adapter.selectedMap.size() > 0) {
            Cart cart = null;
            Iterator<Cart> it = data.iterator();
            while (it.hasNext()) {
                // 分别取出数据Cart
                cart = it.next();

                // 判断数据Cart是否被选中
                boolean isSelected = adapter.selectedMap.get(cart.shopcardid);
                if (isSelected) {
                    seletedList.add(cart);
                }
            }
            return seletedList;
        } else {
            return seletedList;
        }
    }
}
