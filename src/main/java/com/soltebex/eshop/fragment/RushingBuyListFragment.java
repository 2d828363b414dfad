/*
 * Loads the rush-buy list from the server into a RecyclerView and gives the same items to the
 * shared RushBuyCountDownTimerManager, which runs their countdowns. initData resets `data`, builds
 * a new adapter and calls its startObservable before the request is sent. onDestroyView calls
 * stopObservable on the adapter held at that time. Each successful reply clears the manager's
 * timers, adds the items, then sets the data and restarts the countdown. Empty and failed replies
 * swap the list for ViewStub-inflated views, as in the product list screen, and the error view
 * reloads through initData.
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.RushingBuyResultAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.cutdown.RushBuyCountDownTimerManager;
import com.soltebex.eshop.entity.RushBuy;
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

public class RushingBuyListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = RushingBuyListFragment.class
            .getSimpleName();
    private View rootView;

    private View nodataview;
    private View systemerrorview;
    private ViewStub systemerror_stub;
    private ViewStub nodata_stub;
    /**
     * This one list is shared by the adapter and, through setDatas, by the countdown manager, so
     * changes to it reach both.
     */
    private List<RushBuy> data = new ArrayList<RushBuy>();
    /**
     * Nothing in this class changes this value, so every request, retries included, asks for
     * offset "0".
     */
    private String index = "0";
    private RushingBuyResultAdapter adapter;
    private RecyclerView rushbuyingRecyclerview;

    /**
     * 显示连接错误
     */
    private void systemErrorInflate() {
        rushbuyingRecyclerview.setVisibility(View.GONE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.VISIBLE);
        } else {
            // A ViewStub can be inflated only once, so the view it returns is kept and later shown
            // or hidden directly.
            systemerrorview = systemerror_stub.inflate();
        }
    }

    /**
     * 隐藏连接错误
     */
    private void systemErrorDismiss() {
        rushbuyingRecyclerview.setVisibility(View.VISIBLE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setTitle() {
        setHeadViewVisiable(false);
    }

    /**
     * 显示为空
     */
    private void noDataInflate() {
        rushbuyingRecyclerview.setVisibility(View.GONE);
        if (nodataview != null) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            // Inflated on first use; the callback reads nodataview's children right after this
            // call.
            nodataview = nodata_stub.inflate();
        }
    }

    /**
     * 隐藏为空
     */
    private void noDataDismiss() {
        rushbuyingRecyclerview.setVisibility(View.VISIBLE);
        if (nodataview != null) {
            nodataview.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected View setContentView(Context ctx) {
        rootView = LayoutInflater.from(ctx).inflate(
                R.layout.fragment_rushingbuy_listview, null, false);
        initView();
        initData();
        return rootView;
    }

    /**
     * 初始化
     */
    private void initData() {
        // Cleared before the new adapter is built, so a retry from the error view does not append
        // to the old rows.
        data.clear();
        adapter = new RushingBuyResultAdapter(getActivity(), data);
        // A RecyclerView lays out nothing until it has a layout manager, so this must be set along
        // with the adapter.
        rushbuyingRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        rushbuyingRecyclerview.setAdapter(adapter);
        // Paired with stopObservable in onDestroyView.
        adapter.startObservable();
        getRushBuyList(true, index);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        systemerror_stub = (ViewStub) rootView
                .findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);

        // 抢购列表
        rushbuyingRecyclerview = (RecyclerView) rootView.findViewById(R.id.rushbuying_recyclerview);
    }

    /**
     * 获取抢购列表
     */
    private void getRushBuyList(boolean isShow, final String index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("begin", index);
        // The type is fixed at "0" and the offset comes from `index`.
        map.put("type", "0");
        HttpRequest
                .getInstance()
                .get(getActivity(),
                        "http://203.0.113.10/lbt-eshop-web/api/rob/rushingPurchase",
                        map,
                        isShow,
                        TAG,
                        Request.Method.POST,
                        false,
                        new HttpRequestCallback<JSONObject>() {

                            @Override
                            public void onResult(JSONObject result) {
                                Gson gson = new Gson();
                                try {
                                    // Unlike the product list, rows already shown don't matter
                                    // here: any "[]" or "null" reply leads to the empty view.
                                    if (!StringUtils.isEqual(
                                            result.getString("data"), "[]")
                                            && !StringUtils.isEqual(
                                            result.getString("data"),
                                            "null")) {
                                        Type listType = new TypeToken<LinkedList<RushBuy>>() {
                                        }.getType();
                                        LinkedList<RushBuy> list = gson
                                                .fromJson(result
                                                        .getJSONArray("data")
                                                        .toString(), listType);
                                        if (list.size() > 0) {
                                            for (int i = 0; i < list.size(); i++) {
                                                RushBuy rushBuy = list.get(i);
                                                // Each item is numbered by its place in this reply,
                                                // 0 for the first, 1 for the second, and so on, so
                                                // the numbering starts again at 0 with every reply.
                                                rushBuy.refreshrushbuyid = i;
                                                // The timestamp is scaled in place by 1000 (e.g.
                                                // 1500 becomes 1500000) before it is stored, so the
                                                // adapter and the timer manager only ever see the
                                                // scaled value.
                                                rushBuy.currentTimestamp *= 1000L;
                                                data.add(rushBuy);
                                            }
                                            /*
                                            倒计时管理器，清除所有
                                            */
                                            RushBuyCountDownTimerManager.getInstance().clearTimers();
                                            adapter.notifyDataSetChanged();
                                            /*
                                            设置倒计时数据
                                            */
                                            RushBuyCountDownTimerManager.getInstance().setDatas(data);
                                            /*
                                            开始倒计时
                                            */
                                            RushBuyCountDownTimerManager.getInstance().startCountDown();
                                        }
                                        // This also runs when the parsed list is empty, and then
                                        // the list stays visible with no rows.
                                        noDataDismiss();
                                        systemErrorDismiss();
                                    } else {
                                        // Here the empty view shows the server's "message" text,
                                        // and its "see" text opens MainActivity; the image has no
                                        // click handler here.
                                        noDataInflate();
                                        systemErrorDismiss();
                                        ImageView nodata_img = (ImageView) nodataview
                                                .findViewById(R.id.nodata_img);
                                        nodata_img
                                                .setImageResource(R.drawable.icon_emptyorder);
                                        TextView nodata_desc = (TextView) nodataview
                                                .findViewById(R.id.nodata_desc);
                                        nodata_desc
                                                .setText(StringUtils
                                                        .josnExist(result,
                                                                "message"));
                                        TextView nodata_see = (TextView) nodataview
                                                .findViewById(R.id.nodata_see);
                                        nodata_see
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        startActivity(new Intent(
                                                                getActivity(),
                                                                MainActivity.class));
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    // A parse failure is only printed; any timers already running
                                    // keep running.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The error view's codeerror_login text reloads through initData,
                                // which builds a fresh adapter and starts its observable again.
                                systemErrorInflate();
                                TextView login_tv = (TextView) systemerrorview
                                        .findViewById(R.id.codeerror_login);
                                login_tv.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // 重新加载
                                        initData();
                                    }
                                });
                            }
                        });
    }

    @Override
    protected void onCancelHttpRequest() {
        // Drops only the pending requests tagged with TAG.
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that is destroyed before initData has created an adapter.
        if (null != adapter) adapter.stopObservable();
    }
}
