/*
 * Shows the reviews of one goods item in a pull-to-refresh list with four filter tabs; the goods
 * id comes from the launching intent's "goodsid" extra. Each fetch posts the current filter type,
 * the goods id and a start offset. The callback appends the parsed comments to the shared data
 * list, updates the four tab counts, and switches between the list, a no-data view and an error
 * view. Pulling down, retrying after an error and switching tabs all clear the list and restart at
 * offset 0. Pulling up keeps the list and moves the offset forward by 10, and because offset and
 * type live in fields, each request uses the tab that is current at that moment.
 */
package com.soltebex.eshop.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.CommentListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Comment;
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
 * One object is the listener for row taps, both pull directions and the four tab layouts, so all
 * loading paths meet in getCommentList.
 */
public class CommentListActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2,View.OnClickListener {
    private static final String TAG = CommentListActivity.class.getSimpleName();
    private PullToRefreshListView comment_listview;
    /**
     * Only ever cleared or appended to here and never reassigned, so the same list object handed
     * to the adapter in initData stays the one being filled.
     */
    private List<Comment> data = new ArrayList<>();
    private CommentListAdapter adapter;
    private ViewStub systemerror_stub;
    private ViewStub nodata_stub;
    private View systemerrorview;
    private View nodataview;
    /**
     * Start offset sent as "begin", kept as a decimal string: "0" on a fresh load, then "10", "20"
     * and so on as each pull-up adds 10.
     */
    private String index = "0";
    private TextView allcomment_value;
    private TextView goodcomment_value;
    private TextView middlecomment_value;
    private TextView badcomment_value;
    private TextView allcomment_key;
    private TextView goodcomment_key;
    private TextView middlecomment_key;
    private TextView badcomment_key;
    private LinearLayout allcomment_ll;
    private LinearLayout goodcomment_ll;
    private LinearLayout middlecomment_ll;
    private LinearLayout badcomment_ll;
    /**
     * Selected filter: 0 for allcomment_ll, 1 for goodcomment_ll, 2 for middlecomment_ll, 3 for
     * badcomment_ll; sent as the "type" parameter and used by changeTextColor.
     */
    private int type = 0;

    /**
     * A ViewStub can be inflated only once, so the first call inflates it and keeps the resulting
     * view, and later calls just make that view visible again; the list is hidden either way.
     */
    private void systemErrorInflate() {
        comment_listview.setVisibility(View.GONE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.VISIBLE);
        } else {
            systemerrorview = systemerror_stub.inflate();
        }
    }

    /**
     * Leaves the error view alone if it was never inflated, so it can be called on every
     * successful response.
     */
    private void systemErrorDismiss() {
        comment_listview.setVisibility(View.VISIBLE);
        if (systemerrorview != null) {
            systemerrorview.setVisibility(View.GONE);
        }
    }

    /**
     * Same inflate-once pattern; nodataview is non-null after this call, which the success
     * callback needs because it looks up the view's children right away.
     */
    private void noDataInflate() {
        comment_listview.setVisibility(View.GONE);
        if (nodataview != null) {
            nodataview.setVisibility(View.VISIBLE);
        } else {
            nodataview = nodata_stub.inflate();
        }
    }

    private void noDataDismiss() {
        comment_listview.setVisibility(View.VISIBLE);
        if (nodataview != null) {
            nodataview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setTitle() {
        setHeadViewVisiable(true);
        setHeadViewBackGround(R.color.white);
        setTitleText("评价");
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
        // The layout is handed to the base class first, so initView can find its views; initView
        // must also run before initData, which uses comment_listview.
        super.onCreate(savedInstanceState, R.layout.activity_listview_comment);
        MyApplication.getInstance().add(this);
        initView();
        initData();
    }

    /**
     * Resets the list and offset, builds a fresh adapter over data and starts the first fetch; the
     * error view's retry button calls this too, so a retry restarts at offset 0 with the current
     * type.
     */
    private void initData() {
        data.clear();
        index = "0";
        adapter = new CommentListAdapter(this, data, R.layout.activity_listview_comment_item);
        comment_listview.setAdapter(adapter);
        getCommentList(true, index);
    }

    private void initView() {
        allcomment_value = (TextView) findViewById(R.id.allcomment_value);
        goodcomment_value = (TextView) findViewById(R.id.goodcomment_value);
        middlecomment_value = (TextView) findViewById(R.id.middlecomment_value);
        badcomment_value = (TextView) findViewById(R.id.badcomment_value);
        allcomment_key = (TextView) findViewById(R.id.allcomment_key);
        goodcomment_key = (TextView) findViewById(R.id.goodcomment_key);
        middlecomment_key = (TextView) findViewById(R.id.middlecomment_key);
        badcomment_key = (TextView) findViewById(R.id.badcomment_key);
        allcomment_ll = (LinearLayout) findViewById(R.id.allcomment_ll);
        goodcomment_ll = (LinearLayout) findViewById(R.id.goodcomment_ll);
        middlecomment_ll = (LinearLayout) findViewById(R.id.middlecomment_ll);
        badcomment_ll = (LinearLayout) findViewById(R.id.badcomment_ll);
        systemerror_stub = (ViewStub) findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
        comment_listview = (PullToRefreshListView) findViewById(R.id.comment_listview);
        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
        // offset.
        comment_listview.setMode(PullToRefreshBase.Mode.BOTH);
        comment_listview.setOnRefreshListener(this);
        comment_listview.setShowIndicator(false);
        comment_listview.getRefreshableView().setOnItemClickListener(this);

        allcomment_ll.setOnClickListener(this);
        goodcomment_ll.setOnClickListener(this);
        middlecomment_ll.setOnClickListener(this);
        badcomment_ll.setOnClickListener(this);
    }

    /**
     * Requests one batch starting at the given offset for the current type and goods id, and
     * appends it to data. isShow is true for first loads, pull-down and tab switches, and false
     * for pull-up. Every request carries TAG, so onCancelHttpRequest can cancel them together.
     */
    private void getCommentList(boolean isShow, String index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("begin", index);
        map.put("goodsid", getIntent().getStringExtra("goodsid"));
        map.put("type", String.valueOf(type));
        HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/goods/getJudgeList", map, isShow, TAG, Method.POST, false, new HttpRequestCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // Stops the refresh indicator before any parsing, so it ends even if a JSON lookup
                // below throws.
                comment_listview.onRefreshComplete();
                Gson gson = new Gson();
                try {
                    // The empty view is shown only when nothing has been loaded yet
                    if ((!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("judgeList").toString(), "[]") && !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("judgeList").toString(), "null")) || data.size() != 0) {
                        // Example: with 10 comments already loaded, a pull-up that returns "[]"
                        // still takes this branch because data is not empty, so the list stays
                        // shown and nothing is added; only an empty result with nothing loaded
                        // reaches the else branch.
                        Type listType = new TypeToken<LinkedList<Comment>>() {
                        }.getType();
                        LinkedList<Comment> list = gson.fromJson(result.getJSONObject("data").getJSONArray("judgeList").toString(), listType);
                        if (list.size() > 0) {
                            Iterator<Comment> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                Comment comment = iterator.next();
                                data.add(comment);
                            }
                        }
                        // Hides both fallback views and shows the list again, undoing any earlier
                        // empty or error state.
                        noDataDismiss();
                        systemErrorDismiss();
                    } else {
                        // Must run before the lookups below, because nodataview stays null until
                        // the stub has been inflated.
                        noDataInflate();
                        systemErrorDismiss();
                        ImageView nodata_img = (ImageView) nodataview.findViewById(R.id.nodata_img);
                        nodata_img.setImageResource(R.drawable.icon_emptyorder);
                        TextView nodata_desc = (TextView) nodataview.findViewById(R.id.nodata_desc);
                        // The empty-state text is the server's message field.
                        nodata_desc.setText(StringUtils.josnExist(result, "message"));
                        // Both the image and the nodata_see label open MainActivity.
                        nodata_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(CommentListActivity.this, MainActivity.class));
                            }
                        });
                        TextView nodata_see = (TextView) nodataview.findViewById(R.id.nodata_see);
                        nodata_see.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(CommentListActivity.this, MainActivity.class));
                            }
                        });
                    }
                    // Runs after either branch, so the list redraws after an append and also after
                    // a tab switch that left data empty.
                    adapter.notifyDataSetChanged();
                    // The four tab counts are read from the data object on every response,
                    // whatever tab or offset was requested; if any JSON lookup above throws, these
                    // updates are skipped along with the rest.
                    allcomment_value.setText(String.valueOf(StringUtils.josnIntExist(result.getJSONObject("data"), "quanbu")));
                    goodcomment_value.setText(String.valueOf(StringUtils.josnIntExist(result.getJSONObject("data"), "haoping")));
                    middlecomment_value.setText(String.valueOf(StringUtils.josnIntExist(result.getJSONObject("data"), "zhongping")));
                    badcomment_value.setText(String.valueOf(StringUtils.josnIntExist(result.getJSONObject("data"), "chaping")));
                } catch (Exception e) {
                    // Parse failures are only logged; the refresh indicator was already stopped at
                    // the top of the callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the list is hidden behind the error view, and its
                // codeerror_login button restarts loading through initData.
                comment_listview.onRefreshComplete();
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
        // Cancels every pending request tagged with TAG, and every request this screen sends uses
        // that tag.
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onClick(View v) {
        // Each tab sets type before changeData, so both the new request and the highlight use the
        // chosen tab; other view ids are ignored.
        switch (v.getId()) {
            case R.id.allcomment_ll:
                type = 0;
                changeData();
                break;
            case R.id.goodcomment_ll:
                type = 1;
                changeData();
                break;
            case R.id.middlecomment_ll:
                type = 2;
                changeData();
                break;
            case R.id.badcomment_ll:
                type = 3;
                changeData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        data.clear();
        adapter.notifyDataSetChanged();
        index = "0";
        getCommentList(true, index);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advances the offset by 10 while keeping data, so the next batch is appended: "10"
        // becomes "20". The offset moves by 10 on every pull-up, whatever size the last batch was.
        index = String.valueOf((Integer.parseInt(index) + 10));
        getCommentList(false, index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Clears the list at once so the old tab's rows disappear before the response arrives, then
     * loads offset 0 of the new type and recolors the tabs.
     */
    private void changeData() {
        data.clear();
        adapter.notifyDataSetChanged();
        index = "0";
        getCommentList(true, "0");
        changeTextColor(type);
    }

    /**
     * Gives the selected tab's key and value cart_bt_color and the other three tabs
     * login_title_color; values outside 0 to 3 leave all colors unchanged.
     */
    private void changeTextColor(int mytype) {
        switch (mytype) {
            case 0:
                allcomment_key.setTextColor(getResources().getColor(R.color.cart_bt_color));
                allcomment_value.setTextColor(getResources().getColor(R.color.cart_bt_color));
                goodcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                goodcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                middlecomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                middlecomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                badcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                badcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                break;
            case 1:
                allcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                allcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                goodcomment_key.setTextColor(getResources().getColor(R.color.cart_bt_color));
                goodcomment_value.setTextColor(getResources().getColor(R.color.cart_bt_color));
                middlecomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                middlecomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                badcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                badcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                break;
            case 2:
                allcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                allcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                goodcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                goodcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                middlecomment_key.setTextColor(getResources().getColor(R.color.cart_bt_color));
                middlecomment_value.setTextColor(getResources().getColor(R.color.cart_bt_color));
                badcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                badcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                break;
            case 3:
                allcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                allcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                goodcomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                goodcomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                middlecomment_key.setTextColor(getResources().getColor(R.color.login_title_color));
                middlecomment_value.setTextColor(getResources().getColor(R.color.login_title_color));
                badcomment_key.setTextColor(getResources().getColor(R.color.cart_bt_color));
                badcomment_value.setTextColor(getResources().getColor(R.color.cart_bt_color));
                break;
            default:
                break;
        }
    }
}
