/*
 * Shows a group-buy product's detail screen. One POST request, keyed by the intent's goodsid and
 * groupid, returns data that fills the banner pager, the comment list, the tiered-price list, the
 * property and SKU lists, and the price and count labels. A background thread posts page indices
 * to viewHandler every three seconds to rotate the banner; it pauses while the pager is touched
 * and ends when onDestroy clears isRunning. A popup lets the user pick attribute values, and each
 * pick arrives as a local broadcast that the receiver merges into selectList and matches against
 * the SKU list to set skuValues, price and stock. Buying needs a matched SKU and a server check
 * before the order confirmation screen opens, and the collect button toggles adding and removing a
 * favorite.
 */
package com.soltebex.eshop.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.CommentListActivity;
import com.soltebex.eshop.adapter.CostStepListAdapter;
import com.soltebex.eshop.adapter.ProductDetailCommentListAdapter;
import com.soltebex.eshop.adapter.ProductDetailIntroListAdapter;
import com.soltebex.eshop.adapter.SelectProductListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.BannerImage;
import com.soltebex.eshop.entity.CostStep;
import com.soltebex.eshop.entity.GroupStepCost;
import com.soltebex.eshop.entity.ProductDetailComment;
import com.soltebex.eshop.entity.ProductDetailIntro;
import com.soltebex.eshop.entity.PropertyValues;
import com.soltebex.eshop.entity.SkuValues;
import com.soltebex.eshop.entity.SubPropertyValues;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.CustomerDialog;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.MyListView;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class GroupBuyProductDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnTouchListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Also used as the request tag, so onCancelHttpRequest can cancel every request this screen
	 * queued.
	 */
	private static final String TAG = GroupBuyProductDetailActivity.class.getSimpleName();// 商品详情

	private TextView productdetail_buy_groupprice, productdetail_count;
	private ViewPager mvp;
	private LinearLayout ll;
	private PopupWindow popupWindow;
	private RelativeLayout productdetail_comment_rl;
	/**
	 * Cleared by onTouch while a finger is on the pager, so the rotation thread stops posting page
	 * changes during a swipe.
	 */
	private boolean isContinue = true;
	/**
	 * Volatile because the rotation thread reads it in its loop while onDestroy writes it on the
	 * main thread.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Indicator dots, one per banner page, built in getIndexPic; their count is used as the page
	 * count when wrapping in whatOption.
	 */
	private ImageView[] images;
	private ImageView iv,// 动态添加图片
			product_img, number_up, number_down, productselect_close;
	private TextView productdetail_name, productdetail_price, productdetail_express,
			productdetail_express_address,
			productdetail_selectgoods, productdetail_comment, productdetail_collections,
			productdetail_buy, product_price, product_selected, number_selected,
			product_stock, product_selected_confirm;
	private MyListView product_intro_listview, product_comment_listview,
			selectpro_listview, product_step_listview;
	private ProductDetailIntroListAdapter introadapter;
	private SelectProductListAdapter adapter;
	private ProductDetailCommentListAdapter commentadapter;
	private CostStepListAdapter stepListAdapter;
	/**
	 * Banner pages in display order; the pager adapter serves these views directly, so the list
	 * must be filled before the adapter is notified.
	 */
	final ArrayList<View> aViews = new ArrayList<View>();
	/**
	 * Index of the next banner page to show. The rotation thread advances it and onPageSelected
	 * resets it to the page the user lands on, so it is atomic because both threads touch it.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private List<ProductDetailIntro> introdata = new ArrayList<ProductDetailIntro>();// 商品详情数据
	private List<ProductDetailComment> commentdata = new ArrayList<ProductDetailComment>();// 评论数据
	private List<PropertyValues> popdata = new ArrayList<PropertyValues>();// 属性数据
	private List<SkuValues> skudata = new ArrayList<SkuValues>();// sku数据
	/**
	 * Chosen attribute ids. The part of each entry before ":" identifies the property, so the list
	 * holds at most one entry per property.
	 */
	private List<String> selectList = new ArrayList<String>();
	/**
	 * Display values, kept index-parallel with selectList: each set or add on one list is mirrored
	 * on the other.
	 */
	private List<String> selectappearList = new ArrayList<String>();
	/**
	 * The selections joined with "|" in the receiver; attridappearstr becomes the label shown
	 * after confirm.
	 */
	String attridstr = "", attridappearstr = "";
	private PagerAdapter pa;
	/**
	 * 1 while the product is in favorites and 0 otherwise. It is set from collectFlag and flipped
	 * on every collect click.
	 */
	private int insertmygoodsflag = 0;// 是否加入收藏
	/**
	 * Read from the detail or insert response; delMyGoods sends it to remove the favorite.
	 */
	private String collectId;// 收藏id，取消收藏用到
	private int robid;
	private int groupcount=0;
	private List<CostStep> stepList = new ArrayList<>();
	/**
	 * The SKU whose attribute ids all match the current selection. It stays null until the
	 * receiver finds a match, and buying is refused while it is null.
	 */
	private SkuValues skuValues;
	private Drawable drawable;
	/**
	 * groupbuy_price is the groupBuy price string; it is parsed as a double each time the popup
	 * price is shown.
	 */
	private String groupbuy_price, discountprice;
	/**
	 * Passed on to the order confirmation screen.
	 */
	private int shopid;
	private CustomerDialog dialog;

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setBackViewVisiable(true);
		setTitleText("商品详情");
		// The back arrow only closes this screen.
		setBackViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// The action must match the string checked in onReceive; the receiver is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.soltebex.eshop.selectproductreceiver");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the views, the popup's adapter and the pager adapter must all exist
		// before initData starts the request, because its callback uses adapter, pa, ll and the
		// popup views.
		super.onCreate(savedInstanceState, R.layout.activity_groupbuyproductdetail);
		MyApplication.getInstance().add(this);
		registerReceiver();
		initView();
		initPopuptWindow();
		initViews();
		initData();
	}

	/**
	 * Binds the main layout's views and routes the collect, buy, comment-row and select-goods
	 * clicks to onClick.
	 */
	private void initView() {
		productdetail_buy_groupprice = (TextView) findViewById(R.id.productdetail_buy_groupprice);
		productdetail_count = (TextView) findViewById(R.id.productdetail_count);
		mvp = (ViewPager) findViewById(R.id.home_viewpager);
		ll = (LinearLayout) findViewById(R.id.group);
		productdetail_comment_rl = (RelativeLayout) findViewById(R.id.productdetail_comment_rl);
		productdetail_name = (TextView) findViewById(R.id.productdetail_name);
		productdetail_price = (TextView) findViewById(R.id.productdetail_price);
		productdetail_express = (TextView) findViewById(R.id.productdetail_express);
		productdetail_express_address = (TextView) findViewById(R.id.productdetail_express_address);
		productdetail_selectgoods = (TextView) findViewById(R.id.productdetail_selectgoods);
		product_intro_listview = (MyListView) findViewById(R.id.product_intro_listview);
		product_step_listview = (MyListView) findViewById(R.id.product_step_listview);
		productdetail_comment = (TextView) findViewById(R.id.productdetail_comment);
		product_comment_listview = (MyListView) findViewById(R.id.product_comment_listview);
		productdetail_collections = (TextView) findViewById(R.id.productdetail_collections);
		productdetail_buy = (TextView) findViewById(R.id.productdetail_buy);
		productdetail_collections.setOnClickListener(this);
		productdetail_buy.setOnClickListener(this);
		productdetail_collections.setOnClickListener(this);
		productdetail_comment_rl.setOnClickListener(this);
		productdetail_selectgoods.setOnClickListener(this);
		productdetail_collections.setOnClickListener(this);
		product_comment_listview.setFocusable(false);
		product_intro_listview.setFocusable(false);
		mvp.setFocusable(false);
	}

	/**
	 * 初始化选择商品属性弹出框
	 */
	private void initPopuptWindow() {
		// The popup is inflated once and reused. Its views are kept in fields so that onClick and
		// the broadcast receiver can update price, stock and the selection label.
		View popupView = getLayoutInflater().inflate(
				R.layout.activity_selectproduct, null, false);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.CustomerPopupWindowAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		selectpro_listview = (MyListView) popupView.findViewById(R.id.selectpro_type);
		product_img = (ImageView) popupView.findViewById(R.id.product_img);
		product_price = (TextView) popupView.findViewById(R.id.product_price);
		product_selected = (TextView) popupView.findViewById(R.id.product_selected);
		number_up = (ImageView) popupView.findViewById(R.id.number_up);
		number_selected = (TextView) popupView.findViewById(R.id.number_selected);
		number_down = (ImageView) popupView.findViewById(R.id.number_down);
		product_stock = (TextView) popupView.findViewById(R.id.product_stock);
		product_selected_confirm = (TextView) popupView
				.findViewById(R.id.product_selected_confirm);
		productselect_close = (ImageView) popupView.findViewById(R.id.productselect_close);
		// The adapter holds popdata itself, so the request callback fills popdata and then
		// notifies the adapter rather than replacing it.
		adapter = new SelectProductListAdapter(GroupBuyProductDetailActivity.this,
				popdata, R.layout.activity_selectproduct_item);
		selectpro_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		selectpro_listview.setOnItemClickListener(this);
		number_up.setOnClickListener(this);
		number_down.setOnClickListener(this);
		productselect_close.setOnClickListener(this);
		product_selected_confirm.setOnClickListener(this);
	}

	/**
	 * Rebuilds one indicator dot per banner page with the first one focused, notifies the pager,
	 * and then starts rotation. It is called once, after the response has added every page to
	 * aViews.
	 */
	private void getIndexPic() {
		images = new ImageView[aViews.size()];
		ll.removeAllViews();
		for (int i = 0; i < images.length; i++) {
			iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setPadding(10, 0, 0, 0);
			if (i == 0) {
				iv.setImageResource(R.drawable.page_indicator_focused);
			} else {
				iv.setImageResource(R.drawable.page_indicator);
			}
			images[i] = iv;
			ll.addView(images[i]);
		}
		pa.notifyDataSetChanged();
		// Rotation only runs with two or more pages. Example with 3 pages: the thread posts 0,
		// whatOption moves what to 1 and sleeps 3 s, then it posts 1, then 2; the next increment
		// gives 3, which is above 2, so 3 is subtracted back to 0.
		if (aViews.size() > 1) {
			new Thread(new Runnable() {
				public void run() {
					while (isRunning) {
						if (isContinue) {
							// The page change is posted to a main-thread Handler because the
							// ViewPager may only be changed from the UI thread.
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * The adapter's item keys are the page views themselves: instantiateItem adds the stored view
	 * and returns it, and isViewFromObject compares by identity. getCount reads aViews live, so a
	 * notify is needed after pages are added.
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
			public void finishUpdate(View arg0) {

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(aViews.get(position), 0);
				return aViews.get(position);
			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {

			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View arg0) {
			}
		};
		mvp.setCurrentItem(300);
		mvp.setAdapter(pa);
		mvp.setOnPageChangeListener(this);
		mvp.setOnTouchListener(this);
	}

	/**
	 * 对ViewPager页面触摸事件进行监听
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isContinue = false;
			break;
		case MotionEvent.ACTION_UP:
			isContinue = true;
			break;

		case MotionEvent.ACTION_MOVE:
			isContinue = false;
			break;
		default:
			isContinue = true;
			break;
		}
		return false;
	}

	/**
	 * 轮播到下一页，到末尾后回到第一页，然后等待3秒
	 */
	private void whatOption() {
		// Runs on the rotation thread. The wrap subtracts pa.getCount(), which equals
		// images.length while aViews is unchanged, so the index returns to 0 after the last page.
		what.incrementAndGet();
		if (what.get() > images.length - 1) {
			what.getAndAdd(-pa.getCount());
		}
		try {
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
		// Syncs the rotation index to the page the pager actually landed on, whether by swipe or
		// by handler, so rotation continues from there. The dot of the selected page is then the
		// only one left focused.
		what.getAndSet(position);
		for (int i = 0; i < images.length; i++) {
			images[position].setImageResource(R.drawable.page_indicator_focused);
			if (position != i) {
				images[i].setImageResource(R.drawable.page_indicator);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mvp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	// 添加网络图片轮播图
	public void addNetWorkImagesView(Context context, String url, int errorImageResId,
			View.OnClickListener onClickListener) {
		// Appends a page that loads the uploaded image at the given relative path, center-cropped,
		// with a loading placeholder. It only adds to aViews; getIndexPic then updates the pager.
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setOnClickListener(onClickListener);
		Glide.with(this)
				.load("http://203.0.113.1/eshop-web/upload/" + url)
				.centerCrop().placeholder(R.drawable.pic_loading).crossFade()
				.into(img);
		aViews.add(img);
	}

	/**
	 * Used for banner entries that have no image path, so the page count still matches the image
	 * list.
	 */
	private View addImageView(int resId) {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(resId);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	private void initData() {
		// The adapters are bound to the still-empty lists here. The response callback fills those
		// same lists and then notifies the adapters.
		commentadapter = new ProductDetailCommentListAdapter(
				GroupBuyProductDetailActivity.this, commentdata,
				R.layout.activity_productdetail_comment_item);
		product_comment_listview.setAdapter(commentadapter);
		stepListAdapter = new CostStepListAdapter(GroupBuyProductDetailActivity.this, stepList,R.layout.activity_step_listview_item);
		product_step_listview.setAdapter(stepListAdapter);
		getProductDetailInfo();
	}

	/**
	 * Shows the server's message in a dialog whose confirm button closes this screen. The width is
	 * changed after show(), to the screen width minus 150 px.
	 */
	private void productdetailDialog(String dialogmessage) {
		CustomerDialog.Builder builder = new CustomerDialog.Builder(
				GroupBuyProductDetailActivity.this);
		builder.setTitle(null)
				.setMessage(dialogmessage)
				.setCancelText(null)
				.setOnCancelClickListener(null)
				.setConfirmText(null)
				.setOnConfirmClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GroupBuyProductDetailActivity.this.finish();
					}
				});
		dialog = builder.create(R.layout.layout_dialog_customer);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = MyApplication.getAppContext().mScreenWidth - 150;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 商品详情
	 */
	public void getProductDetailInfo() {
		// goodsid and groupid come from the launching intent; the token is sent only when a user
		// is logged in.
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodsid", getIntent().getStringExtra("goodsid"));
		map.put("groupid", getIntent().getStringExtra("groupid"));
		String token = MyApplication.getInstance().getCurrentUser().token;
		if (token != null) {
			map.put("token", token);
		}
		HttpRequest.getInstance().get(this,
				"http://203.0.113.1/eshop-web/api/goods/getGoodsDetails",
				map, true, TAG, Method.POST, false,
				new HttpRequestCallback<JSONObject>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}

					@Override
					public void onResult(JSONObject result) {
						Log.e(TAG, result.toString());
						if (null != result) {
							// A non-zero errorCode shows the closing dialog, but parsing still
							// continues below.
							if (!StringUtils.isEqual(
									StringUtils.josnExist(result, "errorCode"), "0")) {
								productdetailDialog(
										StringUtils.josnExist(result, "message"));
							}
							try {
								Gson gson = new Gson();
								// Each list section is parsed only when the array text is neither
								// "[]" nor "null". A missing key makes getJSONArray throw, and the
								// outer catch then skips every step after it.
								if (!StringUtils.isEqual(result
										.getJSONObject("data")
										.getJSONArray("imageList").toString(), "[]")
										&& !StringUtils
												.isEqual(result
														.getJSONObject("data")
														.getJSONArray("imageList")
														.toString(), "null")) {
									ArrayList<BannerImage> imgList = gson.fromJson(
											result.getJSONObject("data")
													.getJSONArray("imageList")
													.toString(),
											new TypeToken<ArrayList<BannerImage>>() {
											}.getType());
									List<String> urlList = new ArrayList<>();
									for (BannerImage bean : imgList) {
										urlList.add(bean.path);
										// A null path gets the default image page, so every image
										// entry yields exactly one banner page.
										if (bean.path == null) {
											aViews.add(addImageView(R.drawable.list_img_default));
										} else {
											addNetWorkImagesView(
													GroupBuyProductDetailActivity.this,
													bean.path,
													R.drawable.pic_loading,
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
														}
													});
										}
									}
									// Indicators and rotation are set up only after all pages are
									// in aViews.
									getIndexPic();
								}
								if (!StringUtils.isEqual(result.getJSONObject("data")
										.getJSONArray("judgeList").toString(), "[]")
										&& !StringUtils.isEqual(
												result.getJSONObject("data")
														.getJSONArray("judgeList")
														.toString(), "null")) {
									ArrayList<ProductDetailComment> commentList = gson
											.fromJson(
													result.getJSONObject("data")
															.getJSONArray("judgeList")
															.toString(),
													new TypeToken<ArrayList<ProductDetailComment>>() {
													}.getType());
									if (commentList.size() > 0) {
										for (ProductDetailComment comment : commentList) {
											commentdata.add(comment);
										}
									}
								}
								if (!StringUtils.isEqual(result.getJSONObject("data")
										.getJSONArray("propertyList").toString(), "[]")
										&& !StringUtils.isEqual(
												result.getJSONObject("data")
														.getJSONArray("propertyList")
														.toString(), "null")) {
									ArrayList<PropertyValues> valuesList = gson
											.fromJson(
													result.getJSONObject("data")
															.getJSONArray(
																	"propertyList")
															.toString(),
													new TypeToken<ArrayList<PropertyValues>>() {
													}.getType());
									if (valuesList.size() > 0) {
										for (PropertyValues values : valuesList) {
											popdata.add(values);
										}
									}
									adapter.notifyDataSetChanged();
								}
								if (!StringUtils.isEqual(result.getJSONObject("data")
										.getJSONArray("skuList").toString(), "[]")
										&& !StringUtils.isEqual(
												result.getJSONObject("data")
														.getJSONArray("skuList")
														.toString(), "null")) {
									ArrayList<SkuValues> valuesList = gson
											.fromJson(
													result.getJSONObject("data")
															.getJSONArray("skuList")
															.toString(),
													new TypeToken<ArrayList<SkuValues>>() {
													}.getType());
									if (valuesList.size() > 0) {
										for (SkuValues values : valuesList) {
											skudata.add(values);
										}
									}
								}
								if(!StringUtils.isEqual(result.getJSONObject("data")
										.getJSONObject("groupBuy")
										.getJSONArray("stepPriceList").toString(), "[]")
										&& !StringUtils.isEqual(
												result.getJSONObject("data")
														.getJSONObject("groupBuy")
														.getJSONArray("stepPriceList")
														.toString(), "null")){
									ArrayList<CostStep> stepslist=gson.fromJson(result.getJSONObject("data")
											.getJSONObject("groupBuy")
											.getJSONArray("stepPriceList").toString(), new TypeToken<ArrayList<CostStep>>(){}.getType());
									// Each tier's lower bound is the previous tier's stepPersoon
									// plus one, and the first tier starts at 0. Example:
									// stepPersoon values 5 and 10 give stepFirst 0 and 6, so the
									// ranges are 0–5 and 6–10 people.
									if(stepslist.size()>0){
										for(int i=0;i<stepslist.size();i++){
											CostStep step=stepslist.get(i);
											if(i==0){
												step.stepFirst="0";
											}else{
												step.stepFirst=String.valueOf(Integer.parseInt(stepslist.get(i-1).stepPersoon)+1);
											}
											stepList.add(step);
										}
									}
								}
								// collectFlag "1" shows the pressed icon and keeps collectid so
								// the favorite can later be removed.
								insertmygoodsflag = Integer.parseInt(result
										.getJSONObject("data").getString("collectFlag"));
								if (result.getJSONObject("data").getString("collectFlag")
										.equals("1")) {
									changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
									collectId = StringUtils.josnExist(
											result.getJSONObject("data"), "collectid");
								}
								shopid = StringUtils.josnIntExist(
										result.getJSONObject("data"), "shopid");
								productdetail_name
										.setText(StringUtils.josnExist(
												result.getJSONObject("data"), "goodsname"));
								// This has its own try so that a failure in the tier price does
								// not stop the remaining fields from being filled.
								try {
									int length=result
											.getJSONObject("data")
											.getJSONObject("groupBuy")
											.getJSONArray("stepPriceList").length();
									ArrayList<GroupStepCost> stepPriceList = gson.fromJson(
											result.getJSONObject("data")
													.getJSONObject("groupBuy")
													.getJSONArray("stepPriceList")
													.toString(),
										new TypeToken<ArrayList<GroupStepCost>>() {
										}.getType());
									int groupcount = result.getJSONObject("data")
											.getJSONObject("groupBuy")
											.getInt("groupcount");
									// Picks the first tier whose stepPersoon is at least the
									// current group count, otherwise the last tier. Example: group
									// count 7 with tiers 5 and 10 selects the 10 tier's stepCost;
									// a count of 12 falls back to the last tier.
									for (int k = 0; k < length; k++) {
										if (groupcount <= Integer
												.parseInt(stepPriceList.get(k).stepPersoon)
												|| k == length - 1) {
											productdetail_price.setText("￥"
													+ CommonUtil.formatincometext(Double
															.parseDouble(stepPriceList.get(k).stepCost)));
											break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								productdetail_express.setText(StringUtils.josnExist(
										result.getJSONObject("data"), "value1"));
								productdetail_express_address
										.setText(StringUtils.josnExist(
												result.getJSONObject("data"), "value2"));
								productdetail_comment.setText("("
										+ String.valueOf(StringUtils.josnIntExist(result
												.getJSONObject("data"), "judgeCount"))
										+ ")");
								// Exactly three intro entries, in a fixed order: detail, service,
								// product.
								introdata.add(new ProductDetailIntro(StringUtils
										.josnExist(result.getJSONObject("data"),
												"goodsdetailpath")));
								introdata.add(new ProductDetailIntro(StringUtils
										.josnExist(result.getJSONObject("data"),
												"servicepath")));
								introdata.add(new ProductDetailIntro(StringUtils
										.josnExist(result.getJSONObject("data"),
												"productpath")));
								introadapter = new ProductDetailIntroListAdapter(
										GroupBuyProductDetailActivity.this, introdata,
										R.layout.activity_productdetail_intro_item);
								product_intro_listview.setAdapter(introadapter);
								Glide.with(GroupBuyProductDetailActivity.this)
										.load("http://203.0.113.1/eshop-web/upload/"
												+ StringUtils.josnExist(
														result.getJSONObject("data"),
														"mainimage")).centerCrop()
										.placeholder(R.drawable.pic_loading)
										.crossFade().into(product_img);
								groupbuy_price=StringUtils.josnExist(
												result.getJSONObject("data").getJSONObject("groupBuy"), "price");
								String oldprice=StringUtils.josnExist(
										result.getJSONObject("data"), "price");
								// The struck-through original price, shown next to the group-buy
								// price.
								productdetail_buy_groupprice.setText("原价￥"+oldprice);
								robid=StringUtils.josnIntExist(result.getJSONObject("data").getJSONObject("groupBuy"), "robid");
								groupcount=StringUtils.josnIntExist(result.getJSONObject("data").getJSONObject("groupBuy"), "groupcount");
								productdetail_count.setText("参团人数"+groupcount);
								// Before any selection, the popup's stock shows the smallest stock
								// across all SKUs, or 0 when there are none. Example: stocks 8, 3
								// and 5 show 3.
								int defaultstock=skudata.isEmpty() ? 0 : skudata.get(0).stock;
								for (int i = 0; i < skudata.size(); i++) {
									if (defaultstock>skudata.get(i).stock) {
										defaultstock = skudata.get(i).stock;
									}
								}
								product_stock.setText(String.valueOf(defaultstock));
								product_selected.setText("无");
								product_price
										.setText("￥"
												+ StringUtils.Double2String(Double
														.parseDouble(groupbuy_price)));
								// One notify per adapter after all lists are filled.
								commentadapter.notifyDataSetChanged();
								adapter.notifyDataSetChanged();
								stepListAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onCancelHttpRequest() {
		// Drops every pending request queued under TAG.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.number_up:// 数量加
			// There is no upper bound here; product_selected_confirm checks the quantity against
			// the shown stock.
			number_selected.setText(String.valueOf(Integer.parseInt(number_selected
					.getText().toString().trim()) + 1));
			break;
		case R.id.number_down:// 数量减
			// The quantity never goes below 1.
			if (Integer.parseInt(number_selected.getText().toString().trim()) > 1) {
				number_selected.setText(String.valueOf(Integer.parseInt(number_selected
						.getText().toString().trim()) - 1));
			} else {
				number_selected.setText("1");
			}
			break;
		case R.id.productdetail_selectgoods:// 选择商品
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAtLocation(
						(View) findViewById(R.id.selectpro_popupwindow), Gravity.BOTTOM, 0,
						0);
			}
			// Each time the selector is toggled, earlier picks are cleared so the receiver starts
			// a fresh selection.
			selectList.clear();
			selectappearList.clear();
			adapter.notifyDataSetChanged();
			break;
		case R.id.productdetail_comment_rl:// 全部评论
			Intent commentintent = new Intent(GroupBuyProductDetailActivity.this,
					CommentListActivity.class);
			commentintent.putExtra("goodsid", getIntent().getStringExtra("goodsid"));
			startActivity(commentintent);
			break;
		case R.id.productdetail_collections:// 收藏
			// A missing token sends the user to log in instead.
			if (MyApplication.getInstance().getCurrentUser().token == null) {
				startActivity(new Intent(GroupBuyProductDetailActivity.this,
						LoginActivity.class));
			} else {
				// The flag flips as soon as the request is sent. The icon is set in the callback
				// according to the server's errorCode.
				if (insertmygoodsflag == 0) {
					insMyGoods();
					insertmygoodsflag = 1;
				} else {
					delMyGoods();
					insertmygoodsflag = 0;
				}
			}
			break;
		case R.id.productdetail_buy:// 立即购买
			// Both a matched SKU and a confirmed selection are required; the label keeps its
			// default text until confirm replaces it.
			if (skuValues == null || StringUtils.isEqual(
					productdetail_selectgoods.getText().toString().trim(), "选择商品")) {
				showToast(GroupBuyProductDetailActivity.this, "请先选择商品属性");
			} else {
				initOrderData();
			}
			break;
		case R.id.productselect_close:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAtLocation(
						(View) findViewById(R.id.selectpro_popupwindow), Gravity.BOTTOM, 0,
						0);
			}
			break;
		case R.id.product_selected_confirm:
			// The chosen quantity may not exceed the stock currently shown, which is 0 when the
			// selection matches no SKU.
			if (Integer.parseInt(number_selected.getText().toString().trim()) > Integer
					.parseInt(product_stock.getText().toString().trim())) {
				showToast(GroupBuyProductDetailActivity.this, "超过单人限额个数");
			} else {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				productdetail_selectgoods.setText("已选商品属性：" + attridappearstr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server whether this SKU and quantity can be bought. Only on errorCode 0 does it
	 * open the confirmation screen with the same parameters plus shopid. skuValues is non-null
	 * here because onClick checks it first.
	 */
	private void initOrderData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("goodsstatus", "3");
		map.put("robid", "");
		map.put("groupid", getIntent().getStringExtra("groupid"));
		map.put("goodsid", getIntent().getStringExtra("goodsid"));
		map.put("skuid", String.valueOf(skuValues.id));
		map.put("buycount", number_selected.getText().toString().trim());
		HttpRequest.getInstance().get(this,
				"http://203.0.113.1/eshop-web/api/goods/goToBuy",
				map, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}

					@Override
					public void onResult(JSONObject result) {
						try {
							if (!StringUtils.isEqual(result.getString("errorCode"), "0")) {
								showToast(GroupBuyProductDetailActivity.this,
										result.getString("message"));
							} else {
								Intent orderintent = new Intent(
										GroupBuyProductDetailActivity.this,
										GroupBuyOrderConfirmActivity.class);
								orderintent.putExtra("goodsstatus", "3");
								orderintent.putExtra("robid", "");
								orderintent.putExtra("groupid", getIntent()
										.getStringExtra("groupid"));
								orderintent.putExtra("goodsid", getIntent()
										.getStringExtra("goodsid"));
								orderintent.putExtra("shopid", shopid);
								orderintent.putExtra("skuid",
										String.valueOf(skuValues.id));
								orderintent.putExtra("buycount", number_selected
										.getText().toString().trim());
								startActivity(orderintent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Adds the product to favorites. The returned collectid is kept for a later removal, and the
	 * icon shows pressed only on errorCode 0.
	 */
	private void insMyGoods() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", getIntent().getStringExtra("goodsid"));
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().jsonobjectpost(this,
				"http://203.0.113.1/eshop-web/api/myGoods/insertMyGoods",
				map, true, TAG, true, new HttpRequestCallback<JSONObject>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}

					@Override
					public void onResult(JSONObject result) {
						showToast(StringUtils.josnExist(result, "message"));
						// If the response has no data object, collectId keeps its old value, but
						// the icon is still updated below.
						try {
							collectId = StringUtils.josnExist(
									result.getJSONObject("data"), "collectid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (StringUtils.isEqual(
								StringUtils.josnExist(result, "errorCode"), "0")) {
							changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
						} else {
							changeTextDrawable(R.drawable.icon_prodetail_collections_normal);
						}
					}
				});
	}
	private void changeTextDrawable(int drawabletop) {
		// Sets the image as the label's top compound drawable at its natural size.
		drawable = getResources().getDrawable(drawabletop);
		productdetail_collections.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
				null, null);
	}
	/**
	 * Removes the favorite using collectId. On success the icon returns to normal; otherwise it
	 * stays pressed.
	 */
	private void delMyGoods() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("collectId", collectId);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().jsonobjectpost(this,
				"http://203.0.113.1/eshop-web/api/myGoods/delMyGoods", map,
				true, TAG, true, new HttpRequestCallback<JSONObject>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}

					@Override
					public void onResult(JSONObject result) {
						showToast(StringUtils.josnExist(result, "message"));
						if (StringUtils.isEqual(
								StringUtils.josnExist(result, "errorCode"), "0")) {
							changeTextDrawable(R.drawable.icon_prodetail_collections_normal);
						} else {
							changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
						}
					}

				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		private Gson gson = new Gson();

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.soltebex.eshop.selectproductreceiver")) {
				boolean flag = false;
				attridstr = "";
				attridappearstr = "";
				SubPropertyValues subvalue = (SubPropertyValues) intent
						.getSerializableExtra("selectdata");
				// A pick for a property that is already chosen replaces that entry; otherwise it
				// is appended. Example: with ["1:3"], receiving "1:4" gives ["1:4"], and then
				// "2:7" gives ["1:4","2:7"].
				if (selectList.size() > 0) {
					String attids = subvalue.attrid.split(":")[0];
					for (int i = 0; i < selectList.size(); i++) {
						if (selectList.get(i).split(":")[0].equals(attids)) {
							selectList.set(i, subvalue.attrid);
							selectappearList.set(i, subvalue.value);
							flag = true;
						}
					}
				}
				if (!flag) {
					selectList.add(subvalue.attrid);
					selectappearList.add(subvalue.value);
				}
				// Joins with "|" and no trailing separator: ["1:4","2:7"] becomes "1:4|2:7".
				for (int i = 0; i < selectList.size(); i++) {
					if (i == selectList.size() - 1) {
						attridstr += selectList.get(i);
						attridappearstr += selectappearList.get(i);
					} else {
						attridstr += selectList.get(i) + "|";
						attridappearstr += selectappearList.get(i) + "|";
					}
				}
				// Keyed by property id, so there is one selected attribute per property.
				Map<Integer, String> datamap = new HashMap<>();
				for (int i = 0; i < selectList.size(); i++) {
					datamap.put(Integer.parseInt(selectList.get(i).split(":")[0]),
							selectList.get(i));
				}
				// A SKU matches when every "|"-separated part of its attrids equals some selected
				// attribute. Example: the selection "1:4","2:7" matches "1:4|2:7" but not
				// "1:4|2:8". The first match wins and enables confirm; each SKU that does not
				// match sets stock to 0 and disables confirm.
				for (int i = 0; i < skudata.size(); i++) {
					String[] attrArr = skudata.get(i).attrids.split("\\|");
					boolean all = true;
					for (int j = 0; j < attrArr.length; j++) {
						boolean contain = false;
						for (Integer key : datamap.keySet()) {
							if (StringUtils.isEqual(attrArr[j], datamap.get(key))) {
								contain = true;
								break;
							}
						}
						if (!contain) {
							all = false;
							break;
						}
					}
					if (!all) {
						product_price
								.setText("￥"
										+ StringUtils.Double2String(Double
												.parseDouble(groupbuy_price)));
						product_stock.setText("0");
						product_selected_confirm.setClickable(false);
						product_selected_confirm
								.setBackgroundResource(R.color.login_line_color);
						continue;
					}
					skuValues = skudata.get(i);
					product_price
							.setText("￥"
									+ StringUtils.Double2String(Double
											.parseDouble(groupbuy_price)));
					product_stock.setText(String.valueOf(skuValues.stock));
					product_selected_confirm.setClickable(true);
					product_selected_confirm
							.setBackgroundResource(R.color.cart_bt_color);
					break;
				}
				// The selection label updates even when no SKU matches.
				product_selected.setText(attridappearstr);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the rotation loop on its next check and unregisters the receiver registered in
		// onCreate.
		isRunning = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
}
