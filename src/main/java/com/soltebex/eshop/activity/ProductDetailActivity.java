/*
 * Shows one product, identified by the "goodsid" intent extra, and lets the user pick a SKU, buy
 * it, add it to the cart or add it to favourites. A single POST in getProductDetailInfo fills
 * everything at once: the banner pager, the comment and intro lists, the property list inside the
 * popup, the SKU list and the price and stock fields. Choices made in the popup arrive as local
 * broadcasts, and the receiver matches them against each SKU's attrids to set skuValues, price and
 * stock. Buying and adding to the cart both need that skuValues and a confirmed label. A
 * background thread moves the banner forward every three seconds through viewHandler, pauses while
 * the pager is touched, and stops once onDestroy clears isRunning.
 */
package com.soltebex.eshop.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.soltebex.eshop.adapter.ProductDetailCommentListAdapter;
import com.soltebex.eshop.adapter.ProductDetailIntroListAdapter;
import com.soltebex.eshop.adapter.SelectProductListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.BannerImage;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import static com.soltebex.eshop.utils.CommonUtil.formatincometext;
import static com.soltebex.eshop.utils.StringUtils.josnExist;
import static com.soltebex.eshop.utils.StringUtils.josnIntExist;

/**
 * Acts as the listener for page changes, pager touches, clicks and popup list item clicks; every
 * click is routed by view id in onClick.
 */
public class ProductDetailActivity extends BaseActivity implements OnPageChangeListener, OnTouchListener, OnClickListener, OnItemClickListener{

	//广告图片自动轮播
	private ViewPager mvp;
	private LinearLayout ll;
	private RelativeLayout productdetail_comment_rl;
	private PagerAdapter pa;
	private ImageView iv;
	/**
	 * Banner page views in display order; the pager adapter reads its count and pages from this
	 * list, so views must be added before getIndexPic notifies the adapter.
	 */
	final ArrayList<View> aViews = new ArrayList<>();
	/**
	 * One indicator dot per banner view, built by getIndexPic; array index equals pager position.
	 */
	private ImageView[] images;
	/**
	 * Cleared while a finger is down or moving on the pager, so the auto-advance thread stops
	 * posting page changes.
	 */
	private boolean isContinue = true;
	/**
	 * Volatile because the banner thread reads it in its loop condition; onDestroy sets it false
	 * to end that loop.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Index of the next banner page, incremented by the banner thread and overwritten on the UI
	 * thread by onPageSelected, hence atomic.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	
	private static final String TAG=ProductDetailActivity.class.getSimpleName();
	private TextView productdetail_name;
	private TextView productdetail_price;
	private TextView productdetail_express;
	private TextView productdetail_express_address;
	private TextView productdetail_selectgoods;
	private TextView productdetail_collections;
	private MyListView product_intro_listview;
	/**
	 * Filled with exactly three entries, the detail, service and product paths, when the detail
	 * response arrives.
	 */
	private List<ProductDetailIntro> introdata = new ArrayList<ProductDetailIntro>();
	private ProductDetailIntroListAdapter introadapter;
	
	private MyListView product_comment_listview;
	private ProductDetailCommentListAdapter commentadapter;
	private List<ProductDetailComment> commentdata = new ArrayList<ProductDetailComment>();
	
	private TextView productdetail_comment;

	//底部按钮
	private TextView productdetail_cart;
	private TextView productdetail_addcart;
	private TextView productdetail_buy;
	private CustomerDialog dialog;
	
	private PopupWindow popupWindow;
	
	//弹窗appear
	private ImageView product_img;
	private TextView product_price;
	private TextView product_selected;
	private ImageView number_up;
	private TextView number_selected;
	private ImageView number_down;
	private TextView product_stock;
	private MyListView  selectpro_listview;
	private TextView product_selected_confirm;
	private ImageView productselect_close;
	
	/**
	 * Property groups shown in the popup list; the adapter keeps a reference to this list, so
	 * filling it and notifying the adapter is enough.
	 */
	private List<PropertyValues> popdata = new ArrayList<PropertyValues>();
	private SelectProductListAdapter adapter;
	
	/**
	 * All SKUs of the product; each SKU's attrids is a "|"-joined list that the receiver compares
	 * against the current selection.
	 */
	private List<SkuValues> skudata = new ArrayList<SkuValues>();
	
	/**
	 * SKU matching the full current selection, null until one matches; buy, add-to-cart and the
	 * order request all read its id.
	 */
	private SkuValues skuValues;

	
	/**
	 * Selected attrid strings whose part before ':' is an integer property id; the list holds at
	 * most one entry per property.
	 */
	private List<String> selectList = new ArrayList<String>();
	/**
	 * Display values kept at the same indexes as selectList, so both lists must always be changed
	 * together.
	 */
	private List<String> selectappearList = new ArrayList<String>();
	/**
	 * Selected attrids joined with "|"; rebuilt from scratch on every selection broadcast.
	 */
	String attridstr = "";
	/**
	 * Display text of the selection, shown in the popup and copied to the select-goods label on
	 * confirm.
	 */
	String attridappearstr = "";
	
	private TextView productarea_price;

	/**
	 * 0 when the product is not in favourites and 1 when it is; set from collectFlag on load and
	 * flipped on each favourites click.
	 */
	private int insertmygoodsflag = 0;
	
	/**
	 * Favourite record id, taken from the load response or from insMyGoods, and sent by
	 * delMyGoods.
	 */
	private String collectId;
	
	private Drawable drawable;
	
	/**
	 * Uses the app-local broadcast manager; the matching unregister happens in onDestroy.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.soltebex.eshop.selectproductreceiver");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
	
	/**
	 * Handles one property-value choice, passed as a SubPropertyValues in the "selectdata" extra,
	 * then recomputes the selection strings and the matching SKU.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		Gson gson = new Gson();
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.soltebex.eshop.selectproductreceiver")) {
				boolean flag = false;
				
				// Reset here because both strings are rebuilt below from the full lists.
				attridstr = "";
				attridappearstr = "";
				SubPropertyValues subvalue = (SubPropertyValues) intent.getSerializableExtra("selectdata");
				// Replaces the earlier value of the same property; e.g. selectList ["1:3","2:5"]
				// and a new attrid "2:7" gives ["1:3","2:7"].
				if(selectList.size() != 0){
					String attids = subvalue.attrid.split(":")[0];
					for (int i = 0; i < selectList.size(); i++) {
						if (selectList.get(i).split(":")[0].equals(attids)) {
							selectList.set(i, subvalue.attrid);
							selectappearList.set(i, subvalue.value);
							flag = true;
						}
					}
				}
				
				// The first value chosen for a property is appended to the end of both lists.
				if (!flag) {
					selectList.add(subvalue.attrid);
					selectappearList.add(subvalue.value);
				}
				
				// Joins without a trailing separator; ["1:3","2:7"] becomes "1:3|2:7".
				for(int i=0;i<selectList.size();i++){
					if (i == selectList.size() - 1) {
						attridstr += selectList.get(i);
						attridappearstr += selectappearList.get(i);
					} else{
						attridstr += selectList.get(i) + "|";
						attridappearstr += selectappearList.get(i) + "|";
					}
				}
				
				// Keyed by the integer property id, so each property contributes one selected
				// attrid.
				Map<Integer, String> datamap = new HashMap<Integer, String>();
				for (int i = 0; i < selectList.size(); i++) {
					datamap.put(Integer.parseInt(selectList.get(i).split(":")[0]), selectList.get(i));
				}
				
				// A SKU matches only when every one of its attrids equals some selected attrid.
				// For the selection above, attrids "1:3|2:7" matches and "1:3|2:5" fails on "2:5".
				// A SKU with two attributes does not match while only one property is chosen. The
				// first match stops the loop; when no SKU matches, the display is left at zero
				// price and stock with confirm disabled. An empty skudata leaves the display
				// unchanged.
				for (int i = 0; i < skudata.size(); i++) {
					String[] attrArr = skudata.get(i).attrids.split("\\|");
					boolean all = true;
					for (int j = 0; j < attrArr.length; j++) {
						boolean contain = false;
						Set<Integer> keySet = datamap.keySet();
						for (Integer key: keySet) {
							if (StringUtils.isEqual(attrArr[j], datamap.get(key))) {
								contain = true;
								break;
							}
						}
						if(!contain){
							all = false;
							break;
						}
					}
					if(!all){
						product_price.setText("￥0.00");
						product_stock.setText("0");
						product_selected_confirm.setClickable(false);
						product_selected_confirm.setBackgroundResource(R.color.login_line_color);
					} else{
						skuValues = skudata.get(i);
						product_price.setText("￥" + formatincometext(Double.parseDouble(skuValues.marketprice)));
						product_stock.setText(String.valueOf(skuValues.stock));
						product_selected_confirm.setClickable(true);
						product_selected_confirm.setBackgroundResource(R.color.cart_bt_color);
						break;
					}
				}
				
				product_selected.setText(attridappearstr);
			}
		}
	};
	
	/**
	 * Created on the UI thread during field setup, so messages from the banner thread are handled
	 * on the main thread; msg.what is the page to show.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			mvp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void setTitle() {
		this.setHeadViewVisiable(true);
		this.setBackViewVisiable(true);
		this.setTitleText("商品详情");
		this.setBackViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.activity_productdetail);
		MyApplication.getInstance().add(this);
		registerReceiver();
		initView();
		initPopuptWindow();
		initViews();
		initData();
	}
	
	@SuppressLint("InflateParams")
	private void initView(){
		productarea_price = (TextView) this.findViewById(R.id.productarea_price);
		mvp = (ViewPager) findViewById(R.id.home_viewpager);
		ll = (LinearLayout) findViewById(R.id.group);
		productdetail_comment_rl = (RelativeLayout)findViewById(R.id.productdetail_comment_rl);
		productdetail_name = (TextView)findViewById(R.id.productdetail_name);
		productdetail_price = (TextView)findViewById(R.id.productdetail_price);
		productdetail_express = (TextView)findViewById(R.id.productdetail_express);
		productdetail_express_address = (TextView)findViewById(R.id.productdetail_express_address);
		productdetail_selectgoods = (TextView)findViewById(R.id.productdetail_selectgoods);
		product_intro_listview = (MyListView)findViewById(R.id.product_intro_listview);
		productdetail_comment = (TextView) findViewById(R.id.productdetail_comment);
		product_comment_listview = (MyListView)findViewById(R.id.product_comment_listview);
		productdetail_collections = (TextView) findViewById(R.id.productdetail_collections);
		productdetail_cart = (TextView) findViewById(R.id.productdetail_cart);
		productdetail_addcart = (TextView) findViewById(R.id.productdetail_addcart);
		productdetail_buy = (TextView) findViewById(R.id.productdetail_buy);
		productdetail_collections.setOnClickListener(this);
		productdetail_addcart.setOnClickListener(this);
		productdetail_buy.setOnClickListener(this);
		productdetail_collections.setOnClickListener(this);
		productdetail_comment_rl.setOnClickListener(this);
		productdetail_selectgoods.setOnClickListener(this);
		productdetail_cart.setOnClickListener(this);
		productdetail_addcart.setOnClickListener(this);
		productdetail_collections.setOnClickListener(this);
		product_comment_listview.setFocusable(false);
		product_intro_listview.setFocusable(false);
		mvp.setFocusable(false);
	}
	
	@SuppressLint("InflateParams")
	private void initPopuptWindow(){
		View popupView = getLayoutInflater().inflate(R.layout.activity_selectproduct, null, false);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		popupWindow.setAnimationStyle(R.style.CustomerPopupWindowAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		selectpro_listview = (MyListView) popupView.findViewById(R.id.selectpro_type);
		product_img = (ImageView)popupView.findViewById(R.id.product_img);
		product_price = (TextView)popupView.findViewById(R.id.product_price);
		product_selected = (TextView) popupView.findViewById(R.id.product_selected);
		number_up = (ImageView) popupView.findViewById(R.id.number_up);
		number_selected = (TextView) popupView.findViewById(R.id.number_selected);
		number_down = (ImageView) popupView.findViewById(R.id.number_down);
		product_stock = (TextView) popupView.findViewById(R.id.product_stock);
		product_selected_confirm = (TextView) popupView.findViewById(R.id.product_selected_confirm);
		productselect_close = (ImageView) popupView.findViewById(R.id.productselect_close);
		
		// The adapter is bound to popdata while it is still empty and refreshed after the response
		// fills it.
		adapter = new SelectProductListAdapter(this, popdata, R.layout.activity_selectproduct_item);
		selectpro_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		selectpro_listview.setOnItemClickListener(this);
		number_up.setOnClickListener(this);
		number_down.setOnClickListener(this);
		productselect_close.setOnClickListener(this);
		product_selected_confirm.setOnClickListener(this);
	}
	
	/**
	 * 轮播图片指引实现 
	 */
	private void getIndexPic() {
		images = new ImageView[aViews.size()];
		ll.removeAllViews();
		for (int i = 0; i < images.length; i++) {
			// 创建一个ImageView, 并设置宽高. 将该对象放入到数组中
			iv = new ImageView(this);
			iv.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			iv.setPadding(10, 0, 0, 0);

			if (i == 0) {
				iv.setImageResource(R.drawable.page_indicator_focused);
			} else {
				iv.setImageResource(R.drawable.page_indicator);
			}
			images[i] = iv;
			// 将ImageView添加到布局中
			ll.addView(images[i]);
		}
		
		pa.notifyDataSetChanged();
		if(aViews.size()>1){
			// On each pass while not paused, posts the current index to viewHandler, then advances
			// it and sleeps inside whatOption.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isRunning) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 广告图片实现 
	 */
	private void initViews() {
		pa = new PagerAdapter() {
			@Override
			public int getCount() {
				return aViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object arg2) {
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isContinue = false;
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
	 * Advances the page index and wraps it; with 3 images, 2 becomes 3, which is above 2, so 3 is
	 * subtracted to give 0. Then sleeps 3000 ms; an interrupt only cuts the sleep short.
	 */
	private void whatOption() {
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
		what.getAndSet(position);
		for (int i = 0; i < images.length; i++) {
			images[position].setImageResource(R.drawable.page_indicator_focused);
			if (position != i) {
				images[i].setImageResource(R.drawable.page_indicator);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void addNetWorkImagesView(Context context, String imgurl, int localimgurl, OnClickListener onClickListener){
		ImageView img = new ImageView(context);
		img.setScaleType(ScaleType.FIT_XY);
		img.setOnClickListener(onClickListener);
		Glide.with(this).load("http://203.0.113.10/lbt-eshop-web/upload/" + imgurl).centerCrop()
		.placeholder(R.drawable.pic_loading).crossFade().into(img);
		aViews.add(img);
	}
	
	/**
	 * Fallback banner page showing a local drawable, used when an image entry has no path.
	 */
	private View addImageView(int resId) {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(resId);
        imageView.setScaleType(ScaleType.FIT_XY);
		return imageView;
	}
	
	/**
	 * The comment adapter is bound before the request, so the callback only has to fill
	 * commentdata and notify.
	 */
	private void initData() {
		commentadapter = new ProductDetailCommentListAdapter(this, commentdata, R.layout.activity_productdetail_comment_item);
		product_comment_listview.setAdapter(commentadapter);

		getProductDetailInfo();
	}
	
	@SuppressWarnings("deprecation")
	private void productdetailDialog(String message) {
		CustomerDialog.Builder builder = new CustomerDialog.Builder(this);
		builder.setTitle(null).setMessage(message).setCancelText(null).
		setOnCancelClickListener(null).setConfirmText(null).setOnConfirmClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
	 * Posts goodsid and, when the user has one, the token; the callback fills every section from
	 * the response's "data" object.
	 */
	public void getProductDetailInfo() {
		Map<String, String> map = new HashMap<>();
		map.put("goodsid", this.getIntent().getStringExtra("goodsid"));
		String token = MyApplication.getInstance().getCurrentUser().token;
		if (token != null) {
			map.put("token", token);
		}
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/goods/getGoodsDetails", map, true, TAG, Method.POST, 
			false, new HttpRequestCallback<JSONObject>(){
			@SuppressWarnings("deprecation")
			@Override
			public void onResult(JSONObject result) {
				Log.e(TAG, result.toString());
				try {
					if (result != null) {
						// A non-"0" errorCode shows the dialog, but the parsing below still runs;
						// a missing "data" then throws and is caught at the end.
						if (!StringUtils.isEqual(josnExist(result, "errorCode"), "0")) {
							productdetailDialog(josnExist(result, "message"));
						}
						Gson gson = new Gson();
						// Each array section is skipped when its JSON text is "[]" or "null".
						if (!result.getJSONObject("data").getJSONArray("imageList").toString().equals("[]")
								&& !result.getJSONObject("data").getJSONArray("imageList").toString().equals("null")) {
							ArrayList<BannerImage> imgList = gson.fromJson(
									result.getJSONObject("data").getJSONArray("imageList").toString(),
									new TypeToken<ArrayList<BannerImage>>() {}.getType());
							List<String> urlList = new ArrayList<>();
							for (BannerImage bean: imgList) {
								urlList.add(bean.path);
								if (bean.path == null) {
									aViews.add(addImageView(R.drawable.list_img_default));
								} else{
									addNetWorkImagesView(ProductDetailActivity.this, bean.path, 
											R.drawable.pic_loading, new OnClickListener(){
											@Override
											public void onClick(View v) {
												
											}
									});
								}
							}
							// Called once, after all banner views for the list have been added.
							getIndexPic();
						}
						if (!result.getJSONObject("data").getJSONArray("judgeList").toString().equals("[]")
								&& !result.getJSONObject("data").getJSONArray("judgeList").toString().equals("null")) {
							ArrayList<ProductDetailComment> commentList = gson.fromJson(
									result.getJSONObject("data").getJSONArray("judgeList").toString(),
									new TypeToken<ArrayList<ProductDetailComment>>() {}.getType());
							if(commentList.size() > 0){
								for (ProductDetailComment bean : commentList) {
									commentdata.add(bean);
								}
							}
						}
						if (!result.getJSONObject("data").getJSONArray("propertyList").toString().equals("[]")
								&& !result.getJSONObject("data").getJSONArray("propertyList").toString().equals("null")) {
							ArrayList<PropertyValues> valuesList = gson.fromJson(
									result.getJSONObject("data").getJSONArray("propertyList").toString(),
									new TypeToken<ArrayList<PropertyValues>>() {}.getType());
							if(valuesList.size() > 0){
								for (PropertyValues bean : valuesList) {
									popdata.add(bean);
								}
							}
							adapter.notifyDataSetChanged();
						}
						
						if (!result.getJSONObject("data").getJSONArray("skuList").toString().equals("[]")
								&& !result.getJSONObject("data").getJSONArray("skuList").toString().equals("null")) {
							ArrayList<SkuValues> valuesList = gson.fromJson(
									result.getJSONObject("data").getJSONArray("skuList").toString(),
									new TypeToken<ArrayList<SkuValues>>() {}.getType());
							if(valuesList.size() > 0){
								for (SkuValues bean : valuesList) {
									skudata.add(bean);
								}
							}
						}
						
						// collectFlag "1" means already in favourites, so the icon shows the
						// pressed state and the collectid is kept for removal.
						insertmygoodsflag = Integer.parseInt(result.getJSONObject("data").getString("collectFlag"));
						if(result.getJSONObject("data").getString("collectFlag").equals("1")){
							changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
							collectId = josnExist(result.getJSONObject("data"), "collectid");
						}
						
						productdetail_name.setText(josnExist(result.getJSONObject("data"), "goodsname"));
						productdetail_express.setText(josnExist(result.getJSONObject("data"), "value1"));
						productdetail_express_address.setText(josnExist(result.getJSONObject("data"), "value2"));
						productdetail_comment.setText("(" + josnIntExist(result.getJSONObject("data"), "judgeCount") + ")");
						 
						// Intro rows are added in this fixed order: detail, service, product.
						introdata.add(new ProductDetailIntro(josnExist(result.getJSONObject("data"), "goodsdetailpath")));
						introdata.add(new ProductDetailIntro(josnExist(result.getJSONObject("data"), "servicepath")));
						introdata.add(new ProductDetailIntro(josnExist(result.getJSONObject("data"), "productpath")));
						introadapter = new ProductDetailIntroListAdapter(ProductDetailActivity.this, introdata, R.layout.activity_productdetail_intro_item);
						product_intro_listview.setAdapter(introadapter);
						
						Glide.with(ProductDetailActivity.this).load("http://203.0.113.10/lbt-eshop-web/upload/" + 
								josnExist(result.getJSONObject("data"), "mainimage"))
								.centerCrop().placeholder(R.drawable.pic_loading).crossFade().into(product_img);
						
						// Starts from the first SKU and scans all SKUs for the smallest stock and
						// the lowest and highest market price. Prices "10", "25", "18" give
						// "￥10.0-￥25.0", since floats are concatenated directly. One SKU shows a
						// single price; no SKUs shows "￥0.0" and stock 0.
						int defaultstock = skudata.isEmpty() ? 0 : skudata.get(0).stock;
						float defaultminmarketprice = skudata.isEmpty() ? 0 : Float.parseFloat(skudata.get(0).marketprice);
						float defaultmaxmarketprice = skudata.isEmpty() ? 0 : Float.parseFloat(skudata.get(0).marketprice);
						if (skudata.size() >= 2) {
							for (int i = 0; i < skudata.size(); i++) {
								if (defaultstock > skudata.get(i).stock) {
									defaultstock = skudata.get(i).stock;
								}
								
								if (defaultminmarketprice > Float.parseFloat(skudata.get(i).marketprice)) {
									defaultminmarketprice = Float.parseFloat(skudata.get(i).marketprice);
								}
								
								if (defaultmaxmarketprice < Float.parseFloat(skudata.get(i).marketprice)) {
									defaultmaxmarketprice = Float.parseFloat(skudata.get(i).marketprice);
								}
							}
							productarea_price.setText("￥" + defaultminmarketprice + "-" + "￥" + defaultmaxmarketprice);
						} else{
							productarea_price.setText("￥" + defaultminmarketprice);
						}
						
						product_stock.setText(String.valueOf(defaultstock));
						
						// Until a selection is made, the popup shows the lowest price and the
						// placeholder selection text.
						product_price.setText("￥" + (defaultminmarketprice));
						product_selected.setText("无");
						// List price, drawn with a strikethrough and anti-aliasing.
						productdetail_price.setText("￥" + formatincometext(Double.parseDouble(result.getJSONObject("data").getString("price"))));
						productdetail_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG ); //中划线
						productdetail_price.getPaint().setAntiAlias(true);//抗锯齿
						
						introadapter.notifyDataSetChanged();
						commentadapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					}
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
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No upper limit here; confirm compares the quantity against the shown stock.
		case R.id.number_up:
			number_selected.setText(String.valueOf(Integer.parseInt(number_selected.getText().toString().trim()) + 1));
			break;
		case R.id.number_down:
			// Quantity never drops below 1.
			if (Integer.parseInt(number_selected.getText().toString().trim()) > 1) {
				number_selected.setText(String.valueOf(Integer.parseInt(number_selected.getText().toString().trim()) - 1));
			} else{
				number_selected.setText("1");
			}
			break;
		// Toggles the popup and clears both selection lists, so each opening starts a new
		// selection.
		case R.id.productdetail_selectgoods:
			if(popupWindow != null && popupWindow.isShowing()){  
                popupWindow.dismiss();  
            } else{
            	popupWindow.showAtLocation((View) findViewById(R.id.selectpro_popupwindow), Gravity.BOTTOM, 0, 0);
            }
			selectList.clear();
			selectappearList.clear();
			adapter.notifyDataSetChanged();
			break;
			
		case R.id.productdetail_comment_rl:
			Intent commentintent = new Intent(ProductDetailActivity.this, CommentListActivity.class);
			commentintent.putExtra("goodsid", getIntent().getStringExtra("goodsid"));
			startActivity(commentintent);
			
			break;
			
		// Without a token the user is sent to login. Otherwise the flag flips at once, before the
		// add or remove request answers.
		case R.id.productdetail_collections:
			String token = MyApplication.getInstance().getCurrentUser().token;
			if (token == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else{
				if(insertmygoodsflag == 0){
					insMyGoods();
					insertmygoodsflag = 1;
				} else{
					delMyGoods();
					insertmygoodsflag = 0;
				}
			}
			break;
			
		case R.id.productdetail_buy:
			// Needs a matched SKU and a label changed from this literal, which only confirm does.
			if(skuValues == null || StringUtils.isEqual(productdetail_selectgoods.getText().toString().trim(), "选择商品")){
				showToast(this, "请先选择商品属性");
			} else{
				initOrderData();
			}
			break;
		// Opens the main screen with checkedId 2, closes this one, and sends the cart action as a
		// global broadcast, not a local one.
		case R.id.productdetail_cart:
			Intent intent = new Intent(ProductDetailActivity.this, MainActivity.class);
			intent.putExtra("checkedId", 2);
			startActivity(intent);
			finish();
			Intent broIntent = new Intent("com.soltebex.eshop.cartreceiver");
			sendBroadcast(broIntent);
			break;
			
		case R.id.productdetail_addcart:
			if(skuValues == null || StringUtils.isEqual(productdetail_selectgoods.getText().toString().trim(), "选择商品")){
				showToast(this, "请先选择商品属性");
			} else{
				addCart(skuValues);
			}
			break;
		case R.id.productselect_close:
			if(popupWindow != null && popupWindow.isShowing()){  
                popupWindow.dismiss();  
            } else{
            	popupWindow.showAtLocation((View) findViewById(R.id.selectpro_popupwindow), Gravity.BOTTOM, 0, 0);
            }
			break;
		case R.id.product_selected_confirm:
			// Both numbers are parsed from view text; the stock text comes from the receiver or
			// from the load response.
			if (Integer.parseInt(number_selected.getText().toString().trim()) > 
					Integer.parseInt(product_stock.getText().toString().trim())) {
				showToast(this, "库存数量不足");
			} else{
				if(popupWindow != null && popupWindow.isShowing()){  
	                popupWindow.dismiss();  
	            }
				if(skuValues != null){
					// The chosen SKU's attributes and market price replace the label and the list
					// price.
					productdetail_selectgoods.setText("已选商品属性：" + attridappearstr);
					productdetail_price.setText("￥" + formatincometext(Double.parseDouble(skuValues.marketprice)));
				} else{
					productdetail_selectgoods.setText("已选商品属性：无");
					productdetail_price.setText("￥0.00");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests buy eligibility for the matched SKU and quantity; on errorCode "0" it opens order
	 * confirmation with the same values plus confirmtype "1", and otherwise toasts the server
	 * message.
	 */
	private void initOrderData() {
		Map<String, String> map = new HashMap<>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("goodsstatus", "1");
		map.put("robid", "");
		map.put("groupid", "");
		map.put("goodsid", this.getIntent().getStringExtra("goodsid"));
		map.put("skuid", String.valueOf(skuValues.id));
		map.put("buycount", number_selected.getText().toString().trim());
		
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/goods/goToBuy", map, true, TAG, Method.POST, true, 
			new HttpRequestCallback<JSONObject>(){
			@Override
			public void onResult(JSONObject result) {
				try {
					if (!StringUtils.isEqual(result.getString("errorCode"), "0")) {
						showToast(ProductDetailActivity.this, result.getString("message"));
					} else{
						Intent orderintent = new Intent(ProductDetailActivity.this, OrderConfirmActivity.class);
						orderintent.putExtra("goodsstatus", "1");
						orderintent.putExtra("confirmtype", "1");
						orderintent.putExtra("robid", "");
						orderintent.putExtra("groupid", "");
						orderintent.putExtra("goodsid", getIntent().getStringExtra("goodsid"));
						orderintent.putExtra("skuid", String.valueOf(skuValues.id));
						orderintent.putExtra("buycount", number_selected.getText().toString().trim());
						startActivity(orderintent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	/**
	 * Posts the SKU, goods id, quantity and token as JSON, then toasts the server message and
	 * broadcasts the cart action whatever the errorCode.
	 */
	private void addCart(SkuValues skuvalue) {
		Map<String, Object> map = new HashMap<>();
		map.put("skuid", String.valueOf(skuvalue.id));
		map.put("goodsid", String.valueOf(skuvalue.goodsid));
		map.put("buycount", number_selected.getText().toString().trim());
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		
		HttpRequest.getInstance().jsonobjectpost(this, "http://203.0.113.10/lbt-eshop-web/api/goods/saveGoodsInfo", map, true, TAG, true, 
			new HttpRequestCallback<JSONObject>(){
			@Override
			public void onResult(JSONObject result) {
				showToast(StringUtils.josnExist(result, "message"));
				Intent intent = new Intent("com.soltebex.eshop.cartreceiver");
				sendBroadcast(intent);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Stores the returned collectid so delMyGoods can use it; the icon shows pressed on errorCode
	 * "0" and normal otherwise.
	 */
	private void insMyGoods() {
		Map<String, Object> map = new HashMap<>();
		map.put("goodsId", getIntent().getStringExtra("goodsid"));
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		
		HttpRequest.getInstance().jsonobjectpost(this, "http://203.0.113.10/lbt-eshop-web/api/myGoods/insertMyGoods", map, true, TAG, true, 
			new HttpRequestCallback<JSONObject>(){
			@Override
			public void onResult(JSONObject result) {
				showToast(josnExist(result, "message"));
				try {
					collectId = josnExist(result.getJSONObject("data"), "collectid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")){
					changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
				} else{
					changeTextDrawable(R.drawable.icon_prodetail_collections_normal);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	/**
	 * Replaces the favourites label's top icon, drawn at its intrinsic size.
	 */
	private void changeTextDrawable(int drawabletop){
		drawable = getResources().getDrawable(drawabletop);
		productdetail_collections.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}
	
	/**
	 * Removes the favourite by collectId; the icon returns to normal on errorCode "0" and stays
	 * pressed otherwise.
	 */
	private void delMyGoods() {
		Map<String, Object> map = new HashMap<>();
		map.put("collectId", collectId);
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		
		HttpRequest.getInstance().jsonobjectpost(this, "http://203.0.113.10/lbt-eshop-web/api/myGoods/delMyGoods", map, true, TAG, true, 
			new HttpRequestCallback<JSONObject>(){
			@Override
			public void onResult(JSONObject result) {
				showToast(josnExist(result, "message"));
				if(StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")){
					changeTextDrawable(R.drawable.icon_prodetail_collections_normal);
				} else{
					changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
}
