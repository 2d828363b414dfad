/*
 * Lists the current user's saved goods in a pull-to-refresh list, fetched in batches using the
 * user's token and a start offset. Responses are appended to the shared data list, and the screen
 * switches between that list, a no-data view and an error view. Pull-down, retry and the adapter's
 * cancel callback all restart from offset 0, while pull-up moves the offset on by 10. Cancelling
 * an item posts a delete for its collectId and, on success, reloads the first batch; tapping a row
 * opens ProductDetailActivity for that row's goodsId.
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
import com.soltebex.eshop.adapter.FavouriteListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Favourite;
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

import org.json.JSONObject;

/**
 * Handles row taps and both pull directions of favourite_listview.
 */
public class FavouriteListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
    private static final String TAG = FavouriteListActivity.class.getSimpleName();
    private PullToRefreshListView favourite_listview;
    private List<Favourite> data = new ArrayList<>();
    private FavouriteListAdapter adapter;
    private ViewStub systemerror_stub;
    private ViewStub nodata_stub;
    private View systemerrorview;
    private View nodataview;
    /**
     * Offset sent as "pageId", a decimal string that starts at "0" and grows by 10 on each
     * pull-up.
     */
    private String index = "0";

    /**
     * A ViewStub cannot be inflated twice, so the inflated view is kept and afterwards only made
     * visible; the list is hidden in both cases.
     */
    private void systemErrorInflate() {
        favourite_listview.setVisibility(View.GONE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.VISIBLE);
        } else {
            systemerrorview = systemerror_stub.inflate();
        }
    }

    private void systemErrorDismiss() {
        favourite_listview.setVisibility(View.VISIBLE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.GONE);
        }
    }

    /**
     * nodataview is set by the end of this call, which the success callback relies on when it
     * looks up the empty-state children.
     */
    private void noDataInflate() {
        favourite_listview.setVisibility(View.GONE);
        if (nodataview != null) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            nodataview = nodata_stub.inflate();
        }
    }

    private void noDataDismiss() {
        favourite_listview.setVisibility(View.VISIBLE);
        if (nodataview != null) {
            nodataview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setTitle() {
        setHeadViewVisiable(true);
        setHeadViewBackGround(R.color.white);
        setTitleText("我的收藏");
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
        super.onCreate(savedInstanceState, R.layout.activity_listview_favourite);
        MyApplication.getInstance().add(this);
        initView();
        initData();
    }

    /**
     * Resets data and the offset, builds a new adapter over data, starts the first fetch and
     * registers the cancel handler; the error view's retry button also calls this.
     */
    private void initData() {
        data.clear();
        index = "0";
        adapter = new FavouriteListAdapter(this, data, R.layout.activity_listview_favourite_item);
        favourite_listview.setAdapter(adapter);
        getFavouriteList(true, index);
        adapter.setCanClickListener(new FavouriteListAdapter.cancelFavouriteClickListener() {
            @Override
            public void oncancelClick(Favourite itemData, int pos) {
                // The list is emptied before the delete is sent, so the reload in delMyGoods'
                // success callback fills a blank list instead of appending onto the old rows.
                data.clear();
                adapter.notifyDataSetChanged();
                delMyGoods(itemData);
            }
        });
    }

    private void initView() {
        systemerror_stub = (ViewStub) findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
        favourite_listview = (PullToRefreshListView) findViewById(R.id.favourite_listview);
        favourite_listview.setMode(PullToRefreshBase.Mode.BOTH);
        favourite_listview.setOnRefreshListener(this);
        favourite_listview.setShowIndicator(false);
        favourite_listview.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * Posts the item's collectId and the user token; on success it shows the server message and
     * reloads from offset 0 with isShow false.
     */
    private void delMyGoods(Favourite itemData) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("collectId", itemData.collectId);
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        HttpRequest.getInstance().jsonobjectpost(this, "http://203.0.113.10/lbt-eshop-web/api/myGoods/delMyGoods", map, true, TAG, true, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                showToast(StringUtils.josnExist(result, "message"));
                index = "0";
                getFavouriteList(false, index);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void getFavouriteList(boolean isShow, String index) {
        Map<String, String> map = new HashMap<String, String>();
        // getCurrentUser() must return a user here, since its token is read for every request.
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        map.put("pageId", index);
        HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/myGoods/getMyGoods", map, isShow, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                favourite_listview.onRefreshComplete();
                Gson gson = new Gson();
                try {
                    // The empty view is shown only when nothing has been loaded yet
                    if ((!StringUtils.isEqual(result.getString("data"), "[]") && !StringUtils.isEqual(result.getString("data"), "null")) || data.size() != 0) {
                        // Example: after a cancel empties data, a response of "[]" goes to the
                        // else branch and shows the empty view; after a pull-up with rows loaded,
                        // "[]" stays in this branch and adds nothing.
                        Type listType = new TypeToken<LinkedList<Favourite>>() {
                        }.getType();
                        // Parsing needs data to be a JSON array; any other value throws, and the
                        // catch only logs it.
                        LinkedList<Favourite> list = gson.fromJson(result.getJSONArray("data").toString(), listType);
                        if (list.size() > 0) {
                            Iterator<Favourite> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                Favourite favourite = iterator.next();
                                data.add(favourite);
                            }
                        }
                        noDataDismiss();
                        systemErrorDismiss();
                    } else {
                        noDataInflate();
                        systemErrorDismiss();
                        ImageView nodata_img = (ImageView) nodataview.findViewById(R.id.nodata_img);
                        nodata_img.setImageResource(R.drawable.icon_emptyorder);
                        TextView nodata_desc = (TextView) nodataview.findViewById(R.id.nodata_desc);
                        // The empty-state text is the server's message; here only nodata_see gets
                        // a click handler, which opens MainActivity.
                        nodata_desc.setText(StringUtils.josnExist(result, "message"));
                        TextView nodata_see = (TextView) nodataview.findViewById(R.id.nodata_see);
                        nodata_see.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(FavouriteListActivity.this, MainActivity.class));
                            }
                        });
                    }
                    // Runs after either branch, so the list redraws even when data was cleared
                    // before the request.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the indicator, hides the list behind the error view and makes
                // codeerror_login re-run initData from offset 0.
                favourite_listview.onRefreshComplete();
                systemErrorInflate();
                TextView login_tv = (TextView)systemerrorview.findViewById(R.id.codeerror_login);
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
        // Cancels all pending requests tagged with TAG, which both the list and delete requests
        // use.
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        data.clear();
        adapter.notifyDataSetChanged();
        index = "0";
        getFavouriteList(true, index);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Keeps data and fetches the next offset: "0" becomes "10", so the new batch is appended.
        index = String.valueOf((Integer.parseInt(index) + 10));
        getFavouriteList(false, index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // position - 1 turns the list position into a data index, so position 1 reads data[0]. The
        // goodsId is passed under "goodsid", the same key CommentListActivity reads for its goods
        // id.
        intent.putExtra("goodsid", data.get(position - 1).goodsId);
        startActivity(intent);
    }
}
