/*
 * Builds the product filter panel that sits in the drawer. It loads category groups for the
 * current search from the server and lists each group's child categories in an expandable list.
 * Picking a child stores it as the chosen category. Clear resets the stored position, the price
 * boxes and the clear state. Submit closes the drawer and replaces the main content with
 * ProductListFragment, passing the category, keyword and price range. The group and child lists
 * are shared with the adapter, so they are filled in place and the adapter is notified rather than
 * rebuilt.
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.LoginActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.ProductSlideFilterAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.entity.ProductChild;
import com.soltebex.eshop.entity.ProductGroup;
import com.soltebex.eshop.entity.ProductThirdType;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.FragmentUtils;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.PreferencesUtils;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.MyExpandableListView;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商品侧滑筛选
 */
public class SlideFitrerFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SlideFitrerFragment.class.getSimpleName();
    private EditText pro_price_start;
    private EditText pro_price_end;
    private TextView slide_submit;
    private TextView proslide_back;
    private TextView proslide_clear;
    private MyExpandableListView listView;
    private ProductSlideFilterAdapter adapter;
    private List<ProductGroup> group;
    /**
     * One child list per group, index-aligned with group, so child.get(g) holds the rows of
     * group.get(g); onResult appends to both together to keep them in step.
     */
    private List<List<ProductChild>> child;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout drawer_content;
    private View rootView;
    /**
     * Last child row picked; null until the first pick, yet it is put into the submit bundle as
     * "data" either way.
     */
    private ProductChild thirddata;
    /**
     * Starts at 1, so a submit without any pick sends "secondtypeflag" as "1".
     */
    private int Flags = 1;
    /**
     * 1 makes submit call initCommitData; 2, set by the clear button, makes it call initClearData
     * instead.
     */
    private int clearflag = 1;
    /**
     * The error and no-data views come from ViewStubs, which can be inflated only once, so the
     * inflated view is kept in the matching field and later calls only toggle its visibility.
     */
    private ViewStub systemerror_stub;
    private View systemerrorview;
    private ViewStub nodata_stub;
    private View nodataview;

    private void systemErrorInflate() {
        listView.setVisibility(View.GONE);
        // The stub is inflated on the first call only; after that the stored view is shown again.
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.VISIBLE);
        } else {
            systemerrorview = systemerror_stub.inflate();
        }
    }

    private void systemErrorDismiss() {
        listView.setVisibility(View.VISIBLE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void setTitle() {
        // The shared head bar is hidden because the panel's own layout has back, clear and submit
        // controls.
        setHeadViewVisiable(false);
    }

    private void noDataInflate() {
        listView.setVisibility(View.GONE);
        if (nodataview != null) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            nodataview = nodata_stub.inflate();
        }
    }

    private void noDataDismiss() {
        listView.setVisibility(View.VISIBLE);
        if (nodataview != null) {
            nodataview.setVisibility(View.GONE);
        }
    }

    @Override
    protected View setContentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_slidefilter, null, false);
        // initView must run first, since it assigns listView, which the listeners below are
        // attached to.
        initView();
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false keeps the default expand/collapse on a group tap, which drives
                // the expand and collapse listeners below.
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Flags becomes 2 once a child row is picked and is passed on as "secondtypeflag";
                // a pick also ends a clear, so the chosen child is sent again.
                Flags = 2;
                clearflag = 1;
                // The pick is read by position from the shared lists, so they must be in the same
                // order the adapter shows.
                thirddata = child.get(groupPosition).get(childPosition);
                // The position is saved under "selectsendposition" before the redraw; clear and
                // submit set it back to -1.
                PreferencesUtils.putInt(getActivity(), "selectsendposition", childPosition);
                adapter.notifyDataSetChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Only one group stays open: expanding group g collapses every other group and
                // clears its selectflag. For example, with three groups, expanding 1 collapses 0
                // and 2 and leaves only group 1 flagged.
                for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
                    if (groupPosition != i) {//将其他组设置为未选中状态
                        group.get(i).selectflag = 0;
                        listView.collapseGroup(i);//将其他的组折叠起来
                    }
                    // ExpandableListView.collapseGroup calls the collapse listener, which zeroes
                    // every selectflag including g's, so g's flag is set again on each pass after
                    // any collapse.
                    group.get(groupPosition).selectflag = 1;
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing a group clears selectflag on every group; no other group is expanded
                // or collapsed here.
                for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
                    if (groupPosition != i) {//将其他组设置为未选中状态
                        group.get(i).selectflag = 0;
                    }
                    group.get(groupPosition).selectflag = 0;
                }
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /**
     * 查询筛选分类信息
     */
    private void getScreenProductInfo(boolean isShow) {
        // categoryid is set only for flags "1", "3" and "4"; for any other flag the body holds
        // just the keyword.
        Map<String, String> map = new HashMap<String, String>();
        /*0全部商品1为一级分类结果，2为二级分类筛选结果3品牌搜索，4为关键字搜索*/
        if (StringUtils.isEqual(getArguments().getString("flag"), "1")) {//一级分类结果，二级分类传空
            //判断是否是一级分类页面的跳转
            if (PreferencesUtils.getInt(getActivity(), "classflag") == 1) {
                map.put("categoryid", "");
            } else {
                map.put("categoryid", String.valueOf(((ProductThirdType) getArguments().getSerializable("data")).id));
            }
        }
        if (StringUtils.isEqual(getArguments().getString("flag"), "3")) {//品牌搜索，品牌id=categoryid
            // For brand searches "data" is an int; Bundle.getInt gives 0 when the key is absent.
            map.put("categoryid", String.valueOf(getArguments().getInt("data")));
        }
        if (StringUtils.isEqual(getArguments().getString("flag"), "4")) {
            map.put("categoryid", "");
        }
        map.put("keyword", getArguments().getString("keyword"));
        // The request is tagged with TAG so onCancelHttpRequest can drop it.
        HttpRequest.getInstance().get(getActivity(), "http://203.0.113.10/eshop-web/api/search/getScreenInfo", map, isShow, TAG, Request.Method.POST, false, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error layout is shown, with a link that opens LoginActivity.
                final View errorview = systemerror_stub.inflate();
                TextView login_tv = (TextView) errorview.findViewById(R.id.codeerror_login);
                login_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
            }

            @Override
            public void onResult(JSONObject result) {
                Gson gson = new Gson();
                try {
                    // An empty "data" is treated as no results only while no groups are loaded
                    // yet; the check compares the raw string with "[]".
                    if (StringUtils.isEqual(result.getString("data"), "[]") && group.size() == 0) {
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
                        Type listType = new TypeToken<LinkedList<ProductGroup>>() {
                        }.getType();
                        // Here "data" is an object and the groups sit under its "categoryList";
                        // each group's listTwo becomes its child list.
                        LinkedList<ProductGroup> datalist = gson.fromJson(result.getJSONObject("data").getJSONArray("categoryList").toString(), listType);
                        if (datalist.size() > 0) {
                            for (ProductGroup progroup : datalist) {
                                group.add(progroup);
                                child.add(progroup.listTwo);
                            }
                        }
                        noDataDismiss();
                        systemErrorDismiss();
                    }
                    adapter.notifyDataSetChanged();
                    // Expanding group 0 runs onGroupExpand, so the first group starts open and
                    // flagged as selected.
                    listView.expandGroup(0);//默认展开第0组
                } catch (Exception e) {
                    // A parse error is printed and leaves the lists as they were.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void initData() {
        // These list instances are handed to the adapter and later filled in place by onResult, so
        // they must not be reassigned.
        group = new ArrayList<>();
        child = new ArrayList<>();
        adapter = new ProductSlideFilterAdapter(getActivity(), group, child);
        listView.setAdapter(adapter);
        getScreenProductInfo(true);
    }

    private void initView() {
        pro_price_start = (EditText) rootView.findViewById(R.id.pro_price_start);
        pro_price_end = (EditText) rootView.findViewById(R.id.pro_price_end);
        slide_submit = (TextView) rootView.findViewById(R.id.slide_submit);
        systemerror_stub = (ViewStub) rootView.findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
        proslide_back = (TextView) rootView.findViewById(R.id.proslide_back);
        proslide_clear = (TextView) rootView.findViewById(R.id.proslide_clear);
        // The drawer and its content panel are looked up in the hosting activity, not in rootView,
        // so that activity's layout must contain both ids.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        drawer_content = (RelativeLayout) getActivity().findViewById(R.id.drawer_content);
        listView = (MyExpandableListView) rootView.findViewById(R.id.expandableListView);
        listView.setGroupIndicator(null);
        //back,clear,submit
        proslide_back.setOnClickListener(this);
        proslide_clear.setOnClickListener(this);
        slide_submit.setOnClickListener(this);
        initData();
    }

    @Override
    protected void onCancelHttpRequest() {
        // Cancels every pending request tagged with this fragment's TAG.
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proslide_back:
                mDrawerLayout.closeDrawer(drawer_content);
                break;
            case R.id.proslide_clear:
                // Clearing resets the stored position, redraws, switches submit to the reset path
                // and empties both price boxes; thirddata and Flags are kept.
                PreferencesUtils.putInt(getActivity(), "selectsendposition", -1);
                adapter.notifyDataSetChanged();
                // clearflag goes back to 1 when a child row is picked again.
                clearflag = 2;
                pro_price_start.setText("");
                pro_price_end.setText("");
                break;
            case R.id.slide_submit://提交
                //隐藏
                mDrawerLayout.closeDrawer(drawer_content);
                //隐藏键盘
                CommonUtil.hideInputMethod(getActivity(), pro_price_start.getWindowToken());
                CommonUtil.hideInputMethod(getActivity(), pro_price_end.getWindowToken());
                // Example: pick a child then submit, and initCommitData sends secondtypeflag "2";
                // pick, clear, then submit, and initClearData sends "1".
                if (clearflag == 1) {
                    //带入数据请求
                    initCommitData();
                } else {
                    //重置数据请求
                    initClearData();
                }
                // After either path the stored position is reset to -1 and the list redrawn.
                PreferencesUtils.putInt(getActivity(), "selectsendposition", -1);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    //带入数据
    private void initCommitData() {
        // Results open as flag "2" with type and sort "0"; the prices are the trimmed box text, so
        // an empty box is sent as "".
        Bundle bundle = new Bundle();
        bundle.putString("flag", "2");
        bundle.putSerializable("data", thirddata);
        bundle.putString("keyword", getArguments().getString("keyword"));
        bundle.putString("type", "0");
        bundle.putString("sort", "0");
        bundle.putString("secondtypeflag", String.valueOf(Flags));
        bundle.putString("fromprice", pro_price_start.getText().toString().trim());
        bundle.putString("toprice", pro_price_end.getText().toString().trim());
        // The list fragment replaces whatever is in fragment_container of the hosting activity.
        FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(), R.id.fragment_container, ProductListFragment.class, bundle);
    }

    //重置数据
    private void initClearData() {
        // Same bundle as initCommitData except that secondtypeflag is fixed at 1; the picked row
        // and the typed prices are still sent.
        Bundle bundle = new Bundle();
        bundle.putString("flag", "2");
        bundle.putSerializable("data", thirddata);
        bundle.putString("keyword", getArguments().getString("keyword"));
        bundle.putString("type", "0");
        bundle.putString("sort", "0");
        bundle.putString("secondtypeflag", String.valueOf(1));
        bundle.putString("fromprice", pro_price_start.getText().toString().trim());
        bundle.putString("toprice", pro_price_end.getText().toString().trim());
        FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(), R.id.fragment_container, ProductListFragment.class, bundle);
    }

}
