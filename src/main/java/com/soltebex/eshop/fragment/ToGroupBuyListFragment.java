/*
 * Lists pending group buys in a RecyclerView with a countdown per item. On creation it posts a
 * request for page index, scales each item's terminalTime by 1000, numbers the items and appends
 * them to the list shared with the adapter. It then passes that list to the
 * ToGroupBuyCountDownTimerManager singleton and restarts the countdown. An empty response shows
 * the no-data view with a link to MainActivity. A failed response shows the error view, whose
 * retry link reruns initData from scratch.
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
import com.soltebex.eshop.adapter.ToGroupBuyResultAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.cutdown.ToGroupBuyCountDownTimerManager;
import com.soltebex.eshop.entity.GroupBuy;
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

public class ToGroupBuyListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = ToGroupBuyListFragment.class.getSimpleName();
    private RecyclerView groupbuy_recyclerview;
    private ToGroupBuyResultAdapter adapter;
    /**
     * Shared with the adapter and, after each load, with the timer manager; it is cleared and
     * refilled in place.
     */
    private List<GroupBuy> data = new ArrayList<>();
    private View rootView;
    private ViewStub systemerror_stub;
    private View systemerrorview;
    private ViewStub nodata_stub;
    private View nodataview;
    /**
     * Sent as "pageNo"; nothing here changes it, so every request asks for page "0".
     */
    private String index = "0";


    private void systemErrorInflate() {
        groupbuy_recyclerview.setVisibility(View.GONE);
        // A ViewStub inflates only once, so later calls just show the stored view.
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.VISIBLE);
        } else {
            systemerrorview = systemerror_stub.inflate();
        }
    }

    private void systemErrorDismiss() {
        groupbuy_recyclerview.setVisibility(View.VISIBLE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setTitle() {
        setHeadViewVisiable(false);
    }

    private void noDataInflate() {
        groupbuy_recyclerview.setVisibility(View.GONE);
        if (nodataview != null) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            nodataview = nodata_stub.inflate();
        }
    }

    private void noDataDismiss() {
        groupbuy_recyclerview.setVisibility(View.VISIBLE);
        if (nodataview != null) {
            nodataview.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected View setContentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_groupbuy_listview, null, false);
        // initView must run before initData, which uses the RecyclerView it finds.
        initView();
        initData();
        return rootView;
    }

    private void initData() {
        // Clearing first keeps a retry from appending the same items twice.
        data.clear();
        adapter = new ToGroupBuyResultAdapter(getActivity(), data);
        groupbuy_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupbuy_recyclerview.setAdapter(adapter);
        adapter.startObservable();
        getGroupingBuyList(true);
    }

    private void initView() {
        systemerror_stub = (ViewStub) rootView.findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
        groupbuy_recyclerview = (RecyclerView) rootView.findViewById(R.id.groupbuy_recyclerview);
    }

    //请求待团购列表
    private void getGroupingBuyList(boolean isShow) {
        Map<String, String> map = new HashMap<>();
        // "typeFlg" is fixed at "2" for this list.
        map.put("typeFlg", "2");
        map.put("pageNo", index);
        HttpRequest.getInstance().get(getActivity(), "http://203.0.113.10/eshop-web/api/group/getGroupBuyList", map, isShow, TAG, Request.Method.POST, false, new HttpRequestCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject result) {
                Gson gson = new Gson();
                try {
                    // Both "[]" and the text "null" count as an empty result.
                    if (StringUtils.isEqual(result.getString("data"), "[]")
                            || StringUtils.isEqual(result.getString("data"), "null")) {
                        noDataInflate();
                        systemErrorDismiss();
                        ImageView nodata_img = (ImageView) nodataview.findViewById(R.id.nodata_img);
                        nodata_img.setImageResource(R.drawable.icon_emptyorder);
                        TextView nodata_desc = (TextView) nodataview.findViewById(R.id.nodata_desc);
                        nodata_desc.setText(StringUtils.josnExist(result, "message"));
                        TextView nodata_see = (TextView) nodataview.findViewById(R.id.nodata_see);
                        nodata_see.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), MainActivity.class));
                            }
                        });
                    } else {
                        Type listType = new TypeToken<LinkedList<GroupBuy>>() {
                        }.getType();
                        // Unlike the filter panel, "data" here is read directly as an array.
                        LinkedList<GroupBuy> list = gson.fromJson(result.getJSONArray("data").toString(), listType);
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                GroupBuy groupBuy = list.get(i);
                                // Each load multiplies terminalTime by 1000, so a value of 1500
                                // becomes 1500000; refreshGroupBuyid is the item's index within
                                // this response, 0 to n-1.
                                groupBuy.terminalTime = groupBuy.terminalTime * 1000;
                                groupBuy.refreshGroupBuyid = i;
                                data.add(groupBuy);
                            }
                            //更新变化数据之前停止计时器
                            ToGroupBuyCountDownTimerManager.getInstance().clearTimers();
                            //更新适配器
                            adapter.notifyDataSetChanged();
                            ToGroupBuyCountDownTimerManager.getInstance().setDatas(data);
                            //启动倒计时计时器
                            ToGroupBuyCountDownTimerManager.getInstance().startCountDown();

                        }
                        noDataDismiss();
                        systemErrorDismiss();
                    }
                } catch (Exception e) {
                    // A parse error is printed and leaves the list and views as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error view replaces the list; its link retries the whole load.
                systemErrorInflate();
                TextView codeerror_login = (TextView) systemerrorview.findViewById(R.id.codeerror_login);
                codeerror_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry rebuilds the adapter, clears the list and requests again.
                        initData();
                    }
                });
            }
        });
    }

    @Override
    protected void onCancelHttpRequest() {
        // Cancels every pending request tagged with this fragment's TAG.
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onClick(View v) {
    }
}
