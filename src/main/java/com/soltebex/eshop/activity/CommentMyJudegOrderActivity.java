/*
 * Lets the user give a star score to each item of an order received through the launching Intent,
 * then sends all the scores to the server. onCreate reads the Order from the "data" extra and
 * creates an int array with one slot per item. The adapter's rating callback writes each row's
 * stars into that array by position. The judge button refuses to submit while any slot is still 0;
 * otherwise submitComment builds one JSON body pairing each score with the item's goodsid and
 * skuid. On a result it shows the server's message and closes the screen.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.adapter.CommentAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Goods;
import com.soltebex.eshop.entity.Order;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentMyJudegOrderActivity extends BaseActivity {
    private static final String TAG = CommentMyJudegOrderActivity.class.getSimpleName();
    private ListView mListView;
    private TextView mJudgeTextView;
    
    private CommentAdapter mAdapter;
    private List<Goods> mList=new ArrayList<Goods>();
    /**
     * One score per order item, indexed exactly like order.items; 0 means the row has not been
     * rated yet and blocks submission.
     */
    private int[] mRating;
    private Order order;
    @Override
    protected void setTitle() {
        setHeadViewVisiable(true);
        setHeadViewBackGround(R.color.white);
        setTitleText("评价商品");
        setBackViewVisiable(false);
        setBackViewTwoVisiable(true);
        setBackViewTwoIcon(R.drawable.back_selector);
        setBackViewTwoOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_commentmyjudgeorder);
        // The launching Intent must carry an Order under "data", because the next line reads its
        // items directly.
        order = (Order) getIntent().getSerializableExtra("data");
        // mList is the same list object as order.items, so adapter positions, mRating indexes and
        // order.items indexes all refer to the same item.
        mList=order.items;
        mRating=new int[order.items.size()];
        //初始化view
        mListView=(ListView) findViewById(R.id.comment_listview);
        
        mAdapter=new CommentAdapter(getApplicationContext(), mList, R.layout.adapter_comment_item,order.ordertime,order.gift);
        mAdapter.setOnRatingChangeListener(new CommentAdapter.OnRatingChangeListener() {
            
            @Override
            public void onRatingChange(Goods goods ,int pos, float rating) {
                // The float rating is truncated to an int, e.g. 3.5 is stored as 3; anything below
                // 1 is stored as 0 and still counts as unrated.
                mRating[pos]=(int) rating;
            }
        });
        mAdapter.setOnImgClickListener(new CommentAdapter.OnImgClickListener() {
            
            @Override
            public void onImgClick(int pos) {
                Intent intent=new Intent(CommentMyJudegOrderActivity.this, ProductDetailActivity.class);
                intent.putExtra("goodsid", mList.get(pos).goodsid);
                startActivity(intent);
            }
        });
        mListView.setAdapter(mAdapter);
        
        mJudgeTextView=(TextView) findViewById(R.id.judge);
        mJudgeTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The first zero score stops submission with a toast; for an order with no items
                // the loop finds nothing and submission goes ahead.
                for (int i = 0; i < mRating.length; i++) {
                    if(mRating[i]==0){
                        showToast(CommentMyJudegOrderActivity.this, "请先评价");
                        return;
                    }
                }
                submitComment();
            }
        });
    }
    
    /**
     * Body shape is {"orderId": ..., "orderlist": [{"score": 4, "goodsid": ..., "skuid": ...},
     * ...]}, one list entry per order item in the same order as mRating.
     */
    protected void submitComment() {
        JSONObject obj = new JSONObject();
		try {
		    JSONArray array=new JSONArray();
		    for (int i = 0; i < order.items.size(); i++) {
		        JSONObject listObject=new JSONObject();
		        listObject.put("score", mRating[i]);
		        listObject.put("goodsid", order.items.get(i).goodsid);
		        listObject.put("skuid", order.items.get(i).skuid);
		        array.put(listObject);
            }
		    obj = new JSONObject();
		    obj.put("orderId", order.orderid);
		    obj.put("orderlist", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
		// The current user's token is appended to the query string, and TAG marks the request so
		// onCancelHttpRequest can drop it.
		HttpRequest.getInstance().JSONObjectput(this,
				"http://203.0.113.75/lbt-eshop-web/api/myInfo/saveGoodsJudgeInfo?token=" + MyApplication.getInstance().getCurrentUser().token, obj, true, TAG, true,
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
						    // The message field of the reply is shown and the screen is closed;
						    // the error callback does nothing, so on failure the screen stays open
						    // with the scores kept.
						    showToast(CommentMyJudegOrderActivity.this, StringUtils.josnExist(result,"message"));
						    finish();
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
        // Cancels every pending HttpRequest tagged with this screen's TAG.
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

}
