/*
 * Shows the signed-in user's shopping cart in a pull-to-refresh list and keeps a running selected
 * total and item count in the footer. getCartList fetches the cart and fills the shared data list.
 * It also builds a new CartListAdapter and attaches the plus, minus and checkbox listeners, which
 * recompute totals from the adapter's selectedMap. Network, server and empty-cart failures swap
 * the list for views inflated once from ViewStubs. A broadcast receiver and pull-down refresh both
 * reload from offset "0" and reset the footer. The checkout button hands the selected carts to
 * OrderConfirmActivity through MyApplication.
 */
package com.soltebex.eshop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.EditCartActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.OrderConfirmActivity;
import com.soltebex.eshop.adapter.CartListAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Cart;
import com.soltebex.eshop.pulltorefresh.PullToRefreshLayout;
import com.soltebex.eshop.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.NetworkUtils;
import com.soltebex.eshop.utils.PreferencesUtils;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.BadgeView;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment content is built by setContentView, called through BaseFragment. Click handling covers
 * the select-all box and checkout label, and refresh callbacks come from PullToRefreshLayout.
 */
public class CartFragment extends BaseFragment implements OnClickListener,
        OnRefreshListener {
    private static final String TAG = CartFragment.class.getSimpleName();
    private View rootView;
    /**
     * Stubs for the three fallback screens; each is inflated at most once and its result kept in
     * the matching View field below.
     */
    private ViewStub nodata_stub, systemerror_stub, nonetwork_stub;
    private TextView total_value, total_pay;
    private CheckBox cart_selectall;
    private ListView Cart_listview;
    private PullToRefreshLayout ptrl;
    /**
     * Cart rows from the latest successful load, cleared before each refill and passed by
     * reference to every adapter built in getCartList.
     */
    private List<Cart> data = new ArrayList<Cart>();
    /**
     * Begin offset sent with the first load; nothing shown here changes it, and every reload
     * passes "0" directly.
     */
    private String index = "0";
    private View systemerrorview;
    private View nodataview;
    private View nonetworkview;
    BadgeView cartbadge = null;
    private CartListAdapter adapter;

    /**
     * Configures the shared header with a cart title and a right-hand edit label. Only the back
     * view is hidden.
     */
    @Override
    protected void setTitle() {
        setHeadViewVisiable(true);
        setTitleText("购物车");
        setRightTextView("编辑");
        setBackViewVisiable(false);
        setHeadViewBackGround(R.color.cart_bt_color);
        setRightTextViewColor(getResources().getColor(R.color.white));
        setTitleTextColor(getResources().getColor(R.color.white));
        // The -1 argument is passed through to BaseFragment as is; the click opens
        // EditCartActivity without extras.
        setRightButtonOnClickListener(-1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        EditCartActivity.class));
            }
        });
    }

    /**
     * ViewStub.inflate can run only once, because the stub is replaced in the hierarchy, so later
     * calls just re-show the kept view.
     */
    private void systemErrorInflate() {
        Cart_listview.setVisibility(View.GONE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.VISIBLE);
        } else {
            // The first inflate makes the view visible, so no setVisibility call is needed on this
            // path.
            systemerrorview = systemerror_stub.inflate();
        }
    }

    /**
     * Safe to call before the error view exists: the list is shown and the hide step is skipped
     * while the field is still null.
     */
    private void systemErrorDismiss() {
        Cart_listview.setVisibility(View.VISIBLE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.GONE);
        }
    }

    private void noDataInflate() {
        Cart_listview.setVisibility(View.GONE);
        if (nodataview != null) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            nodataview = nodata_stub.inflate();
        }
    }

    private void noDataDismiss() {
        Cart_listview.setVisibility(View.VISIBLE);
        if (nodataview != null) {
            nodataview.setVisibility(View.GONE);
        }
    }

    private void noNetWorkInflate() {
        Cart_listview.setVisibility(View.GONE);
        if (nonetworkview != null) {
            nonetworkview.setVisibility(View.VISIBLE);
        } else {
            nonetworkview = nonetwork_stub.inflate();
        }
    }

    private void noNetWorkDismiss() {
        Cart_listview.setVisibility(View.VISIBLE);
        if (nonetworkview != null) {
            nonetworkview.setVisibility(View.GONE);
        }
    }

    /**
     * initView must run before initData because getCartList reads the stubs, list view and footer
     * labels that initView looks up.
     */
    @Override
    protected View setContentView(Context ctx) {
        rootView = LayoutInflater.from(ctx).inflate(R.layout.fragment_cart,
                null, false);
        initView();
        initData();
        return rootView;
    }

    /**
     * The receiver registered here stays active until onDestroy unregisters it, so it also fires
     * while the fragment is hidden.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soltebex.eshop.cartreceiver");
        getActivity().registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when the current user holds a token. It resets the footer to zero
            // because the new list arrives unselected.
            if (intent.getAction().equals("com.soltebex.eshop.cartreceiver")
                    && MyApplication.getInstance().getCurrentUser().token != null) {
                getCartList(true, "0");
                total_value.setText("0");
                total_pay.setText("结算(0)");
            }
        }
    };

    /**
     * First load uses the index field, which is "0" here, with isShow true.
     */
    private void initData() {
        getCartList(true, index);
    }

    /**
     * Registers the receiver first, then binds views; the footer starts at a zero total and zero
     * checkout count.
     */
    private void initView() {
        registerReceiver();
        ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
        nonetwork_stub = (ViewStub) rootView.findViewById(R.id.no_network_layout);
        total_value = (TextView) rootView.findViewById(R.id.total_value);
        total_pay = (TextView) rootView.findViewById(R.id.total_pay);
        cart_selectall = (CheckBox) rootView.findViewById(R.id.cart_selectall);
        systemerror_stub = (ViewStub) rootView.findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
        Cart_listview = (ListView) rootView.findViewById(R.id.cart_listview);
        cart_selectall.setOnClickListener(this);
        total_pay.setOnClickListener(this);
        total_value.setText("0");
        total_pay.setText("结算(0)");
    }

    /**
     * Loads one page of the cart starting at index. isShow and TAG are handed to HttpRequest, and
     * TAG lets onCancelHttpRequest drop pending calls. On success, the result either fills the
     * list or shows the empty-cart view.
     */
    private void getCartList(final boolean isShow, final String index) {
        // With no connection the request is not sent: the no-network view is shown, the
        // server-error view hidden, and the method returns early.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            noNetWorkInflate();
            systemErrorDismiss();
            ((ImageView) nonetworkview.findViewById(R.id.nodata_img))
                    .setImageResource(R.drawable.img_wifi);
            ((TextView) nonetworkview.findViewById(R.id.nodata_desc))
                    .setText("请检查当前网络");
            // The retry label calls back into getCartList with the same index, so a retry repeats
            // the network check.
            TextView nodata_see = (TextView)nonetworkview.findViewById(R.id.nodata_see);
            //重试
            nodata_see.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		getCartList(true, index);
            	}
            });
            return;
        } else {
            noNetWorkDismiss();
            systemErrorDismiss();
            // Request body: token, member id and the begin offset.
            Map<String, String> map = new HashMap<>();
            // Prefers the in-memory user token and falls back to the stored "token" preference
            // when it is null or empty.
            if (!TextUtils.isEmpty(MyApplication.getInstance().getCurrentUser().token)) {
                map.put("token", MyApplication.getInstance().getCurrentUser().token);
            } else {
                map.put("token", PreferencesUtils.getString(getActivity(),
                        "token"));
            }
            map.put("memid", MyApplication.getInstance().getCurrentUser().id);
            map.put("begin", index);
            HttpRequest.getInstance().get(getActivity(), "http://203.0.113.75/lbt-eshop-web/api/shopcard/loadingBuyCar", map,
                    isShow, TAG, Request.Method.POST, true, new HttpRequestCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject result) {
                            Gson gson = new Gson();
                            try {
                                // The response counts as empty when "data" reads as the literal
                                // text "[]" or "null". Otherwise "data" must be an object with a
                                // "list" array.
                                if (!StringUtils
                                        .isEqual(result.getString("data"), "[]") && !StringUtils.isEqual(result.getString("data"), "null")) {
                                    // Clearing first means a reload replaces rows rather than
                                    // appending them.
                                    data.clear();
                                    noDataDismiss();
                                    // A TypeToken keeps the LinkedList<Cart> element type, which
                                    // erasure would otherwise drop, so Gson builds Cart objects
                                    // instead of maps.
                                    Type listType = new TypeToken<LinkedList<Cart>>() {
                                    }.getType();
                                    LinkedList<Cart> list = gson.fromJson(
                                            result.getJSONObject("data")
                                                    .getJSONArray(
                                                            "list").toString(),
                                            listType);
                                    // A new adapter is built only when the list has rows, over the
                                    // same data list. It replaces any earlier adapter, so
                                    // listeners are set again below each time.
                                    if (list.size() > 0) {
                                        Iterator<Cart> iterator = list
                                                .iterator();
                                        while (iterator.hasNext()) {
                                            Cart cart = iterator.next();
                                            data.add(cart);
                                        }
                                        adapter = new CartListAdapter(
                                                getActivity(), data,
                                                R.layout.fragment_cart_item);
                                        Cart_listview.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Minus button: lowers the quantity, recomputes the line total
                                    // and, if the row is selected, re-sums every selected row into
                                    // the clicked item's ordertotal fields for the footer.
                                    adapter.setDownListener(new CartListAdapter.onDownImgClickListener() {

                                        @Override
                                        public void onDownImgClick(
                                                Cart itemData, int pos) {
                                            // The sum fields on the clicked item are zeroed first,
                                            // since the loop below adds to them.
                                            itemData.ordertotal = 0.0;
                                            itemData.ordertotalcount = 0;
                                            // Quantity never drops below 1: a row at 1 stays at 1.
                                            if (itemData.buycount > 1) {
                                                itemData.buycount--;
                                            } else {
                                                itemData.buycount = 1;
                                            }
                                            // Line total is unit price times quantity; with
                                            // marketprice 4.5 and buycount going from 3 to 2,
                                            // total becomes 9.0.
                                            itemData.total = itemData.marketprice
                                                    * itemData.buycount;
                                            adapter.notifyDataSetChanged();
                                            // Unselected rows change only their own line total;
                                            // the footer keeps its values until a selected row
                                            // changes.
                                            if (adapter.selectedMap.get(itemData.shopcardid)) {
                                                // Sums across all selected rows, not just this one;
                                                // rows totalling 10.0 with 2 units and 5.5 with 1
                                                // unit give 15.5 and a checkout count of 3.
                                                List<Cart> orderSelectList = getSelectedList();
                                                if (orderSelectList.size() != 0) {
                                                    for (int i = 0; i < orderSelectList
                                                            .size(); i++) {
                                                        itemData.ordertotal += orderSelectList
                                                                .get(i).total;
                                                        itemData.ordertotalcount += orderSelectList
                                                                .get(i).buycount;
                                                    }
                                                }
                                                total_value
                                                        .setText(StringUtils
                                                                .Double2String(itemData.ordertotal));
                                                total_pay
                                                        .setText("结算("
                                                                + itemData.ordertotalcount
                                                                + ")");
                                            }
                                        }

                                    });

                                    // Plus button: same flow as minus but with no upper bound on
                                    // the quantity.
                                    adapter.setUpListener(new CartListAdapter.onUpImgClickListener() {

                                        @Override
                                        public void onUpImgClick(Cart itemData,
                                                                 int pos) {
                                            itemData.ordertotal = 0.0;
                                            itemData.ordertotalcount = 0;
                                            itemData.buycount++;
                                            itemData.total = itemData.marketprice
                                                    * itemData.buycount;
                                            adapter.notifyDataSetChanged();
                                            if (adapter.selectedMap
                                                    .get(itemData.shopcardid)) {
                                                List<Cart> orderSelectList = getSelectedList();
                                                if (orderSelectList.size() != 0) {
                                                    for (int i = 0; i < orderSelectList
                                                            .size(); i++) {
                                                        itemData.ordertotal += orderSelectList
                                                                .get(i).total;
                                                        itemData.ordertotalcount += orderSelectList
                                                                .get(i).buycount;
                                                    }
                                                }
                                                total_value.setText(StringUtils
                                                        .Double2String(itemData.ordertotal));
                                                total_pay
                                                        .setText("结算("
                                                                + itemData.ordertotalcount
                                                                + ")");
                                            }
                                        }

                                    });

                                    // Checkbox toggle: refreshes the list, re-sums the selected
                                    // rows into the footer and syncs the select-all box. Both
                                    // branches below run the same steps.
                                    adapter.setOncheckBoxClickListener(new CartListAdapter.onCheckBoxClickListener() {
                                        @Override
                                        public void onCheckBoxClick(
                                                Cart itemData, int pos) {
                                            itemData.ordertotal = 0.0;
                                            itemData.ordertotalcount = 0;
                                            // By the time this runs, selectedMap already holds the
                                            // row's new state, which is read here rather than
                                            // changed.
                                            if (adapter.selectedMap
                                                    .get(itemData.shopcardid)) {
                                                adapter.notifyDataSetChanged();
                                                List<Cart> orderSelectList = getSelectedList();
                                                if (orderSelectList.size() != 0) {
                                                    for (int i = 0; i < orderSelectList
                                                            .size(); i++) {
                                                        itemData.ordertotal += orderSelectList
                                                                .get(i).total;
                                                        itemData.ordertotalcount += orderSelectList
                                                                .get(i).buycount;
                                                    }
                                                    // Select-all is checked only when every row in data
                                                    // is selected, for example 3 of 3, and is unchecked
                                                    // for 2 of 3 or none.
                                                    if (orderSelectList.size() == data
                                                            .size()) {
                                                        cart_selectall.setChecked(true);
                                                    } else {
                                                        cart_selectall.setChecked(false);
                                                    }
                                                } else {
                                                    cart_selectall.setChecked(false);
                                                }
                                                total_value
                                                        .setText(StringUtils
                                                                .Double2String(itemData.ordertotal));

                                                total_pay
                                                        .setText("结算("
                                                                + itemData.ordertotalcount
                                                                + ")");
                                            } else {
                                                // Same steps for the case where the row's map entry
                                                // is false.
                                                adapter.notifyDataSetChanged();
                                                List<Cart> orderSelectList = getSelectedList();
                                                if (orderSelectList.size() != 0) {
                                                    for (int i = 0; i < orderSelectList
                                                            .size(); i++) {
                                                        itemData.ordertotal += orderSelectList
                                                                .get(i).total;
                                                        itemData.ordertotalcount += orderSelectList
                                                                .get(i).buycount;
                                                    }
                                                    if (orderSelectList.size() == data
                                                            .size()) {
                                                        cart_selectall.setChecked(true);
                                                    } else {
                                                        cart_selectall.setChecked(false);
                                                    }
                                                } else {
                                                    cart_selectall.setChecked(false);
                                                }
                                                total_value
                                                        .setText(StringUtils
                                                                .Double2String(itemData.ordertotal));
                                                total_pay
                                                        .setText("结算("
                                                                + itemData.ordertotalcount
                                                                + ")");
                                            }
                                        }
                                    });
                                } else {
                                    // Empty cart: clear the rows and show the empty view, whose
                                    // text comes from the response via StringUtils.josnExist with
                                    // key "message".
                                    data.clear();
                                    systemErrorDismiss();
                                    noDataInflate();
                                    ((ImageView)nodataview.findViewById(R.id.nodata_img))
                                            .setImageResource(R.drawable.icon_nodata_cart);
                                    TextView nodata_desc = (TextView)nodataview.findViewById(R.id.nodata_desc);
                                    nodata_desc.setText(StringUtils.josnExist(result, "message"));
                                    TextView nodata_see = (TextView)nodataview.findViewById(R.id.nodata_see);
                                    // The empty view's action opens MainActivity with checkedId 0.
                                    nodata_see.setOnClickListener(new OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity() , MainActivity.class);
                                            intent.putExtra("checkedId", 0);
                                            startActivity(intent);
                                        }

                                    });
                                }
                            } catch (Exception e) {
                                // Parsing errors are only printed, so the screen keeps whatever
                                // state it had before the response.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or server error the list is hidden behind the
                            // server-error view, whose label reloads from offset "0".
                            systemErrorInflate();
                            TextView login_tv = (TextView) systemerrorview
                                    .findViewById(R.id.codeerror_login);
                            login_tv.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    getCartList(true, "0");
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Cancels every request queued under this fragment's TAG, including getCartList loads.
     */
    @Override
    protected void onCancelHttpRequest() {
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }


    /**
     * Handles the select-all box and the checkout label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_selectall:
                // Select-all does nothing without a non-empty in-memory token, and leaves the box
                // in whatever state the click gave it.
                if (!TextUtils.isEmpty(MyApplication.getInstance().getCurrentUser().token)) {
                    double selectordertotal = 0;
                    int selectordertotalcount = 0;
                    // The box state after the click decides the action: checked selects every row
                    // and sums them, unchecked clears every row and zeroes the footer.
                    if (cart_selectall.isChecked()) {
                        Cart bean = null;
                        for (int i = 0; i < data.size(); i++) {
                            bean = data.get(i);
                            // Marks each row selected by shopcardid, so getSelectedList and the
                            // row listeners see every row as chosen.
                            adapter.selectedMap.put(bean.shopcardid, true);
                            selectordertotal += bean.total;
                            selectordertotalcount += bean.buycount;
                        }
                        // The sums are stored on the last row only; bean is null when data is
                        // empty, and then nothing is stored.
                        if (bean != null) {
                            bean.ordertotal = selectordertotal;
                            bean.ordertotalcount = selectordertotalcount;
                        }
                        total_value.setText(StringUtils.Double2String(selectordertotal));
                        total_pay.setText("结算(" + String.valueOf(selectordertotalcount) + ")");
                    } else {
                        // Sets each entry to false rather than removing it, so later selectedMap
                        // lookups still find a value.
                        for (int i = 0; i < data.size(); i++) {
                            Cart bean = data.get(i);
                            adapter.selectedMap.put(bean.shopcardid, false);
                        }
                        total_value.setText("0");
                        total_pay.setText("结算(0)");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Checkout needs at least one selected row, otherwise only a toast is shown.
            case R.id.total_pay:
                List<Cart> orderSelectList = getSelectedList();
                if (orderSelectList.size() == 0) {
                    showToast("请选择购物车商品");
                } else {
                    Intent orderintent = new Intent(getActivity(),
                            OrderConfirmActivity.class);
                    orderintent.putExtra("goodsstatus", "1");
                    orderintent.putExtra("confirmtype", "2");
                    // The order total is passed as the footer text, so it matches what the user
                    // last saw.
                    orderintent.putExtra("ordertotal", total_value.getText().toString().trim());
                    // The selected carts go through the application object, not the intent;
                    // OrderConfirmActivity is expected to read them from there.
                    MyApplication.getInstance().setOrderSelectList(orderSelectList);
                    startActivity(orderintent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the rows of data whose shopcardid maps to true, in list order; it is empty when
     * there is no adapter or the map is empty.
     */
    private List<Cart> getSelectedList() {
        List<Cart> seletedList = new ArrayList<>();
        if (adapter != null && adapter.selectedMap.size() > 0) {
            for (Cart cart : data) {
                // Each row is looked up by shopcardid; a row appears in the result only while its
                // entry reads true.
                boolean isSelected = adapter.selectedMap.get(cart.shopcardid);
                if (isSelected) {
                    seletedList.add(cart);
                }
            }
        }
        return seletedList;
    }
    /**
	 * 在这里实现刷新
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Waits 2000 ms on the main thread, then reloads from offset "0" without passing isShow,
		// resets the footer and unchecks select-all before ending the refresh.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getCartList(false, "0");
				total_value.setText("0");
				total_pay.setText("结算(0)");
				// The new rows start unselected, so the select-all box is cleared to match.
				cart_selectall.setChecked(false);
				pullToRefreshLayout.refreshFinish(0);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// No further page is requested: after 2000 ms the load-more gesture just ends.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pullToRefreshLayout.refreshFinish(0);

			}
		}, 2000);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver from initView so the receiver does not outlive the fragment.
		getActivity().unregisterReceiver(receiver);
	}

}
