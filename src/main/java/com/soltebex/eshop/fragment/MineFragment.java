/*
 * Fills the member's profile page from one POST request: avatar, name, points, favourite and
 * comment counts, plus badges for orders awaiting payment and awaiting receipt. setContentView
 * finds the views and wires the clicks, runs initData, and then registers a receiver, so a login
 * broadcast reloads the page; onDestroy unregisters that receiver. initData checks connectivity
 * first. When offline, it hides the content behind a no-network view inflated from a stub, which
 * has a retry button. Each click target opens its screen when the in-memory user has a non-null
 * token, and opens the login screen otherwise.
 */
package com.soltebex.eshop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.LoginActivity;
import com.soltebex.eshop.activity.MyOrderActivity;
import com.soltebex.eshop.activity.PersonInfoActivity;
import com.soltebex.eshop.activity.SettingActivity;
import com.soltebex.eshop.activity.list.AddressListActivity;
import com.soltebex.eshop.activity.list.FavouriteListActivity;
import com.soltebex.eshop.activity.list.MyCommentListActivity;
import com.soltebex.eshop.activity.list.MyGroupListActivity;
import com.soltebex.eshop.activity.list.ReturnGoodsListActivity;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.NetworkUtils;
import com.soltebex.eshop.utils.PreferencesUtils;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.BadgeView;
import com.soltebex.eshop.view.RoundImageView;
import com.soltebex.interfaces.HttpRequestCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = MineFragment.class.getSimpleName();
	private ImageView rightBtn;
	private LinearLayout mine_ll, my_collection_ll,
			my_comment_ll;
	private View rootView;
	private RoundImageView userhead;
	private TextView user_name, user_integral, my_collection, my_comment,
			payments_behalf, payments_receive, payments_return, group_purchase,
			settings,addressTextView;
	private RelativeLayout allorder;
	private ViewStub nonetwork_stub;
	private View nonetworkview;
	/**
	 * Attached in initView to the awaiting-payment and awaiting-receipt text views; initData sets
	 * their text and visibility from the counts it receives.
	 */
	BadgeView behalfbadge = null; // 待支付
	BadgeView receivebadge = null; // 待收货

	/**
	 * Reloads only for the login action, and only when a token is found either on the in-memory
	 * user or in saved preferences; any other broadcast is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.soltebex.eshop.loginreceiver")) {
				if (!TextUtils.isEmpty(MyApplication.getInstance().getCurrentUser().token)
						|| !TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "token"))) {
					initData();
				}
			}
		}
	};

	// 加载暂无网络
	private void noNetWorkInflate() {
		// The content container is hidden while the offline view shows; the stub is inflated only
		// on the first call and the cached view is reused after that.
		mine_ll.setVisibility(View.GONE);
		if (nonetworkview != null) {
			nonetworkview.setVisibility(View.VISIBLE);
		} else {
			nonetworkview = nonetwork_stub.inflate();
		}
	}

	// 隐藏暂无网络
	private void noNetWorkDismiss() {
		mine_ll.setVisibility(View.VISIBLE);
		if (nonetworkview != null) {
			nonetworkview.setVisibility(View.GONE);
		}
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
		rootView = LayoutInflater.from(ctx)
				.inflate(R.layout.fragment_mine, null, false);

		initView();
		initData();

		// Registered after the first load; the receiver stays active until onDestroy unregisters
		// it through the same getActivity() call.
		registerReceiver();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.soltebex.eshop.loginreceiver");

		getActivity().registerReceiver(receiver, filter);

	}

	/**
	 * 无网络时显示暂无网络，否则加载个人中心信息
	 */
	private void initData() {
		
		// Offline path: the retry button calls initData again, which checks the network again
		// before any request is made.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			noNetWorkInflate();
			((ImageView) nonetworkview.findViewById(R.id.nodata_img)).setImageResource(R.drawable.img_wifi);
			((TextView) nonetworkview.findViewById(R.id.nodata_desc)).setText("请检查当前网络");
			// Clicking the retry button runs initData again.
			TextView nodata_see = (TextView) nonetworkview.findViewById(R.id.nodata_see);
			nodata_see.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initData();
						}
					});
		} else {
				// The online path first hides the offline view, in case an earlier attempt showed
				// it.
				noNetWorkDismiss();
				Map<String, String> map = new HashMap<String, String>();
				// The token comes from the in-memory user, falling back to saved preferences when
				// that is empty; memid always comes from the in-memory user.
				if (!TextUtils.isEmpty(MyApplication.getInstance().getCurrentUser().token)) {
					map.put("token", MyApplication.getInstance().getCurrentUser().token);
				} else {
					map.put("token",PreferencesUtils.getString(getActivity(), "token"));
				}
				map.put("memid", MyApplication.getInstance().getCurrentUser().id);
				HttpRequest.getInstance().get(getActivity(),
						"http://203.0.113.10/lbt-eshop-web/api/myInfo/getMyInfo", map, true, TAG,
						Request.Method.POST, true,
						new HttpRequestCallback<JSONObject>() {

							@Override
							public void onResult(JSONObject result) {
								JSONObject obj;

								try {
									// Every field below is read from the "data" object; if it is
									// missing, an exception goes to the catch and the views stay
									// unchanged.
									obj = result.getJSONObject("data");
									Log.i("zhrl",
											StringUtils.josnExist(obj,
													"memberImage"));
									// The head drawable is shown while the image loads, when the
									// URI is empty and when loading fails; the result is cached
									// both in memory and on disk.
									DisplayImageOptions options = new DisplayImageOptions.Builder()
											.delayBeforeLoading(0)
											.showImageOnLoading(
													R.drawable.head)
											.showImageForEmptyUri(
													R.drawable.head)
											.showImageOnFail(R.drawable.head)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.considerExifParams(true)
											.imageScaleType(
													ImageScaleType.IN_SAMPLE_POWER_OF_2)
											.bitmapConfig(Bitmap.Config.ARGB_8888)
											.displayer(
													new SimpleBitmapDisplayer())
											.build();
									// The avatar URL is the upload path with the "memberImage"
									// value appended, e.g. "a.png" is added right after "upload/".
									ImageLoader
											.getInstance()
											.displayImage(
													"http://203.0.113.10/lbt-eshop-web/upload/"
															+ StringUtils
																	.josnExist(
																			obj,
																			"memberImage"),
													userhead, options);

									user_name.setText(StringUtils.josnExist(
											obj, "memName"));
									// The points value is shown after the fixed label "当前积分：".
									user_integral.setText("当前积分："
											+ StringUtils.josnExist(obj,
													"myscore"));

									my_collection.setText(StringUtils
											.josnExist(obj, "collectNum"));
									my_comment.setText(StringUtils.josnExist(
											obj, "judgeNum"));

									// The badges show the raw count strings exactly as the server
									// sends them.
									behalfbadge
											.setText(StringUtils.josnExist(obj,
													"dfkNum"));
									receivebadge
											.setText(StringUtils.josnExist(obj,
													"dshNum"));
									
									Log.i("zhlr",
											"dfkNum:"
													+ StringUtils.josnExist(
															obj, "dfkNum"));
									Log.i("zhlr",
											"dskNum"
													+ StringUtils.josnExist(
															obj, "dshNum"));

									// A count of exactly "0" toggles the badge only while it is
									// shown; any other value, for example "3", calls show() so the
									// badge displays 3.
									if (StringUtils
											.isEqual(StringUtils.josnExist(obj,
													"dfkNum"), "0")) {
										if (behalfbadge.isShown()) {
											behalfbadge.toggle();
										}
									} else {
										behalfbadge.show();
									}

									// Same rule for the awaiting-receipt count.
									if (StringUtils
											.isEqual(StringUtils.josnExist(obj,
													"dshNum"), "0")) {
										if (receivebadge.isShown()) {
											receivebadge.toggle();
										}
									} else {
										receivebadge.show();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Request errors are ignored, so the page keeps its previous values.
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});
		}
			

		
	}

	private void initView() {
		nonetwork_stub = (ViewStub) rootView
				.findViewById(R.id.no_network_layout);

		mine_ll = (LinearLayout) rootView.findViewById(R.id.mine_ll);
		my_collection_ll = (LinearLayout) rootView
				.findViewById(R.id.my_collection_ll);
		my_comment_ll = (LinearLayout) rootView
				.findViewById(R.id.my_comment_ll);
		userhead = (RoundImageView) rootView.findViewById(R.id.user_head);
		user_name = (TextView) rootView.findViewById(R.id.user_name);
		user_integral = (TextView) rootView.findViewById(R.id.user_integral);
		my_collection = (TextView) rootView.findViewById(R.id.my_collection);
		my_comment = (TextView) rootView.findViewById(R.id.my_comment);
		allorder = (RelativeLayout) rootView.findViewById(R.id.allorder);
		payments_behalf = (TextView) rootView
				.findViewById(R.id.payments_behalf);
		payments_receive = (TextView) rootView
				.findViewById(R.id.payments_receive);
		payments_return = (TextView) rootView.findViewById(R.id.payments_return);
		group_purchase = (TextView) rootView.findViewById(R.id.group_purchase);
		settings = (TextView) rootView.findViewById(R.id.settings);
		rightBtn = (ImageView) rootView.findViewById(R.id.right_btn);
		addressTextView=(TextView)rootView.findViewById(R.id.address_tv);

		// All eleven click targets are handled by onClick below.
		userhead.setOnClickListener(this);
		addressTextView.setOnClickListener(this);
		allorder.setOnClickListener(this);
		payments_behalf.setOnClickListener(this);
		payments_receive.setOnClickListener(this);
		payments_return.setOnClickListener(this);
		group_purchase.setOnClickListener(this);
		settings.setOnClickListener(this);
		my_collection_ll.setOnClickListener(this);
		my_comment_ll.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		// Each badge is built on its target text view, placed at the top right with zero margin.
		behalfbadge = new BadgeView(getActivity(), payments_behalf);
		behalfbadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		behalfbadge.setBadgeMargin(0);

		receivebadge = new BadgeView(getActivity(), payments_receive);
		receivebadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		receivebadge.setBadgeMargin(0);
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Every case checks only that the in-memory token is non-null before opening its screen;
		// otherwise it opens the login screen instead.
		switch (v.getId()) {
		case R.id.address_tv:
		
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					startActivity(new Intent(getActivity(), AddressListActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
		
			break;
		// This case has no break, so a tap on the avatar falls through and opens the same screen
		// as the right button.
		case R.id.user_head:
			
		case R.id.right_btn:
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					startActivity(new Intent(getActivity(),
							PersonInfoActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;

		case R.id.my_collection_ll: // 我的收藏
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					startActivity(new Intent(getActivity(),
							FavouriteListActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;
		case R.id.my_comment_ll: // 我的评论
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					startActivity(new Intent(getActivity(),
							MyCommentListActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;
		// These three cases open the same order screen and pass "tabposition" as 0 for all orders,
		// 1 for awaiting payment and 2 for awaiting receipt.
		case R.id.allorder: // 全部订单
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					intent = new Intent(getActivity(), MyOrderActivity.class);
					intent.putExtra("tabposition", 0);
					startActivity(intent);
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;
		case R.id.payments_behalf: // 待支付
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					intent = new Intent(getActivity(), MyOrderActivity.class);
					intent.putExtra("tabposition", 1);
					startActivity(intent);
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;
		case R.id.payments_receive: // 待收货
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					intent = new Intent(getActivity(), MyOrderActivity.class);
					intent.putExtra("tabposition", 2);
					startActivity(intent);
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;
		case R.id.payments_return: // 退货
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					startActivity(new Intent(getActivity(), ReturnGoodsListActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;
		case R.id.group_purchase: // 我的拼团
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					startActivity(new Intent(getActivity(),
							MyGroupListActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;
		case R.id.settings: // 设置
				if(MyApplication.getInstance().getCurrentUser().token!=null){
					startActivity(new Intent(getActivity(), SettingActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in setContentView, so the receiver is never left
		// registered after the fragment is destroyed.
		getActivity().unregisterReceiver(receiver);
	}

}
