/*
 * Lists the signed-in member's orders in a pull-to-refresh list, fetched from the server in pages
 * of ten rows, and offers per-row actions chosen by each order's state code. setContentView binds
 * the views, builds the adapter with its three button listeners and registers a broadcast
 * receiver. onResume, pull-down, the receiver and each successful cancel, delete or
 * confirm-receipt call all clear the shared data list, reset index to "0" and reload through
 * getAllOrderList, while pull-up advances index by 10 and appends. An empty first page or a failed
 * request swaps the list for a view inflated once from a ViewStub; cancel, delete and confirm each
 * ask first through a dialog kept in the dialog field.
 */
package com.soltebex.eshop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.CommentMyJudegOrderActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.SelectPayTypeActivity;
import com.soltebex.eshop.activity.list.SelectLogiticsActivity;
import com.soltebex.eshop.adapter.AllOrderListViewAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.entity.Order;
import com.soltebex.eshop.utils.CustomerDialog;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单管理-全部订单
 */
public class AllOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    /**
     * Tags every request this fragment sends, so onCancelHttpRequest can cancel all of them with
     * one call.
     */
    private static final String TAG = AllOrderFragment.class.getSimpleName();

    /**
     * Inflated only on the first error; after that the cached systemerrorview is shown or hidden
     * instead.
     */
    private ViewStub systemerror_stub;//系统错误
    private ViewStub nodata_stub;//无数据

    private PullToRefreshListView allorder_listview;
    private View rootView;
    /**
     * Backing list for the adapter; refreshes clear and refill it in place and never reassign it,
     * so the adapter and this field keep pointing at the same list.
     */
    private List<Order> data = new ArrayList<>();
    private AllOrderListViewAdapter adapter;
    /**
     * Holds the most recently built confirmation dialog; the cancel and confirm listeners dismiss
     * whatever this field holds when they are clicked.
     */
    private CustomerDialog dialog;
    private View nodataview;//无数据视图
    private View systemerrorview;//系统错误提示视图
    /**
     * Paging offset sent as the "begin" parameter, kept as a string; it is "0" for the first page
     * and grows by 10 per pull-up, e.g. "0" to "10" to "20".
     */
    private String index = "0";
    /**
     * Reused for each payment hand-off: it is cleared first, so after a pay click it holds exactly
     * one entry.
     */
    private List<AlipayData> alipayDatas = new ArrayList<>();

    /**
     * 系统出错
     */
    private void systemErrorInflate() {
        // A ViewStub can be inflated only once, so later calls reuse the cached view and only
        // change its visibility.
        allorder_listview.setVisibility(View.GONE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.VISIBLE);
        } else {
            systemerrorview = systemerror_stub.inflate();
        }
    }

    /**
     * 隐藏系统出错视图
     */
    private void systemErrorDismiss() {
        // If the error view was never inflated, only the list is made visible.
        allorder_listview.setVisibility(View.VISIBLE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.GONE);
        }
    }

    /**
     * 无数据
     */
    private void noDataInflate() {
        // Same lazy pattern as the error view: inflate on first use, then toggle visibility of the
        // cached view.
        allorder_listview.setVisibility(View.GONE);
        if (nodataview != null) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            nodataview = nodata_stub.inflate();
        }
    }

    /**
     * 隐藏无数据视图
     */
    private void noDataDismiss() {
        if (nodataview != null) {
            nodataview.setVisibility(View.GONE);
        }
        allorder_listview.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setTitle() {
        setHeadViewVisiable(false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected View setContentView(Context ctx) {
        // initView must run before initData, because initData sets the adapter on
        // allorder_listview, which initView looks up.
        rootView = LayoutInflater.from(ctx).inflate(R.layout.frament_listview_order, null, false);
        initView();
        initData();
        // Registered on the hosting activity; onDestroy unregisters it from the same activity.
        registerReceiver();
        return rootView;
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls onResume directly, which clears the list and reloads the first page.
            if (intent.getAction().equals("com.soltebex.eshop.allorderdatareceiver")) {
                AllOrderFragment.this.onResume();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soltebex.eshop.allorderdatareceiver");
        getActivity().registerReceiver(receiver, filter);
    }


    private void initData() {//初始化页面数据
        data.clear();
        adapter = new AllOrderListViewAdapter(getActivity(), data, R.layout.frament_listview_allorder__item);
        allorder_listview.setAdapter(adapter);
        adapter.setOnLeftClickListener(new AllOrderListViewAdapter.OnLeftClickListener() {
            @Override
            public void onLeftClickListener(Order itemData, int pos) {
                // Left button by state: "1" asks to cancel, and "2", "3" or "4" open logistics.
                // Any other state, such as "5", does nothing. The checks are separate ifs, but
                // each compares against a different string, so at most one branch runs.
                if (StringUtils.isEqual(itemData.orderstate, "1")) {//取消订单
                    cancelOrderDialog(itemData);
                }
                if (StringUtils.isEqual(itemData.orderstate, "2") ||
                        StringUtils.isEqual(itemData.orderstate, "3")) {//查看物流
                    selectLogitics(itemData);
                }
                if (StringUtils.isEqual(itemData.orderstate, "4")) {//查看物流
                    selectLogitics(itemData);
                }
            }
        });

        adapter.setOnMiddleClickListener(new AllOrderListViewAdapter.OnMiddleClickListener() {
            @Override
            public void onMiddleClickListener(Order itemData, int pos) {
                // Opens the comment screen for any state; no state check is made here.
                judgeMyOrder(itemData);//立即评价
            }
        });

        adapter.setOnRightClickListener(new AllOrderListViewAdapter.OnRightClickListener() {
            @Override
            public void onRightClickListener(Order itemData, int pos) {
                // Right button by state: "1" starts payment, "2" or "3" asks to confirm receipt,
                // and "4" or "5" asks to delete.
                if (StringUtils.isEqual(itemData.orderstate, "1")) {//在线支付
                    Intent intent = new Intent(getActivity(), SelectPayTypeActivity.class);
                    intent.putExtra("totalallprice", String.valueOf(itemData.total));
                    alipayDatas.clear();
                    // This local named data shadows the order list field inside this block; the
                    // field is untouched.
                    AlipayData data = new AlipayData();
                    data.orderNumber = itemData.ordercode;
                    data.ordertotal = itemData.total;
                    data.goodsstatus = 1;
                    alipayDatas.add(data);
                    // The payment entry is handed over through the application object, while the
                    // intent only carries the total.
                    MyApplication.getInstance().setAlipayData(alipayDatas);
                    startActivity(intent);
                }
                if (StringUtils.isEqual(itemData.orderstate, "2")
                        || StringUtils.isEqual(itemData.orderstate, "3")) {//确认收货
                    receiptConfirmationDialog(itemData);
                }

                if (StringUtils.isEqual(itemData.orderstate, "4")) {//删除订单
                    deleteOrderDialog(itemData);
                }
                if (StringUtils.isEqual(itemData.orderstate, "5")) {//删除订单
                    deleteOrderDialog(itemData);
                }
            }
        });
    }

    /**
     * 评价订单
     */
    private void judgeMyOrder(Order itemData) {
        Intent intent = new Intent(getActivity(), CommentMyJudegOrderActivity.class);
        // Passing an Order as an extra compiles only because Order is Serializable or Parcelable.
        intent.putExtra("data", itemData);
        startActivity(intent);
    }

    /**
     * 删除订单
     */
    private void deleteOrderDialog(final Order itemData) {
        // The dialog is assigned to the field before show() so both button listeners can dismiss
        // it.
        CustomerDialog.Builder builder = new CustomerDialog.Builder(getActivity());
        builder.setTitle(null)
                .setMessage("是否删除订单？")
                .setCancelText(null)
                .setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })

                .setConfirmText(null)
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleMyOrder(itemData);
                    }
                });
        dialog = builder.create(R.layout.layout_dialog_customer);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is applied after show(): 50 pixels less than the stored screen width, e.g. 1080
        // gives 1030.
        lp.width = MyApplication.getAppContext().mScreenWidth - 50;
        dialogWindow.setAttributes(lp);
    }

    private void deleMyOrder(Order itemData) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderid", itemData.orderid);
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        HttpRequest.getInstance().jsonobjectpost(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/myInfo/deleteMyOrder", map, true, TAG, true, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // On success it shows the server message, resets paging and reloads the first
                // page, so the deleted order drops out of the list.
                showToast(StringUtils.josnExist(result, "message"));
                data.clear();
                adapter.notifyDataSetChanged();
                index = "0";
                getAllOrderList(true, "0");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                systemErrorInflate();
                // The retry text on the error view runs the pull-down refresh, which reloads the
                // list; it does not resend the delete request.
                TextView login_tv = (TextView) systemerrorview.findViewById(R.id.codeerror_login);
                login_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(allorder_listview);
                    }
                });
            }
        });
    }

    private void cancelMyOrder(Order itemData) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderid", itemData.orderid);
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        // Same request shape as the delete call; only the endpoint and the follow-up broadcast
        // differ.
        HttpRequest.getInstance().jsonobjectpost(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/myInfo/cancelMyOrder", map, true, TAG, true, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                showToast(StringUtils.josnExist(result, "message"));
                data.clear();
                adapter.notifyDataSetChanged();
                index = "0";
                getAllOrderList(true, "0");
                // 发送广播
                Intent loginintent = new Intent("com.soltebex.eshop.loginreceiver");
                getActivity().sendBroadcast(loginintent);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                systemErrorInflate();
                TextView login_tv = (TextView) systemerrorview.findViewById(R.id.codeerror_login);
                login_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(allorder_listview);
                    }
                });
            }
        });
    }

    private void selectLogitics(Order itemData) {//查看物流
        Intent intent = new Intent(getActivity(), SelectLogiticsActivity.class);
        // Only the order id goes to the logistics screen.
        intent.putExtra("orderid", itemData.orderid);
        startActivity(intent);
    }

    private void receiptConfirmation(Order itemData) {//确认收货
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderid", itemData.orderid);
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        HttpRequest.getInstance().httppost(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/myInfo/receiptConfirmation", map, true, TAG, Request.Method.POST, true, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // Any exception from the message lookup, the reload or the broadcast is caught and
                // only printed.
                try {
                    showToast(StringUtils.josnExist(result, "message"));
                    data.clear();
                    adapter.notifyDataSetChanged();
                    index = "0";
                    // Unlike the cancel and delete paths, the reload passes false as isShow.
                    getAllOrderList(false, index);
                    // 发送广播
                    Intent loginintent = new Intent("com.soltebex.eshop.loginreceiver");
                    getActivity().sendBroadcast(loginintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                systemErrorInflate();
                TextView login_tv = (TextView) systemerrorview.findViewById(R.id.codeerror_login);
                login_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(allorder_listview);
                    }
                });
            }
        });
    }

    private void initView() {
        systemerror_stub = (ViewStub) rootView.findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
        allorder_listview = (PullToRefreshListView) rootView.findViewById(R.id.allorder_listview);
        // BOTH enables pulling in each direction, routing to onPullDownToRefresh and
        // onPullUpToRefresh.
        allorder_listview.setMode(PullToRefreshBase.Mode.BOTH);
        allorder_listview.setOnRefreshListener(this);
        allorder_listview.setShowIndicator(false);
        // Rows are clickable on the inner ListView, but onItemClick has an empty body.
        allorder_listview.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * The index parameter shadows the field; callers pass the offset to send as "begin", and
     * orderstate is always sent as "0".
     */
    private void getAllOrderList(boolean isShow, String index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memid", MyApplication.getInstance().getCurrentUser().id);
        map.put("orderstate", "0");
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        map.put("begin", index);
        HttpRequest.getInstance().get(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/myInfo/getMyOrders", map, isShow, TAG, Request.Method.POST, true, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // Ends the pull indicator before parsing, so it stops even if parsing later
                // throws.
                allorder_listview.onRefreshComplete();
                Gson gson = new Gson();
                try {
                    // The empty view appears only when the server returns the literal "[]" and no
                    // rows are loaded yet. Example: a pull-up at "10" that returns "[]" while 10
                    // rows are shown takes the else branch, adds nothing and keeps the list.
                    if (StringUtils.isEqual(result.getString("data"), "[]") && data.size() == 0) {
                        noDataInflate();
                        systemErrorDismiss();
                        // The listeners are set again on each empty result, but on the same cached
                        // view, so each replaces the previous one.
                        ImageView nodata_img = (ImageView) nodataview.findViewById(R.id.nodata_img);
                        nodata_img.setImageResource(R.drawable.icon_emptyorder);
                        nodata_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(mActivity, MainActivity.class));
                            }
                        });
                        TextView nodata_see = (TextView) nodataview.findViewById(R.id.nodata_see);
                        nodata_see.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), MainActivity.class));
                            }
                        });
                        TextView nodata_desc = (TextView) nodataview.findViewById(R.id.nodata_desc);
                        // The description shows the server's message instead of fixed text.
                        nodata_desc.setText(StringUtils.josnExist(result, "message"));
                    } else {
                        // The anonymous TypeToken subclass keeps the generic LinkedList<Order>
                        // type, so Gson builds Order objects rather than maps.
                        Type listType = new TypeToken<LinkedList<Order>>() {
                        }.getType();
                        // If "data" is not an array, getJSONArray throws; the catch below prints
                        // it, and the list and the adapter are left unchanged.
                        LinkedList<Order> list = gson.fromJson(result.getJSONArray("data").toString(), listType);
                        if (list.size() > 0) {
                            // New rows are appended after the existing ones in server order, so
                            // pull-up pages build up one after another.
                            for (Order order : list) {
                                data.add(order);
                            }
                        }
                        noDataDismiss();
                        systemErrorDismiss();
                    }
                    // Reached by both branches, so the adapter is refreshed whether rows were
                    // added or the empty view was shown.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The list is hidden behind the error view, and its retry text reloads through the
                // pull-down path.
                systemErrorInflate();
                TextView login_tv = (TextView) systemerrorview.findViewById(R.id.codeerror_login);
                login_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPullDownToRefresh(allorder_listview);
                    }
                });
            }
        });
    }

    @Override
    protected void onCancelHttpRequest() {
        // Cancels every pending request sent with TAG, including the order list and action
        // requests.
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing before the request makes the first page replace the rows instead of adding to
        // them.
        data.clear();
        adapter.notifyDataSetChanged();
        index = "0";
        getAllOrderList(true, index);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Adds 10 to the numeric value of the offset, e.g. "20" becomes "30"; the new value is
        // stored before the request is sent.
        index = String.valueOf(Integer.parseInt(index) + 10);
        getAllOrderList(false, index);
    }

    /**
     * 取消订单
     */
    private void cancelOrderDialog(final Order itemData) {
        // Same dialog pattern as the delete dialog; only the message and the confirm action
        // differ.
        CustomerDialog.Builder builder = new CustomerDialog.Builder(getActivity());
        builder.setTitle(null)
                .setMessage("是否取消订单？")
                .setCancelText(null)
                .setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })

                .setConfirmText(null)
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        cancelMyOrder(itemData);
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
     * 确认收货
     */
    private void receiptConfirmationDialog(final Order itemData) {
        // Same dialog pattern again; confirming dismisses the dialog and posts the receipt
        // confirmation.
        CustomerDialog.Builder builder = new CustomerDialog.Builder(getActivity());
        builder.setTitle(null)
                .setMessage("是否确认收货？")
                .setCancelText(null)
                .setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })

                .setConfirmText(null)
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        receiptConfirmation(itemData);
                    }
                });
        dialog = builder.create(R.layout.layout_dialog_customer);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = MyApplication.getAppContext().mScreenWidth - 50;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onResume() {
        // Runs on every resume and from the broadcast receiver, so coming back from the payment,
        // comment or logistics screens reloads the first page.
        super.onResume();
        data.clear();
        adapter.notifyDataSetChanged();
        index = "0";
        getAllOrderList(true, index);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in setContentView; it runs after super.onDestroy() and
        // uses getActivity() to reach the same activity.
        getActivity().unregisterReceiver(receiver);
    }
}
