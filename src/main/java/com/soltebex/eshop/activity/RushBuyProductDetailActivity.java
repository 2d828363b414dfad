/*
 * Shows a flash-sale product detail screen. It loads the product from the server and fills an
 * image carousel with indicator dots, a comment list, an intro list and a property-picker popup,
 * then runs a one-second countdown until the sale ends. The detail callback in
 * getProductDetailInfo is the hub: it fills the shared lists (aViews, commentdata, popdata,
 * skudata, introdata) and the sale fields (robid, allcount, limitcount, discountprice, endtime)
 * that the popup, the buy flow and the countdown read later. Property picks arrive as local
 * broadcasts, are merged into selectList and matched against skudata to pick skuValues and enable
 * the confirm button. onDestroy stops the carousel thread, the countdown and the receiver.
 */
package com.soltebex.eshop.activity;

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
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限时抢购商品详情页
 */
public class RushBuyProductDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Serves both as the log tag and as the request tag passed to every HttpRequest call here,
     * which lets onCancelHttpRequest cancel them as a group.
     */
    private static final String TAG = RushBuyProductDetailActivity.class.getSimpleName();
    private LinearLayout ll;
    private PagerAdapter pa;
    private ViewPager mvp;
    /**
     * iv only ever holds the most recently created indicator dot; the full set of dots is kept in
     * images.
     */
    private ImageView number_up, number_down, iv, product_img, productselect_close;
    private ImageView[] images;
    /**
     * isContinue is cleared while a finger is on the pager, so the carousel thread stops posting
     * page changes. isRunning is volatile because onDestroy writes it on the main thread while the
     * carousel thread reads it to end its loop.
     */
    private boolean isContinue = true;
    private volatile boolean isRunning = true;
    private RelativeLayout productdetail_comment_rl;
    /**
     * The carousel pages, one per image in the detail response. The PagerAdapter serves them by
     * position, and getIndexPic sizes the indicator row from this list.
     */
    final ArrayList<View> aViews = new ArrayList<View>();
    /**
     * Index of the carousel page to show next. It is atomic because the background thread advances
     * it while onPageSelected resets it on the main thread.
     */
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * Drives the property list inside the popup and reads popdata directly, so appending to
     * popdata and notifying refreshes the list.
     */
    private SelectProductListAdapter adapter;
    private ProductDetailCommentListAdapter commentadapter;
    private ProductDetailIntroListAdapter introadapter;
    private TextView productdetail_name, productdetail_price, productdetail_express, productdetail_express_address, productdetail_selectgoods, product_price,
            product_selected, number_selected, product_stock, product_selected_confirm, productdetail_comment, productdetail_collections, productdetail_buy,
            productdetail_endtime, productdetail_count, productdetail_buy_maxcount, productdetail_marketprice;
    private MyListView selectpro_listview, product_intro_listview, product_comment_listview;
    private List<ProductDetailIntro> introdata = new ArrayList<ProductDetailIntro>();
    private List<ProductDetailComment> commentdata = new ArrayList<ProductDetailComment>();
    private List<PropertyValues> popdata = new ArrayList<PropertyValues>();
    private List<SkuValues> skudata = new ArrayList<SkuValues>();
    /**
     * Each selectList entry is an attrid whose part before ':' identifies its property group and
     * is parsed as an integer. selectappearList holds the matching display value at the same
     * index, so both lists must always be changed together.
     */
    private List<String> selectList = new ArrayList<String>();
    private List<String> selectappearList = new ArrayList<String>();
    /**
     * The '|'-joined forms of selectList and selectappearList, rebuilt from scratch on every
     * broadcast. attridappearstr is shown in the popup and copied to the detail page on confirm.
     */
    String attridstr = "", attridappearstr = "";
    private CustomerDialog dialog;
    private PopupWindow popupWindow;
    private Drawable drawable;
    /**
     * 1 while the product counts as collected, 0 otherwise. It starts from the server's
     * collectFlag and flips on each collection tap, which picks between the insert and delete
     * calls.
     */
    private int insertmygoodsflag = 0;
    /**
     * collectId is what delMyGoods sends; it comes from the detail response when the product is
     * already collected, or from the insert response. discountprice is the sale price text shown
     * on the page and in the popup.
     */
    private String collectId, discountprice;
    /**
     * Zero-padded hour, minute and second parts of the countdown and their joined text, rebuilt on
     * each tick.
     */
    String hourString = "", minuteString = "", secondString = "", appString = "";
    /**
     * Runs the countdown runnable on the main thread, one tick per second.
     */
    Handler handler = new Handler();
    /**
     * Treated as the number of seconds left in the sale, because the runnable subtracts one from
     * it every second.
     */
    private long endtime = 0;
    /**
     * robid is sent with the buy request. allcount is the stock shown on the page and in the
     * popup. limitcount is the per-person cap, where 0 means no cap is shown or checked.
     */
    private int robid, allcount = 0, limitcount = 0;
    /**
     * The SKU whose attrids all match the current selection; the buy button refuses to proceed
     * while it is null.
     */
    private SkuValues skuValues;


    /**
     * Receives each property value picked in the popup as a SubPropertyValues extra, merges it
     * into the selection, and re-matches the SKUs to decide whether the confirm button is usable.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        Gson gson = new Gson();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the select-product action is handled; it is the same action registered in
            // registerReceiver.
            if (intent.getAction().equals("com.soltebex.eshop.selectproductreceiver")) {
                boolean flag = false;
                // Both joined strings are reset here because the join loop below appends to them.
                attridstr = "";
                attridappearstr = "";
                SubPropertyValues subvalue = (SubPropertyValues) intent.getSerializableExtra("selectdata");
                // A value from a group that has already been chosen replaces that group's entry in
                // place, so the order is kept. For example, with selectList ["1:10","2:20"],
                // picking "2:21" gives ["1:10","2:21"]. flag records the replacement so the value
                // is not appended a second time.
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
                // A group that has not been chosen yet is appended to both lists, so its id and
                // display value share an index.
                if (!flag) {
                    selectList.add(subvalue.attrid);
                    selectappearList.add(subvalue.value);
                }

                // Puts '|' between items and none after the last one, e.g. ["1:10","2:21"] becomes
                // "1:10|2:21".
                for (int i = 0; i < selectList.size(); i++) {
                    if (i == selectList.size() - 1) {
                        attridstr += selectList.get(i);
                        attridappearstr += selectappearList.get(i);
                    } else {
                        attridstr += selectList.get(i) + "|";
                        attridappearstr += selectappearList.get(i) + "|";
                    }
                }

                // Keys the chosen attrids by their integer group id; since selectList keeps one
                // entry per group, the map holds the same entries as the list.
                Map<Integer, String> datamap = new HashMap<Integer, String>();
                for (int i = 0; i < selectList.size(); i++) {
                    datamap.put(Integer.parseInt(selectList.get(i).split(":")[0]), selectList.get(i));
                }
                // Finds the first SKU whose every '|'-separated attrid is among the chosen ones.
                // For example, a SKU with attrids "1:10|2:21" matches the selection above, while
                // "1:10|2:20" fails on "2:20". Only the SKU's own attrids are checked, so extra
                // chosen groups do not prevent a match. If nothing matches, confirm ends disabled
                // and skuValues keeps whatever it held before.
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
                        // Price and stock show the sale-wide discountprice and allcount whether or
                        // not a SKU matched; only the confirm button's clickability and colour
                        // depend on the match.
                        product_price.setText("￥" + discountprice);
                        product_stock.setText(String.valueOf(allcount));
                        product_selected_confirm.setClickable(false);
                        product_selected_confirm.setBackgroundResource(R.color.login_line_color);
                    } else {
                        // The first full match becomes the SKU to buy, re-enables confirm, and
                        // ends the search.
                        skuValues = skudata.get(i);
                        product_price.setText("￥" + discountprice);
                        product_stock.setText(String.valueOf(allcount));
                        product_selected_confirm.setClickable(true);
                        product_selected_confirm.setBackgroundResource(R.color.cart_bt_color);
                        break;
                    }
                }

                // Shows the joined display values of the current selection in the popup.
                product_selected.setText(attridappearstr);
            }
        }
    };

    /**
     * Registers with the app-local LocalBroadcastManager; onDestroy unregisters this same
     * receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soltebex.eshop.selectproductreceiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void setTitle() {
        setHeadViewVisiable(true);
        setBackViewVisiable(true);
        setTitleText("商品详情");
        setBackViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header back button simply closes this screen.
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The receiver is registered before any pick can arrive. initView and
        // initPopuptWindow must run before initViews, which uses mvp, and before initData, whose
        // network callback writes into the views and adapters they create.
        super.onCreate(savedInstanceState, R.layout.activity_rushbuyproductdetail);
        MyApplication.getInstance().add(this);
        registerReceiver();
        initView();
        initPopuptWindow();

        initViews();
        initData();
    }

    /**
     * Binds the detail-page views and routes their clicks to onClick.
     */
    private void initView() {
        productdetail_marketprice = (TextView) findViewById(R.id.productdetail_marketprice);
        productdetail_buy_maxcount = (TextView) findViewById(R.id.productdetail_buy_maxcount);
        productdetail_endtime = (TextView) findViewById(R.id.productdetail_endtime);
        productdetail_count = (TextView) findViewById(R.id.productdetail_count);
        mvp = (ViewPager) this.findViewById(R.id.home_viewpager);
        ll = (LinearLayout) this.findViewById(R.id.group);
        productdetail_comment_rl = (RelativeLayout) findViewById(R.id.productdetail_comment_rl);
        productdetail_name = (TextView) findViewById(R.id.productdetail_name);
        productdetail_price = (TextView) findViewById(R.id.productdetail_price);
        productdetail_express = (TextView) findViewById(R.id.productdetail_express);
        productdetail_express_address = (TextView) findViewById(R.id.productdetail_express_address);
        productdetail_selectgoods = (TextView) findViewById(R.id.productdetail_selectgoods);
        product_intro_listview = (MyListView) findViewById(R.id.product_intro_listview);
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
     * Builds the property-picker popup once. onClick shows and hides it, and the receiver and the
     * detail callback write into the views bound here (price, stock, selection text, confirm).
     */
    private void initPopuptWindow() {
        View popupView = getLayoutInflater().inflate(R.layout.activity_selectproduct, null, false);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.CustomerPopupWindowAnimation);
        //使其聚集；pw必须设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置是否获取焦点
        popupWindow.setFocusable(true);
        //设置点击外面是否消失
        popupWindow.setOutsideTouchable(false);

        selectpro_listview = (MyListView) popupView.findViewById(R.id.selectpro_type);
        product_img = (ImageView) popupView.findViewById(R.id.product_img);
        product_price = (TextView) popupView.findViewById(R.id.product_price);
        product_selected = (TextView) popupView.findViewById(R.id.product_selected);
        number_up = (ImageView) popupView.findViewById(R.id.number_up);
        number_selected = (TextView) popupView.findViewById(R.id.number_selected);
        number_down = (ImageView) popupView.findViewById(R.id.number_down);
        product_stock = (TextView) popupView.findViewById(R.id.product_stock);
        product_selected_confirm = (TextView) popupView.findViewById(R.id.product_selected_confirm);
        productselect_close = (ImageView) popupView.findViewById(R.id.productselect_close);

        // The adapter is given popdata itself, so the detail callback only needs to append to that
        // list and call notifyDataSetChanged.
        adapter = new SelectProductListAdapter(RushBuyProductDetailActivity.this, popdata, R.layout.activity_selectproduct_item);
        selectpro_listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        selectpro_listview.setOnItemClickListener(this);
        number_up.setOnClickListener(this);
        number_down.setOnClickListener(this);
        productselect_close.setOnClickListener(this);
        product_selected_confirm.setOnClickListener(this);
    }

  
    /**
     * Builds one indicator dot per carousel page, with the first one focused, and refreshes the
     * pager. With two or more pages it starts a background thread that, while isRunning holds,
     * sends the current index to viewHandler and then advances it every three seconds through
     * whatOption.
     */
    private void getIndexPic() {
        images = new ImageView[aViews.size()];
        // Clears any existing dots so a repeated call does not stack a second row.
        ll.removeAllViews();
        for (int i = 0; i < images.length; i++) {
            iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setPadding(10, 0, 0, 0);
            if (i == 0) {  //默认选中第一张图片
                iv.setImageResource(R.drawable.page_indicator_focused);
            } else {
                iv.setImageResource(R.drawable.page_indicator);
            }
            images[i] = iv;
            ll.addView(images[i]);
        }
        pa.notifyDataSetChanged();
        // A single image has nothing to cycle to, so auto-scroll only starts for two or more
        // pages.
        if (aViews.size() > 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        if (isContinue) {
                            // The pager may only be changed on the UI thread, so the thread passes
                            // the index as the message's what to viewHandler instead of touching
                            // mvp itself.
                            viewHandler.sendEmptyMessage(what.get());
                            whatOption();
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * 初始化Views等UI
     */
    private void initViews() {

        //adapter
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
                // Returning null means the pager keeps no saved adapter state.
                return null;
            }

            @Override
            public void startUpdate(View container) {
            }
        };
        //绑定适配器
        mvp.setCurrentItem(300);
        mvp.setAdapter(pa);
        mvp.setOnPageChangeListener(this);
        mvp.setOnTouchListener(this);
    }


    /**
     * Pauses auto-scroll on down and move events and resumes it on up or any other action. It
     * returns false so the ViewPager still receives and handles the swipe.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                isContinue = true;
                break;
            case MotionEvent.ACTION_DOWN:
                isContinue = false;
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
     * Advances the index and wraps it past the last page. With 3 pages the index goes 0, 1, 2,
     * then 3, which is greater than 2, so 3 - 3 = 0. It then sleeps three seconds on the carousel
     * thread; an interrupt only cuts the wait short.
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

    /**
     * Created during activity construction, so it is bound to the main looper and applies page
     * changes on the UI thread.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mvp.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Syncs what with the page the user landed on, so auto-scroll continues from there. After the
     * loop, only the dot at position is focused and every other dot is plain.
     */
    @Override
    public void onPageSelected(int position) {
        what.getAndSet(position);
        for (int i = 0; i < images.length; i++) {
            // 不管position是多少，都会把position设置为选中状态，也就是原点
            images[position].setImageResource(R.drawable.page_indicator_focused);

            if (position != i) {
                images[i].setImageResource(R.drawable.page_indicator);
            }
        }

    }

    /**
     * Creates a carousel page and loads the image path, prefixed with the server's upload
     * location, through Glide with a loading placeholder and cross-fade, then appends the page to
     * aViews.
     */
    public void addNetWorkImagesView(Context context, String imgUrl, int imgResId,
                                     View.OnClickListener onClickListener) {
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setOnClickListener(onClickListener);
        Glide.with(this).load("http://203.0.113.10/lbt-eshop-web/upload/" + imgUrl).centerCrop().placeholder(R.drawable.pic_loading).crossFade().into(img);
        aViews.add(img);
    }

    /**
     * Fallback page used when an image entry has no path; the resource is set as the view's
     * background.
     */
    private View addImageView(int imgResId) {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(imgResId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_up:
                // Increase has no upper bound here; the per-person limit is checked only when the
                // selection is confirmed.
                number_selected.setText(String.valueOf(Integer.parseInt(number_selected.getText().toString().trim()) + 1));
                break;
            case R.id.number_down:
                // Decrease never goes below 1; a value of 1 or less is reset to "1".
                if (Integer.parseInt(number_selected.getText().toString().trim()) > 1) {
                    number_selected.setText(String.valueOf(Integer.parseInt(number_selected.getText().toString().trim()) - 1));
                } else {
                    number_selected.setText("1");
                }
                break;
            // Toggles the popup, and on every tap clears both selection lists so earlier picks are
            // forgotten, then refreshes the property list.
            case R.id.productdetail_selectgoods:// 商品选择
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation((View) findViewById(R.id.selectpro_popupwindow), Gravity.BOTTOM, 0, 0);
                }
                selectList.clear();
                selectappearList.clear();
                adapter.notifyDataSetChanged();
                break;

            case R.id.productdetail_comment_rl:
                Intent commentintent = new Intent(RushBuyProductDetailActivity.this, CommentListActivity.class);
                commentintent.putExtra("goodsid", getIntent().getStringExtra("goodsid"));
                startActivity(commentintent);
                break;
            case R.id.productdetail_collections:
                // A null token opens the login screen. Otherwise the flag picks between insert and
                // delete, and it is flipped immediately without waiting for the server's answer.
                if (MyApplication.getInstance().getCurrentUser().token == null) {
                    startActivity(new Intent(RushBuyProductDetailActivity.this, LoginActivity.class));
                } else if (insertmygoodsflag == 0) {
                    insMyGoods();//收藏商品
                    insertmygoodsflag = 1;
                } else {
                    delMyGoods();//取消收藏
                    insertmygoodsflag = 0;
                }
                break;
            case R.id.productdetail_buy:
                // Buying needs a matched SKU and a confirmed selection; the label still equal to
                // the fixed text compared here means confirm has not replaced it yet.
                if (skuValues == null || StringUtils.isEqual(productdetail_selectgoods.getText().toString().trim(), "选择商品")) {
                    showToast(RushBuyProductDetailActivity.this, "请先选择商品属性");
                } else {
                    initOrderData();
                }
                break;
            case R.id.productselect_close:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation((View) findViewById(R.id.selectpro_popupwindow), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.product_selected_confirm:
                // When a limit is set, a quantity above it is refused and the popup stays open;
                // for example, with a limit of 2, a quantity of 3 shows the toast. Otherwise the
                // popup closes and the chosen values and sale price are copied to the detail page.
                if (limitcount != 0 && Integer.parseInt(number_selected.getText().toString().trim()) > limitcount) {
                    showToast(RushBuyProductDetailActivity.this, "超过单人限额个数");
                } else {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    productdetail_selectgoods.setText("已选商品属性：" + attridappearstr);
                    productdetail_price.setText("￥" + discountprice);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts the buy request with the token, goodsstatus "2", robid, an empty groupid, the goodsid
     * extra, the matched SKU id and the quantity. Only errorCode "0" opens OrderConfirmActivity
     * with the same values plus confirmtype "3"; any other code shows the server's message. Any
     * parse exception is only printed.
     */
    private void initOrderData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", MyApplication.getInstance().getCurrentUser().token);
        map.put("goodsstatus", "2");
        map.put("robid", String.valueOf(robid));
        map.put("groupid", "");
        map.put("goodsid", getIntent().getStringExtra("goodsid"));
        map.put("skuid", String.valueOf(skuValues.id));
        map.put("buycount", number_selected.getText().toString().trim());

        HttpRequest.getInstance().get(RushBuyProductDetailActivity.this, "http://203.0.113.10/lbt-eshop-web/api/goods/goToBuy", map, true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResult(JSONObject result) {


                try {
                    if (!StringUtils.isEqual(result.getString("errorCode"), "0")) {
                        showToast(RushBuyProductDetailActivity.this, result.getString("message"));
                    } else {
                        Intent orderintent = new Intent(RushBuyProductDetailActivity.this, OrderConfirmActivity.class);
                        orderintent.putExtra("goodsstatus", "2");
                        orderintent.putExtra("confirmtype", "3");
                        orderintent.putExtra("robid", String.valueOf(robid));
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
        });
    }

    /**
     * 添加我的收藏商品
     */
    private void insMyGoods() {
        // Sends the product id and token. The reply's message is always toasted, the collectid
        // from its data object is stored for a later delete, and errorCode "0" switches to the
        // pressed icon while any other code restores the normal one.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("goodsId", getIntent().getStringExtra("goodsid"));
        map.put("token", MyApplication.getInstance().getCurrentUser().token);

        HttpRequest.getInstance().jsonobjectpost(this, "http://203.0.113.10/lbt-eshop-web/api/myGoods/insertMyGoods", map, true, TAG, true, new HttpRequestCallback<JSONObject>() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResult(JSONObject result) {
                showToast(StringUtils.josnExist(result, "message"));

                try {
                    // A reply without a data object throws here; the catch lets the icon update
                    // below still run.
                    collectId = StringUtils.josnExist(result.getJSONObject("data"), "collectid");//获取收藏商品ID
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
                    changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
                } else {
                    changeTextDrawable(R.drawable.icon_prodetail_collections_normal);
                }
            }
        });
    }

    /**
     * 改变图片按钮
     */

    private void changeTextDrawable(int drawabletop) {
        // Replaces only the top compound drawable of the collection button; the other three sides
        // are cleared.
        drawable = getResources().getDrawable(drawabletop);
        productdetail_collections.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * 删除我的收藏商品
     */
    private void delMyGoods() {
        // Sends the stored collectId. Success restores the normal icon; failure keeps the pressed
        // one, matching the state before the tap.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("collectId", collectId);
        map.put("token", MyApplication.getInstance().getCurrentUser().token);

        HttpRequest.getInstance().jsonobjectpost(this, "http://203.0.113.10/lbt-eshop-web/api/myGoods/delMyGoods", map, true, TAG, true, new HttpRequestCallback<JSONObject>() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResult(JSONObject result) {
                showToast(StringUtils.josnExist(result, "message"));
                if (StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
                    changeTextDrawable(R.drawable.icon_prodetail_collections_normal);
                } else {
                    changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
                }
            }
        });
    }


    /**
     * The comment adapter is bound to commentdata before the fetch, so the callback only has to
     * append to the list and notify.
     */
    private void initData() {
        commentadapter = new ProductDetailCommentListAdapter(RushBuyProductDetailActivity.this, commentdata, R.layout.activity_productdetail_comment_item);
        product_comment_listview.setAdapter(commentadapter);
        getProductDetailInfo();
    }

    /**
     * Shows the server's error message in a custom dialog whose confirm closes this screen. The
     * width, screen width minus 150 pixels, is applied to the dialog's window after show().
     */
    private void productdetailDialog(String dialogmessage) {
        CustomerDialog.Builder builder = new CustomerDialog.Builder(RushBuyProductDetailActivity.this);
        builder.setTitle(null).setMessage(dialogmessage)
                .setCancelText(null)
                .setOnCancelClickListener(null)
                .setConfirmText(null)
                .setOnConfirmClickListener(new View.OnClickListener() {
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
     * 获取商品详情信息
     */

    public void getProductDetailInfo() {
        // goodsid and robid come from the launching intent. The token is added only when a user is
        // logged in, so logged-out users can still load the page.
        Map<String, String> map = new HashMap<String, String>();
        map.put("goodsid", getIntent().getStringExtra("goodsid"));
        map.put("robid", getIntent().getStringExtra("robid"));

        String token = MyApplication.getInstance().getCurrentUser().token;
        if (token != null) {
            map.put("token", token);
        }
        HttpRequest.getInstance().get(RushBuyProductDetailActivity.this, "http://203.0.113.10/lbt-eshop-web/api/goods/getGoodsDetails", map, true, TAG, Method.POST, false, new HttpRequestCallback<JSONObject>() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResult(JSONObject result) {
                Log.e(TAG, result.toString());

                if (result != null) {
                    // A non-zero errorCode shows the closing dialog, but parsing still continues
                    // below.
                    if (!StringUtils.isEqual(StringUtils.josnExist(result, "errorCode"), "0")) {
                        productdetailDialog(StringUtils.josnExist(result, "message"));
                    }


                    try {
                        Gson gson = new Gson();
                        //添加图片等信息
                        if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("imageList").toString(), "[]") && !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("imageList").toString(), "null")) {
                            ArrayList<BannerImage> imgList = gson.fromJson(result.getJSONObject("data").getJSONArray("imageList").toString(),
                                    new TypeToken<ArrayList<BannerImage>>() {
                                    }.getType());

                            List<String> urlList = new ArrayList<String>();
                            for (BannerImage bean : imgList) {
                                urlList.add(bean.path);
                                // An entry without a path gets the default image page, so the page
                                // count still equals the entry count.
                                if (bean.path == null) {
                                    aViews.add(addImageView(R.drawable.list_img_default));
                                } else {
                                    addNetWorkImagesView(RushBuyProductDetailActivity.this, bean.path, R.drawable.pic_loading, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                            }
                            //添加图片下标
                            getIndexPic();
                        }


                        //添加评论信息
                        if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("judgeList").toString(), "[]") && !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("judgeList").toString(), "null")) {
                            ArrayList<ProductDetailComment> commentList = gson.fromJson(result.getJSONObject("data").getJSONArray("judgeList").toString(),
                                    new TypeToken<ArrayList<ProductDetailComment>>() {
                                    }.getType());
                            if (commentList.size() > 0) {
                                for (ProductDetailComment b : commentList) {
                                    commentdata.add(b);
                                }
                            }
                        }
                        //添加商品选项大类信息
                        if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("propertyList").toString(), "[]") && !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("propertyList").toString(), "null")) {
                            ArrayList<PropertyValues> valuesList = gson.fromJson(result.getJSONObject("data").getJSONArray("propertyList").toString(),
                                    new TypeToken<ArrayList<PropertyValues>>() {
                                    }.getType());
                            if (valuesList.size() > 0) {
                                for (PropertyValues b : valuesList) {
                                    popdata.add(b);
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }


                        if (!StringUtils.isEqual(result.getJSONObject("data").getJSONArray("skuList").toString(), "[]") && !StringUtils.isEqual(result.getJSONObject("data").getJSONArray("skuList").toString(), "null")) {
                            ArrayList<SkuValues> valuesList = gson.fromJson(result.getJSONObject("data").getJSONArray("skuList").toString(),
                                    new TypeToken<ArrayList<SkuValues>>() {
                                    }.getType());
                            if (valuesList.size() > 0) {
                                for (SkuValues b : valuesList) {
                                    skudata.add(b);
                                }
                            }
                        }

                        // collectFlag seeds the collection toggle; a value of "1" shows the
                        // pressed icon and stores collectid so the first tap can delete it.
                        insertmygoodsflag = Integer.parseInt(result.getJSONObject("data").getString("collectFlag"));
                        if (result.getJSONObject("data").getString("collectFlag").equals("1")) {

                            changeTextDrawable(R.drawable.icon_prodetail_collections_pressed);
                            collectId = StringUtils.josnExist(result.getJSONObject("data"), "collectid");
                        }
                        productdetail_name.setText(StringUtils.josnExist(result.getJSONObject("data"), "goodsname"));
                        productdetail_express.setText(StringUtils.josnExist(result.getJSONObject("data"), "value1"));
                        productdetail_express_address.setText(StringUtils.josnExist(result.getJSONObject("data"), "value2"));
                        productdetail_comment.setText("(" + String.valueOf((StringUtils.josnIntExist(result.getJSONObject("data"), "judgeCount"))) + ")");

                        // Three intro rows in a fixed order: detail, service and product paths.
                        introdata.add(new ProductDetailIntro(StringUtils.josnExist(result.getJSONObject("data"), "goodsdetailpath")));
                        introdata.add(new ProductDetailIntro(StringUtils.josnExist(result.getJSONObject("data"), "servicepath")));
                        introdata.add(new ProductDetailIntro(StringUtils.josnExist(result.getJSONObject("data"), "productpath")));
                        introadapter = new ProductDetailIntroListAdapter(RushBuyProductDetailActivity.this, introdata, R.layout.activity_productdetail_intro_item);
                        product_intro_listview.setAdapter(introadapter);
                        Glide.with(RushBuyProductDetailActivity.this).load("http://203.0.113.10/lbt-eshop-web/upload/" + StringUtils.josnExist(result.getJSONObject("data"), "mainimage")).centerCrop().
                                placeholder(R.drawable.pic_loading).crossFade().into(product_img);

                        // The limitTimeRob object carries the sale's cap, countdown seconds,
                        // robid, stock and discount price.
                        limitcount = StringUtils.josnIntExist(result.getJSONObject("data").getJSONObject("limitTimeRob"), "limitcount");
                        if (limitcount != 0) {
                            productdetail_buy_maxcount.setVisibility(View.VISIBLE);
                            productdetail_buy_maxcount.setText("该商品每人限购" + limitcount + "件");
                        } else {
                            productdetail_buy_maxcount.setVisibility(View.GONE);
                        }
                        // Parsed as a long and used as the seconds remaining, which the runnable
                        // counts down.
                        endtime = Long.parseLong(result.getJSONObject("data").getJSONObject("limitTimeRob").getString("currentTimestamp"));
                        robid = StringUtils.josnIntExist(result.getJSONObject("data").getJSONObject("limitTimeRob"), "robid");
                        allcount = StringUtils.josnIntExist(result.getJSONObject("data").getJSONObject("limitTimeRob"), "count");
                        discountprice = StringUtils.josnExist(result.getJSONObject("data").getJSONObject("limitTimeRob"), "discountprice");
                        productdetail_count.setText("剩余库存：" + allcount);
                        product_stock.setText(String.valueOf(allcount));
                        // discountprice must be numeric here; a non-number throws, and the catch
                        // skips the remaining setup, including the countdown start.
                        product_price.setText("￥" + CommonUtil.formatincometext(Double.parseDouble(discountprice)));
                        product_selected.setText("无");
                        productdetail_price.setText("￥" + CommonUtil.formatincometext(Double.parseDouble(discountprice)));
                        productdetail_marketprice.setText("￥" + CommonUtil.formatincometext(Double.parseDouble(StringUtils.josnExist(result.getJSONObject("data"), "price"))));
                        // Strikes through the market price so it reads as the pre-sale price next
                        // to the discount.
                        productdetail_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        productdetail_marketprice.getPaint().setAntiAlias(true);//抗锯齿
                        // Starts the countdown one second from now; the runnable keeps reposting
                        // itself from then on.
                        handler.postDelayed(runnable, 1000);
                        commentadapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Each tick removes one second and redraws the remaining time. For example, endtime 3726
     * becomes 3725, which formats as "1:2:5" and is padded to "01:02:05". At zero or below it
     * shows all zeros and stops reposting.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            //开始计时
            endtime = endtime - 1;
            if (endtime > 0) {
                appString = formatLongToTimeStr(endtime);//计算剩余时间
                // Pads each single-digit part with a leading zero; longer parts, such as hours of
                // 100 or more, are used as they are.
                if (formatLongToTimeStr(endtime).split(":")[0].length() == 1) {
                    hourString = "0" + formatLongToTimeStr(endtime).split(":")[0];
                } else {
                    hourString = formatLongToTimeStr(endtime).split(":")[0];
                }
                if (formatLongToTimeStr(endtime).split(":")[1].length() == 1) {
                    minuteString = "0" + formatLongToTimeStr(endtime).split(":")[1];
                } else {
                    minuteString = formatLongToTimeStr(endtime).split(":")[1];
                }
                if (formatLongToTimeStr(endtime).split(":")[2].length() == 1) {
                    secondString = "0" + formatLongToTimeStr(endtime).split(":")[2];
                } else {
                    secondString = formatLongToTimeStr(endtime).split(":")[2];
                }
                appString = hourString + ":" + minuteString + ":" + secondString;
                productdetail_endtime.setText("距结束 " + appString);
                handler.postDelayed(this, 1000);
            } else {
                productdetail_endtime.setText("00:00:00");
            }
        }
    };

    @Override
    protected void onCancelHttpRequest() {
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //将秒数转换为时:分:秒格式
    public String formatLongToTimeStr(Long time) {
        int hour = 0;
        int minute = 0;
        int second = time.intValue();

        if (second >= 60) {
            minute = second / 60;         //取整
            second = second % 60;         //取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        String strtime = (hour) + ":" + (minute) + ":" + (second);
        return strtime;
    }

    /**
     * Ends the carousel loop, which stops once its current three-second sleep finishes, removes
     * any pending countdown tick, and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        handler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
