/*
 * Builds the shop home screen from a single POST to the index API: a banner pager, a hot-sale grid
 * with a horizontal gallery, a group-buy list with countdowns, a rush-buy grid and a special-topic
 * grid. setContentView binds the views, sets up the pager adapter, then calls initData. initData
 * resets every list and adapter before gethomeInfo fetches the data and fills them.
 * Pull-to-refresh and the no-network retry button run initData again. A background thread advances
 * the banner every three seconds through viewHandler; it shares the page index in what, posts
 * nothing while isContinue is false, and stops in onDestroyView.
 */
package com.soltebex.eshop.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.activity.ProductDetailActivity;
import com.soltebex.eshop.activity.RushBuyProductDetailActivity;
import com.soltebex.eshop.activity.SearchHistoryActivity;
import com.soltebex.eshop.activity.list.GroupBuyListActivity;
import com.soltebex.eshop.activity.list.RushBuyListActivity;
import com.soltebex.eshop.adapter.HomeGroupBuyResultAdapter;
import com.soltebex.eshop.adapter.HomeHotSaleGridViewAdapter;
import com.soltebex.eshop.adapter.HomeRushBuyGridViewAdapter;
import com.soltebex.eshop.adapter.HomeZhuanTiGridViewAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.cutdown.HomeGroupBuyCountDownTimerManager;
import com.soltebex.eshop.entity.GroupBuy;
import com.soltebex.eshop.entity.HomeBanner;
import com.soltebex.eshop.entity.HotSale;
import com.soltebex.eshop.entity.RushBuy;
import com.soltebex.eshop.entity.ZhuanTi;
import com.soltebex.eshop.pulltorefresh.PullToRefreshLayout;
import com.soltebex.eshop.pulltorefresh.view.PullableScrollView;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.NetworkUtils;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.FullyLinearLayoutManager;
import com.soltebex.eshop.view.MyGridView;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for pager changes, pager touches, header clicks, grid item clicks and
 * pull-to-refresh, so callbacks shared by several views switch on the source view's id.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	/**
	 * Used for logging and as the tag of the index request, which onCancelHttpRequest cancels by
	 * this same value.
	 */
	private static final String TAG = HomeFragment.class.getSimpleName();
	private ViewPager mvp;
	private PagerAdapter pa;
	private ImageView iv;
	private View rootView;
	private LinearLayout ll;
	/**
	 * Cleared while the user drags the banner or a refresh is pending; the banner thread posts
	 * page changes only while it is true.
	 */
	private boolean isContinue = true;
	/**
	 * Holds the running auto-advance thread, which keeps looping only while this field still
	 * refers to itself, so setting it to null ends the loop; volatile so that thread sees the
	 * change.
	 */
	private volatile Thread bannerThread;
	/**
	 * Banner page views in display order; the pager adapter reads its count and pages straight
	 * from this list, so the adapter must be notified after any change.
	 */
	final ArrayList<View> aViews = new ArrayList<>();
	/**
	 * Index of the next banner page, written by the banner thread in whatOption and by
	 * onPageSelected on the UI thread.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Indicator dots, one per banner view, rebuilt by getIndexPic; the auto-advance wraparound
	 * uses its length.
	 */
	private ImageView[] images;
	private MyGridView home_hotsale_gridview, home_rushbuy_gridview, home_zhuanti_gridview;
	private RelativeLayout home_rushbuy_rl;
	/**
	 * The adapters are built over these four lists, and initData clears them in place before
	 * making new adapters and refilling them from the response.
	 */
	private List<GroupBuy> groupBuyList = new ArrayList<>();
	private List<HotSale> hotSaleList = new ArrayList<>();
	private List<RushBuy> rushBuyList = new ArrayList<>();
	private List<ZhuanTi> zhuantiList = new ArrayList<>();
	private HomeHotSaleGridViewAdapter hotsaleadapter;
	private HomeRushBuyGridViewAdapter rushBuyAadpter;
	private HomeGroupBuyResultAdapter groupBuyAdapter;
	private HomeZhuanTiGridViewAdapter zhuantiAdapter;
	/**
	 * Kept so gethomeInfo can inflate gallery rows for hot items beyond the first two.
	 */
	private LayoutInflater layoutInflate;
	private RelativeLayout home_groupbuy_rl;
	private LinearLayout galleryLinearLayout;
	private RecyclerView home_groupbuy_recyclerview;
	private TextView home_zhuanti_tv;
	private ViewStub nonetwork_stub;
	private View nonetworkview;
	private PullableScrollView prodetail_scroll;
	private TextView home_fenlei;
	private PullToRefreshLayout refresh_view;
	private ImageView mSearchView;

	/* 没有网络 动态加载布局 */
	private void noNetWorkInflate() {
		prodetail_scroll.setVisibility(View.GONE);
		// A ViewStub can be inflated only once, so the first call inflates it and keeps the view,
		// and later calls only show that view again.
		if (nonetworkview != null) {
			nonetworkview.setVisibility(View.VISIBLE);
		} else {
			nonetworkview = nonetwork_stub.inflate();
		}
	}

	/* 有网络 */
	private void noNetWorkDismiss() {
		prodetail_scroll.setVisibility(View.VISIBLE);
		// Before the stub has ever been inflated there is nothing to hide, so only the scroll view
		// is shown.
		if (nonetworkview != null) {
			nonetworkview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTitle() {
		setHeadViewVisiable(false);
	}

	@Override
	protected View setContentView(Context context) {
		layoutInflate = LayoutInflater.from(context);
		rootView = LayoutInflater.from(context).inflate(R.layout.fragment_home, null, false);
		// Order matters: initView finds every view that initData uses, and initViews creates the
		// pager adapter that getIndexPic notifies once banners arrive.
		initView();
		initViews();
		initData(true);
		return rootView;
	}

	/**
	 * Resets the screen to empty and reloads it by clearing banner views, gallery rows and the
	 * four lists, building a fresh adapter for each list, then fetching. It runs on first build,
	 * from the retry button and after a pull-to-refresh; isShow goes straight to the HTTP call.
	 */
	private void initData(boolean isShow) {
		aViews.clear();
		galleryLinearLayout.removeAllViews();
		groupBuyList.clear();
		hotSaleList.clear();
		rushBuyList.clear();
		zhuantiList.clear();
		hotsaleadapter = new HomeHotSaleGridViewAdapter(getActivity(), hotSaleList, R.layout.fragment_gridview_hotsale_item);
		home_hotsale_gridview.setAdapter(hotsaleadapter);
		rushBuyAadpter = new HomeRushBuyGridViewAdapter(getActivity(), rushBuyList, R.layout.fragment_gridview_rushbuy_item);
		home_rushbuy_gridview.setAdapter(rushBuyAadpter);
		// The previous group-buy adapter has its observable stopped before it is replaced, so it
		// is not left running beside the new one; it is null only on the first call.
		if (groupBuyAdapter != null) {
			groupBuyAdapter.stopObservable();
		}
		groupBuyAdapter = new HomeGroupBuyResultAdapter(getActivity(), groupBuyList);
		home_groupbuy_recyclerview.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
		home_groupbuy_recyclerview.setAdapter(groupBuyAdapter);
		groupBuyAdapter.startObservable();
		zhuantiAdapter = new HomeZhuanTiGridViewAdapter(getActivity(), zhuantiList, R.layout.fragment_gridview_zhuanti_item);
		home_zhuanti_gridview.setAdapter(zhuantiAdapter);
		gethomeInfo(isShow);
	}

	/**
	 * Without a network, shows the no-network layout with a retry button that calls initData
	 * again. Otherwise it hides that layout and sends one request whose data object holds
	 * bannerList, hotList, groupList, limitList and specialList.
	 */
	private void gethomeInfo(boolean isShow) {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			// noNetWorkInflate must run first so nonetworkview is non-null before its children are
			// looked up.
			noNetWorkInflate();
			((ImageView) nonetworkview.findViewById(R.id.nodata_img)).setImageResource(R.drawable.img_wifi);
			((TextView) nonetworkview.findViewById(R.id.nodata_desc)).setText("请检查当前网络");
			TextView nodata_see = (TextView) nonetworkview.findViewById(R.id.nodata_see);
			nodata_see.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initData(true);
				}
			});
		} else {
			noNetWorkDismiss();
			HttpRequest.getInstance().get(getActivity(), "http://203.0.113.10/lbt-eshop-web/api/index/index", null, isShow, TAG, Request.Method.POST, false,
					new HttpRequestCallback<JSONObject>() {
						@Override
						public void onResult(JSONObject result) {
							Log.e(TAG, result.toString());
							// The sections are parsed in order inside one try block. A missing key
							// or a malformed entry throws, is printed, and skips the rest of that
							// section and every section after it.
							try {
								if (result != null) {
									Gson gson = new Gson();
									// A section is skipped when its array prints as [] or null.
									// The banner and hot-sale sections then leave their views as
									// they were, while the group-buy, rush-buy and special
									// sections hide their headings.
									if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("bannerList").toString(), "[]")
											&& !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("bannerList").toString(), "null")) {
										// Gson maps each banner object to HomeBanner; only path
										// and goodsid are used below.
										ArrayList<HomeBanner> imgList = gson.fromJson(result.getJSONObject("data").getJSONArray("bannerList")
												.toString(), new TypeToken<ArrayList<HomeBanner>>() {
										}.getType());
										List<String> urlList = new ArrayList<>();
										// A banner without a path gets the local banner drawable
										// and no click action. A banner with a path is loaded
										// remotely and opens the product detail only when it
										// carries a goodsid.
										for (final HomeBanner bean : imgList) {
											urlList.add(bean.path);
											if (bean.path == null) {
												aViews.add(addImageView(R.drawable.banner));
											} else {
												addNetWorkImagesView(getActivity(), bean.path, R.drawable.banner, new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														if (bean.goodsid != null) {
															Intent hotsaleIntent = new Intent(getActivity(), ProductDetailActivity.class);
															hotsaleIntent.putExtra("goodsid", bean.goodsid);
															Log.i("zhlr", "goodsid:" + bean.goodsid);
															startActivity(hotsaleIntent);
														}
													}
												});
											}
										}
										// Called only after every banner view is added, so the
										// number of dots and the adapter notification match
										// aViews.
										getIndexPic();
									}
									if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("hotList").toString(), "[]")
											&& !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("hotList").toString(), "null")) {
										JSONArray hotArray = result.getJSONObject("data").getJSONArray("hotList");
										ArrayList<HotSale> hotList = new ArrayList<HotSale>();
										// With two or more hot items, the first two go into the
										// grid and the rest become rows in the horizontal gallery;
										// for example, five items give two grid cells and three
										// gallery rows. A single item goes into the grid alone.
										if (hotArray.length() >= 2) {
											for (int i = 0; i < hotArray.length(); i++) {
												HotSale hotsale = new HotSale();
												hotsale.goodsId = StringUtils.josnExist(hotArray.getJSONObject(i), "goodsId");
												hotsale.daySell = StringUtils.josnExist(hotArray.getJSONObject(i), "daySell");
												hotsale.picUrl = StringUtils.josnExist(hotArray.getJSONObject(i), "picUrl");
												hotsale.goodsname = StringUtils.josnExist(hotArray.getJSONObject(i), "goodsname");
												hotsale.goodslabel = StringUtils.josnExist(hotArray.getJSONObject(i), "goodslabel");
												hotsale.goodsshowname = StringUtils.josnExist(hotArray.getJSONObject(i), "goodsshowname");
												hotList.add(hotsale);
											}
											if (hotArray.length() == 2) {
												hotSaleList.add(hotList.get(0));
												hotSaleList.add(hotList.get(1));
											} else {
												hotSaleList.add(hotList.get(0));
												hotSaleList.add(hotList.get(1));
												for (int j = 2; j < hotList.size(); j++) {
													// Captured per row so each gallery click opens its
													// own product.
													final String goosid = hotList.get(j).goodsId;
													View ll_view = layoutInflate.inflate(R.layout.fragment_gridview_hotsale_item2, null);
													ImageView hot_imgiv = (ImageView) ll_view.findViewById(R.id.hot_img);
													TextView nametv = (TextView) ll_view.findViewById(R.id.hot_name);
													TextView hot_desctv = (TextView) ll_view.findViewById(R.id.hot_desc);
													// picUrl is a path relative to the same upload
													// folder used for the banner images.
													Glide.with(getActivity()).load("http://203.0.113.10/lbt-eshop-web/upload/" + hotList.get(j).picUrl).centerCrop()
															.placeholder(R.drawable.pic_loading).crossFade().into(hot_imgiv);
													nametv.setText(hotList.get(j).goodslabel);
													hot_desctv.setText(hotList.get(j).goodsshowname);
													galleryLinearLayout.addView(ll_view);
													ll_view.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															Intent hotsaleIntent = new Intent(getActivity(), ProductDetailActivity.class);
															hotsaleIntent.putExtra("goodsid", goosid);
															startActivity(hotsaleIntent);
														}
													});
												}
											}
										} else {
											for (int i = 0; i < hotArray.length(); i++) {
												HotSale hotsale = new HotSale();
												hotsale.goodsId = StringUtils.josnExist(hotArray.getJSONObject(i), "goodsId");
												hotsale.daySell = StringUtils.josnExist(hotArray.getJSONObject(i), "daySell");
												hotsale.picUrl = StringUtils.josnExist(hotArray.getJSONObject(i), "picUrl");
												hotsale.goodsname = StringUtils.josnExist(hotArray.getJSONObject(i), "goodsname");
												hotsale.goodslabel = StringUtils.josnExist(hotArray.getJSONObject(i), "goodslabel");
												hotsale.goodsshowname = StringUtils.josnExist(hotArray.getJSONObject(i), "goodsshowname");
												hotList.add(hotsale);
											}
											hotSaleList.add(hotList.get(0));
										}
										// Notified after either branch so the grid shows the one
										// or two cells just added.
										hotsaleadapter.notifyDataSetChanged();
									}
									if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("groupList").toString(), "[]")
											&& !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("groupList").toString(), "null")) {
										ArrayList<GroupBuy> groupList = gson.fromJson(result.getJSONObject("data").getJSONArray("groupList").toString(),
												new TypeToken<ArrayList<GroupBuy>>() {
												}.getType());
										// An empty parsed list leaves the section's visibility as
										// it was.
										if (groupList.size() > 0) {
											home_groupbuy_rl.setVisibility(View.VISIBLE);
											for (int i = 0; i < groupList.size(); i++) {
												GroupBuy groupBuy = groupList.get(i);
												// endtimes from the server is scaled by 1000 before
												// the countdown manager reads it; refreshGroupBuyid
												// records each row's position in the list.
												groupBuy.endtimes *= 1000l;
												groupBuy.refreshGroupBuyid = i;
												groupBuyList.add(groupBuy);
											}
											// Old timers are cleared before the new data is handed
											// over, and counting then restarts over the same
											// groupBuyList the adapter shows.
											HomeGroupBuyCountDownTimerManager.getInstance().clearTimers();
											groupBuyAdapter.notifyDataSetChanged();
											HomeGroupBuyCountDownTimerManager.getInstance().setDatas(groupBuyList);
											HomeGroupBuyCountDownTimerManager.getInstance().startCountDown();
										}
									} else {
										home_groupbuy_rl.setVisibility(View.GONE);
									}
									if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("limitList").toString(), "[]")
											&& !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("limitList").toString(), "null")) {
										home_rushbuy_rl.setVisibility(View.VISIBLE);
										JSONArray rushBuyArray = result.getJSONObject("data").getJSONArray("limitList");
										for (int i = 0; i < rushBuyArray.length(); i++) {
											RushBuy rushbuy = new RushBuy();
											rushbuy.id = StringUtils.josnExist(rushBuyArray.getJSONObject(i), "id");
											rushbuy.brandname = StringUtils.josnExist(rushBuyArray.getJSONObject(i), "brandname");
											rushbuy.goodssummary = StringUtils.josnExist(rushBuyArray.getJSONObject(i), "goodssummary");
											rushbuy.discountprice = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "discountprice");
											rushbuy.price = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "price");
											rushbuy.totalsales = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "totalsales");
											rushbuy.saledcount = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "saledcount");
											rushbuy.stockcount = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "stockcount");
											rushbuy.stock = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "stock");
											rushbuy.robtitle = StringUtils.josnExist(rushBuyArray.getJSONObject(i), "robtitle");
											rushbuy.goodsid = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "goodsid");
											rushbuy.robid = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "robid");
											rushbuy.robimg = StringUtils.josnExist(rushBuyArray.getJSONObject(i), "robimg");
											rushbuy.count = StringUtils.josnIntExist(rushBuyArray.getJSONObject(i), "count");
											rushBuyList.add(rushbuy);
										}
										rushBuyAadpter.notifyDataSetChanged();
									} else {
										home_rushbuy_rl.setVisibility(View.GONE);
									}
									if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("specialList").toString(), "[]")
											&& !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("specialList").toString(), "null")) {
										Type listType = new TypeToken<LinkedList<ZhuanTi>>() {
										}.getType();
										LinkedList<ZhuanTi> list = gson.fromJson(result.getJSONObject("data").getJSONArray("specialList").toString(), listType);
										// The heading is shown only when at least one topic is
										// parsed; the adapter is notified either way.
										if (list.size() > 0) {
											home_zhuanti_tv.setVisibility(View.VISIBLE);
											for (ZhuanTi zhuanti : list) {
												zhuantiList.add(zhuanti);
											}
										}
										zhuantiAdapter.notifyDataSetChanged();
									} else {
										home_zhuanti_tv.setVisibility(View.GONE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
		}
	}

	/**
	 * Finds every view once into fields. It registers this fragment for clicks on the category
	 * entry and the rush-buy and group-buy headers, for item clicks on the hot-sale and rush-buy
	 * grids, and for refresh.
	 */
	private void initView() {
		nonetwork_stub = (ViewStub) rootView.findViewById(R.id.no_network_layout);
		refresh_view = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		prodetail_scroll = (PullableScrollView) rootView.findViewById(R.id.prodetail_scroll);
		galleryLinearLayout = (LinearLayout) rootView.findViewById(R.id.galleryLinearLayout);
		home_zhuanti_tv = (TextView) rootView.findViewById(R.id.home_zhuanti_tv);
		home_rushbuy_rl = (RelativeLayout) rootView.findViewById(R.id.home_rushbuy_rl);
		home_groupbuy_rl = (RelativeLayout) rootView.findViewById(R.id.home_groupbuy_rl);
		mSearchView = (ImageView) rootView.findViewById(R.id.search);
		home_hotsale_gridview = (MyGridView) rootView.findViewById(R.id.home_hotsale_gridview);
		home_rushbuy_gridview = (MyGridView) rootView.findViewById(R.id.home_rushbuy_gridview);
		home_zhuanti_gridview = (MyGridView) rootView.findViewById(R.id.home_zhuanti_gridview);
		home_groupbuy_recyclerview = (RecyclerView) rootView.findViewById(R.id.home_groupbuy_gridview);
		mvp = (ViewPager) rootView.findViewById(R.id.home_viewpager);
		ll = (LinearLayout) rootView.findViewById(R.id.group);
		home_fenlei = (TextView) rootView.findViewById(R.id.home_fenlei);
		home_fenlei.setOnClickListener(this);
		mvp.setFocusable(false);
		home_hotsale_gridview.setFocusable(false);
		home_rushbuy_gridview.setFocusable(false);
		home_groupbuy_recyclerview.setFocusable(false);
		home_hotsale_gridview.setOnItemClickListener(this);
		home_rushbuy_gridview.setOnItemClickListener(this);
		home_zhuanti_gridview.setFocusable(false);
		home_rushbuy_rl.setOnClickListener(this);
		home_groupbuy_rl.setOnClickListener(this);
		refresh_view.setOnRefreshListener(this);
		mSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchHistoryActivity.class));
			}
		});
	}

	/**
	 * Rebuilds one dot per banner view, marks the first as focused, then refreshes the pager. It
	 * starts the auto-advance thread only when there is more than one banner and no thread is
	 * already running, so a single banner never rotates.
	 */
	private void getIndexPic() {
		images = new ImageView[aViews.size()];
		ll.removeAllViews();
		for (int i = 0; i < images.length; i++) {
			iv = new ImageView(getActivity());
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setPadding(10, 0, 0, 10);
			if (i == 0) {
				iv.setImageResource(R.drawable.page_indicator_focused);
			} else {
				iv.setImageResource(R.drawable.page_indicator);
			}
			images[i] = iv;
			ll.addView(images[i]);
		}
		pa.notifyDataSetChanged();
		if (aViews.size() > 1 && bannerThread == null) {
			// auto-advance the banner while the user is not dragging it; one thread for the view,
			// ended in onDestroyView
			bannerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Loops until onDestroyView clears bannerThread. Each pass posts the current
					// index to viewHandler, then whatOption advances the index and sleeps three
					// seconds; while isContinue is false nothing is posted.
					while (bannerThread == Thread.currentThread()) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			});
			bannerThread.start();
		}
	}

	/**
	 * The adapter serves views straight from aViews. instantiateItem adds the stored view and
	 * returns it as the key, isViewFromObject matches that key by identity, and destroyItem
	 * removes the view again. saveState returns null, so no adapter state is kept.
	 */
	private void initViews() {
		pa = new PagerAdapter() {
			@Override
			public int getCount() {
				return aViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(aViews.get(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(aViews.get(position), 0);
				return aViews.get(position);
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}
		};
		mvp.setCurrentItem(300);
		mvp.setAdapter(pa);
		mvp.setOnPageChangeListener(this);
		mvp.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				isContinue = false;
				break;
			case MotionEvent.ACTION_UP:
				isContinue = true;
				break;
			default:
				isContinue = true;
				break;
		}
		return false;
	}

	/**
	 * Advances the shared index with wraparound, then sleeps on the banner thread. With three
	 * banners the index runs 0, 1, 2; the next step gives 3, which is past the last dot, and 3
	 * minus the page count of 3 gives 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > images.length - 1) {
			what.getAndAdd(-pa.getCount());
		}
		try {
			// An interrupt from onDestroyView cuts the sleep short; the loop then finds
			// bannerThread cleared and exits.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Copies the page the user or the handler landed on into what, so auto-advance carries on
		// from there, then marks only that page's dot as focused.
		what.getAndSet(position);
		for (int i = 0; i < images.length; i++) {
			images[position].setImageResource(R.drawable.page_indicator_focused);
			if (position != i) {
				images[i].setImageResource(R.drawable.page_indicator);
			}
		}
	}

	/**
	 * Takes the page index from the banner thread as the message's what field and moves the pager,
	 * so the view change runs on this handler's thread rather than the background one.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mvp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Adds one clickable banner view whose image Glide loads from the upload folder plus url, with
	 * the loading placeholder shown first. If starting the load throws, the error is printed and
	 * the view is still added to aViews.
	 */
	public void addNetWorkImagesView(Context context, String url, int defaultResId, View.OnClickListener onClickListener) {
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setOnClickListener(onClickListener);
		try {
			Glide.with(context)
					.load("http://203.0.113.10/lbt-eshop-web/upload/" + url)
					.centerCrop()
					.placeholder(R.drawable.pic_loading)
					.crossFade()
					.into(img);
		} catch (Exception e) {
			e.printStackTrace();
		}
		aViews.add(img);
	}

	/**
	 * Builds a non-clickable banner with the local drawable set as its background; the caller adds
	 * it to aViews.
	 */
	private View addImageView(int resId) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setBackgroundResource(resId);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		groupBuyAdapter.stopObservable();
		Thread banner = bannerThread;
		bannerThread = null;
		if (banner != null) {
			banner.interrupt();
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	protected void onCancelHttpRequest() {
		// Cancels every pending request queued under TAG, which includes the home index request.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.home_hotsale_gridview:
				HotIntent(view, hotSaleList.get(position).goodsId);
				break;
			case R.id.home_rushbuy_gridview:
				Intent rushbuyintent = new Intent(getActivity(), RushBuyProductDetailActivity.class);
				rushbuyintent.putExtra("goodsid", String.valueOf(rushBuyList.get(position).goodsid));
				rushbuyintent.putExtra("robid", String.valueOf(rushBuyList.get(position).robid));
				startActivity(rushbuyintent);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The category entry reopens MainActivity with checkedId 1, and the rush-buy and group-buy
		// headers open their full list screens.
		switch (v.getId()) {
			case R.id.home_fenlei:
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("checkedId", 1);
				startActivity(intent);
				break;
			case R.id.home_rushbuy_rl:
				Intent rushbuyIntent = new Intent(getActivity(), RushBuyListActivity.class);
				startActivity(rushbuyIntent);
				break;
			case R.id.home_groupbuy_rl:
				Intent groupbuyIntent = new Intent(getActivity(), GroupBuyListActivity.class);
				startActivity(groupbuyIntent);
				break;
		}
	}

	/**
	 * Spins the tapped cell once around its vertical axis in 300 ms and opens the product detail
	 * only when the spin ends.
	 */
	private void HotIntent(View v, final String goodsid) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotationY",
				new float[]{0f, 360f}).setDuration(300);
		objectAnimator.start();
		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				Intent hotsaleIntent = new Intent(getActivity(), ProductDetailActivity.class);
				hotsaleIntent.putExtra("goodsid", goodsid);
				startActivity(hotsaleIntent);
			}
		});
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		isContinue = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
				HomeGroupBuyCountDownTimerManager.getInstance().stopCountDown();
				initData(false);
				pa.notifyDataSetChanged();
				isContinue = true;
			}
		}, 2000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}, 2000);
	}
}
