/*
 * Shows the current user's comments in a pull-to-refresh list that loads from both ends.
 * getMyCommentList posts the token, member id and page offset, then parses the reply's "data"
 * array with Gson into Comment objects. Those are appended to the list that also backs
 * MyCommentListAdapter, and the screen then switches between the list, a no-data view and a
 * system-error view. Both of those views are inflated lazily from ViewStubs. A pull-down clears
 * the list and reloads from offset "0"; a pull-up advances the offset by 10 and appends. Tapping a
 * row or its image opens ProductDetailActivity for that comment's goodsid, and the error view's
 * retry link reruns initData.
 */
package com.soltebex.eshop.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.adapter.MyCommentListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Comment;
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

/*********************************************
 * @功能简述: 我的评论列表
 * @项目名称: eshop
 * @包名：com.soltebex.eshop.activity.list
 * @类名称： MyCommentListActivity
 **********************************************/
public class MyCommentListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    private PullToRefreshListView mycomment_listview; // --->我的评论列表

    private MyCommentListAdapter adapter; // --->我的评论列表适配器

    /**
     * The list handed to the adapter; onResult appends to it and then calls notifyDataSetChanged
     * so the rows refresh.
     */
    private List<Comment> data = new ArrayList<Comment>(); // --->绑定数据源

    /**
     * Each stub is inflated at most once; the inflated view is then kept in the matching field
     * below and only its visibility changes.
     */
    private ViewStub nodata_stub, systemerror_stub;
    private View nodataview, systemerrorview;

    private static final String TAG = MyCommentListActivity.class.getSimpleName();

    /**
     * Offset sent as pageNo and kept as text; pull-up adds 10, so it goes "0", "10", "20".
     */
    private String index = "0"; // --->当前页数

    /*
    * @functions: to inflate system error view.
    * @Params:
    * @Return: void;
    * */
    private void systemErrorInflate() {

        // The list is hidden while the error view is showing, so only one of them is visible.
        mycomment_listview.setVisibility(View.GONE);

        // A ViewStub can be inflated only once, so after the first call the cached view is made
        // visible again instead.
        if (null != systemerrorview) {
            systemerrorview.setVisibility(View.VISIBLE);
        } else {
            systemerrorview = systemerror_stub.inflate();
        }
    }

    /**
     * @functions: dismiss system error view
     * @Params:
     * @Return: void;
     */
    private void systemErrorDismiss() {

        // Restores the list; the error view is hidden only if it was ever inflated.
        mycomment_listview.setVisibility(View.VISIBLE);
        if (null != systemerrorview) {
            systemerrorview.setVisibility(View.GONE);
        }

    }

    /**
     * @Functions: to inflate no data layout.
     * @Params:
     * @Return: void;
     */
    private void noDataInflate() {

        // Same pattern as systemErrorInflate: hide the list, then inflate the stub on first use or
        // reshow the cached view.
        mycomment_listview.setVisibility(View.GONE);
        if (null != nodataview) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            nodataview = nodata_stub.inflate();
        }
    }

    /**
     * @Functions: dismis no data layout...
     * @Params:
     * @Return: void;
     */
    private void noDataDismiss() {

        // A null nodataview means the stub was never inflated, so there is nothing to hide.
        mycomment_listview.setVisibility(View.VISIBLE);
        if (null != nodataview) {
            nodataview.setVisibility(View.GONE);

        }

    }

    @Override
    protected void setTitle() {

        // White header with a title and the first back view; the second back view is hidden, and
        // back closes the screen.
        setHeadViewVisiable(true);
        setHeadViewBackGround(R.color.white);
        setTitleText("我的评论");
        setBackViewVisiable(true);
        setBackViewTwoVisiable(false);
        setBackViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_listview_mycomment);
        MyApplication.getInstance().add(this); // --->将当前的activity加入到列表里
        initView();
        initData();
    }

    /**
     * Resets the data and offset and builds a fresh adapter on each call, so a retry from the
     * error view starts from an empty list.
     */
    private void initData() {

        data.clear();
        index = "0";
        adapter = new MyCommentListAdapter(MyCommentListActivity.this, data,
                R.layout.activity_listview_mycomment_item);
        mycomment_listview.setAdapter(adapter);
        // pos indexes data directly, while onItemClick subtracts one from its position.
        adapter.setOnImgClickListener(new MyCommentListAdapter.OnImgClickListener() {
            @Override
            public void onImgClick(int pos) {
                Intent intent = new Intent(MyCommentListActivity.this,
                        ProductDetailActivity.class);
                intent.putExtra("goodsid", String.valueOf(data.get(pos).goodsid));
                startActivity(intent);
            }
        });
        // First page, with isShow true; pull-up requests pass false instead.
        getMyCommentList(true, index);
    }

    private void initView() {

        systemerror_stub = (ViewStub) findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
        mycomment_listview = (PullToRefreshListView) findViewById(R.id.mycomment_listview);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh through OnRefreshListener2.
        mycomment_listview.setMode(PullToRefreshBase.Mode.BOTH);
        mycomment_listview.setOnRefreshListener(this);
        mycomment_listview.setShowIndicator(false);
        // Item clicks are set on the inner ListView; onItemClick maps its position to data by
        // subtracting one.
        mycomment_listview.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * @functions:  to get my comment list data
     * @Params:
     * @Return: void;
     */
    private void getMyCommentList(boolean isShow, String index) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        map.put("memid", MyApplication.getInstance().getCurrentUser().id);
        map.put("pageNo", index);
        // Sent as a POST tagged with TAG, so onCancelHttpRequest can cancel it.
        HttpRequest
                .getInstance()
                .get(this,
                        "http://203.0.113.75/lbt-eshop-web/api/Judge/getJudgeList",
                        map, isShow, TAG, Method.POST, true,
                        new HttpRequestCallback<JSONObject>() {

                            @Override
                            public void onResult(JSONObject result) {

                                // The refresh indicator is stopped first, so it ends even if
                                // parsing below throws.
                                mycomment_listview.onRefreshComplete();
                                Gson gson = new Gson();
                                try {

                                    // && binds tighter than ||, so this reads as (data is neither
                                    // "[]" nor "null") or (rows are already loaded). Example:
                                    // after 10 comments are shown, a pull-up that returns "[]"
                                    // still takes this branch and appends nothing, so the list
                                    // stays visible instead of the no-data view. If "data" is
                                    // missing or not an array, getJSONArray throws and the catch
                                    // below leaves the views as they were.
                                    if (!StringUtils.isEqual(result.getJSONArray("data").toString(), "[]") &&
                                            !StringUtils.isEqual(result.getJSONArray("data").toString(), "null") ||
                                            data.size() != 0) {

                                        // Gson needs the full generic type through a TypeToken; a
                                        // bare LinkedList.class would not yield Comment elements.
                                        Type listType = new TypeToken<LinkedList<Comment>>() {
                                        }.getType();
                                        LinkedList<Comment> list = gson.fromJson(result
                                                .getJSONArray("data").toString(), listType);
                                        if (list.size() > 0) {
                                            for (Comment comment : list) {
                                                data.add(comment);
                                            }
                                        }
                                        // Both overlays are hidden after a successful page so the
                                        // list is the visible view.
                                        noDataDismiss();
                                        systemErrorDismiss();

                                    } else {

                                        // Reached only for an empty first page. noDataInflate has
                                        // set nodataview by now, so the lookups below cannot see a
                                        // null parent.
                                        noDataInflate();
                                        systemErrorDismiss();
                                        ImageView nodata_img = (ImageView) nodataview.findViewById(R.id.nodata_img);
                                        nodata_img.setImageResource(R.drawable.icon_emptyorder);
                                        TextView nodata_desc = (TextView) nodataview.findViewById(R.id.nodata_desc);
                                        // Uses the server's "message" text when that lookup is
                                        // non-empty, otherwise the built-in empty-comments text.
                                        if (!StringUtils.isEmpty( StringUtils.josnExist(result, "message"))) {
                                            nodata_desc.setText( StringUtils.josnExist(result, "message"));
                                        } else {
                                            nodata_desc.setText("暂无评论哦！");
                                        }
                                        // Both the empty-state image and the "see" link open
                                        // MainActivity.
                                        nodata_img.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(MyCommentListActivity.this,
                                                        MainActivity.class));
                                            }
                                        });
                                        TextView nodata_see = (TextView) nodataview.findViewById(R.id.nodata_see);
                                        nodata_see.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(MyCommentListActivity.this,
                                                        MainActivity.class));
                                            }
                                        });

                                    }

                                    // Runs after either branch, so the adapter also refreshes
                                    // after the list is reset or left unchanged.
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the list is replaced by the error view; its retry
                                // link calls initData, which clears the data, resets the offset
                                // and requests the first page again.
                                mycomment_listview.onRefreshComplete();
                                systemErrorInflate();
                                TextView login_tv = (TextView) systemerrorview
                                        .findViewById(R.id.codeerror_login);
                                login_tv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        initData();
                                    }
                                });
                            }
                        });
    }


    @Override
    protected void onCancelHttpRequest() {
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:

                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing and notifying before the request empties the list at once, and the offset
        // returns to "0" so the reply becomes the first page.
        data.clear();
        adapter.notifyDataSetChanged();
        index = "0";
        getMyCommentList(true, index);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // index only ever holds "0" or String.valueOf of an int, so parseInt succeeds; e.g. "10"
        // becomes "20".
        index = String.valueOf(Integer.parseInt(index) + 10);
        getMyCommentList(false, index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // One is subtracted before indexing, so position 1 maps to data[0].
        intent.putExtra("goodsid", String.valueOf(data.get(position - 1).goodsid));
        startActivity(intent);
    }
}
