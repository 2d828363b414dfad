/*
 * Lists the current user's group-buy entries in a pull-to-refresh list. getRushList posts the
 * cellphone, page number and token, then parses the reply's "data" array with Gson into
 * GroupBuyBean items. These are appended to the list shared with GroupBuyListViewAdapter, or an
 * empty first page brings up a no-data view inflated from a ViewStub. A pull-down clears the list
 * and reloads page "0"; a pull-up moves the page number up by 1 and appends. The adapter's
 * right-hand button opens GroupBuyOrderConfirmActivity for that row, and onDestroy clears anything
 * still queued on the adapter's handler.
 */
package com.soltebex.eshop.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.GroupBuyOrderConfirmActivity;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.GroupBuyListViewAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.GroupBuyBean;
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
 * @功能简述: 我的拼购列表
 * @项目名称: eshop
 * @包名：com.soltebex.eshop.activity.list
 * @类名称： MyGroupBuyListActivity
 **********************************************/
public class MyGroupBuyListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView mlistview;
    private GroupBuyListViewAdapter mAdapter;
    /**
     * Backing list for mAdapter; pull-down clears it and each successful reply appends to it.
     */
    private List<GroupBuyBean> data = new ArrayList<GroupBuyBean>();

    /**
     * Stubs are inflated at most once; the inflated views are cached in the fields below.
     */
    private ViewStub nodata_stub, systemerror_stub;
    private View nodataview, systemerrorview;

    /**
     * Tag used to cancel this screen's pending requests in onCancelHttpRequest.
     */
    private static final String TAG = MyGroupBuyListActivity.class.getSimpleName();

    /**
     * Page number as text; pull-up adds 1, so it goes "0", "1", "2".
     */
    private String index = "0"; // the page


    /**
     * @functions: to inflate system error view.
     * @Params:
     * @Return: void;
     */
    private void systemErrorInflate() {

        // Hides the list, then inflates the error stub on first use or reshows the cached view,
        // since a ViewStub cannot be inflated twice.
        mlistview.setVisibility(View.GONE);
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

        // Restores the list; a null systemerrorview means the error stub was never inflated.
        mlistview.setVisibility(View.VISIBLE);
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

        // Same lazy pattern for the no-data stub.
        mlistview.setVisibility(View.GONE);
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

        // Shows the list again and hides the no-data view if it exists.
        mlistview.setVisibility(View.VISIBLE);
        if (null != nodataview) {
            nodataview.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setTitle() {

        // White header with a title string and the second back view, which uses back_selector and
        // closes the screen; the first back view is hidden.
        setHeadViewVisiable(true);
        setHeadViewBackGround(R.color.white);
        setTitleText(R.string.groupbuy_title);
        setBackViewVisiable(false);
        setBackViewTwoVisiable(true);
        setBackViewTwoIcon(R.drawable.back_selector);
        setBackViewTwoOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right header button is shown with the rush_btn text.
        setRightButtonVisiable(true);
        setRightTextView(getString(R.string.rush_btn));
        setRightButtonOnClickListener(0, -1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_rush_list);
        initView();
        // Page "0" has already been set by the field initializer at this point.
        getRushList(true, index); // ---> get data from server for the first time...
    }

    private void initView() {

        systemerror_stub = (ViewStub) findViewById(R.id.system_error_layout);
        nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
        mlistview = (PullToRefreshListView) findViewById(R.id.rush_listview);
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(this);
        mlistview.setShowIndicator(false);
        // Built once here with the application context, so pull-to-refresh reuses this adapter and
        // only the data list changes.
        mAdapter = new GroupBuyListViewAdapter(getApplicationContext(), data,
                R.layout.adapter_rush_item);
        mlistview.setAdapter(mAdapter);

        // id, goodsid, skuid and goodscount are turned into strings with String.valueOf; status
        // and shopid are passed as they are, and robid as an empty string.
        mAdapter.setOnRightClickListener(new GroupBuyListViewAdapter.OnRightClickListener() {

            @Override
            public void onRightClickListener(GroupBuyBean itemData, int pos) {

                Intent orderintent = new Intent(MyGroupBuyListActivity.this,
                        GroupBuyOrderConfirmActivity.class);
                orderintent.putExtra("goodsstatus", itemData.status);
                orderintent.putExtra("robid", "");
                orderintent.putExtra("groupid", String.valueOf(itemData.id));
                orderintent.putExtra("goodsid", String.valueOf(itemData.goodsid));
                orderintent.putExtra("shopid", itemData.shopid);
                orderintent.putExtra("skuid", String.valueOf(itemData.skuid));
                orderintent.putExtra("buycount", String.valueOf(itemData.goodscount));
                startActivity(orderintent);
            }
        });

    }

    @Override
    protected void onCancelHttpRequest() {

        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    protected void onDestroy() {
        // Passing null as the token to removeCallbacksAndMessages drops every queued callback and
        // message on that Handler.
        super.onDestroy();
        // The rows' countdowns would otherwise go on ticking after the screen is closed.
        mAdapter.getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // Empties the list at once, then reloads from page "0" with isShow true.
        data.clear();
        mAdapter.notifyDataSetChanged();
        index = "0";
        getRushList(true, index);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        // Steps one page at a time, e.g. "1" becomes "2"; parseInt succeeds because index only
        // ever holds digits.
        index = String.valueOf(Integer.parseInt(index) + 1);
        getRushList(false, index);

    }

    /**
     * @functions: to get rush data from server...
     * @Params:
     * @Return: void;
     */
    private void getRushList(boolean isShow, String index) {

        // The user is identified here by cellphone and token.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cellphone", MyApplication.getInstance().getCurrentUser().cellphone);
        map.put("pageNo", index);
        map.put("token", MyApplication.getInstance().getCurrentUser().token);

        // Sent as a POST tagged with TAG, so onCancelHttpRequest can cancel it.
        HttpRequest
                .getInstance()
                .get(this, "http://203.0.113.75/lbt-eshop-web/api/group/getMyGroupBuyList", map, isShow,
                        TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {

                            @Override
                            public void onResult(JSONObject result) {

                                // Stopped before parsing, so the indicator ends even if the code
                                // below throws.
                                mlistview.onRefreshComplete();
                                Gson gson = new Gson();
                                try {

                                    // getString renders a JSON null as the text "null", which the
                                    // second test catches. && binds tighter than ||, so once rows
                                    // are loaded an empty later page still takes this branch and
                                    // appends nothing. Example: 5 rows are shown and page "1"
                                    // returns "[]"; the 5 rows stay and no empty view appears.
                                    if (!StringUtils.isEqual(result.getString("data"), "[]") &&
                                            !StringUtils.isEqual(result.getString("data"), "null") ||
                                            data.size() != 0) {

                                        // A TypeToken keeps the element type, so Gson builds
                                        // GroupBuyBean objects rather than generic maps.
                                        Type listType = new TypeToken<LinkedList<GroupBuyBean>>() {
                                        }.getType();
                                        LinkedList<GroupBuyBean> list = gson.fromJson(result
                                                .getJSONArray("data").toString(), listType);
                                        if (list.size() > 0) {
                                            for (GroupBuyBean order : list) {
                                                data.add(order);
                                            }
                                        }

                                    } else {

                                        // Reached only for an empty first page; noDataInflate
                                        // guarantees nodataview is set before the lookups below.
                                        noDataInflate();
                                        systemErrorDismiss();
                                        ImageView nodata_img = (ImageView) nodataview
                                                .findViewById(R.id.nodata_img);
                                        nodata_img.setImageResource(R.drawable.icon_emptyorder);
                                        // Both the empty-state image and the "see" link open
                                        // MainActivity.
                                        nodata_img.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(
                                                        MyGroupBuyListActivity.this,
                                                        MainActivity.class));
                                            }
                                        });
                                        TextView nodata_desc = (TextView) nodataview
                                                .findViewById(R.id.nodata_desc);
                                        // The description is taken straight from the "message"
                                        // lookup, with no fallback text.
                                        nodata_desc.setText( StringUtils.josnExist(result, "message"));

                                        TextView nodata_see = (TextView) nodataview
                                                .findViewById(R.id.nodata_see);
                                        nodata_see.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(
                                                        MyGroupBuyListActivity.this,
                                                        MainActivity.class));
                                            }
                                        });
                                    }

                                    // Notified after either branch so the adapter reflects the
                                    // current contents of data.
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                // On failure only the refresh indicator is stopped; the list and
                                // the overlays keep their current state.
                                mlistview.onRefreshComplete();

                            }
                        });

    }


}
