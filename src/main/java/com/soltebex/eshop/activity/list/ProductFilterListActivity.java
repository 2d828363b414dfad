/*
 * Shows a filterable product list: a sort bar (complex popup, sales, price and filter drawer) and
 * a search box set the sort fields and search preferences, and each change rebuilds one argument
 * bundle that replaces both the side filter fragment and the list fragment. The query sent depends
 * on the "searchflag" and "classflag" preferences and on the intent extras "data" and "keyword". A
 * search from the box rewrites those preferences, so later rebuilds on this screen do a keyword
 * search. The popup rows come from the "selectflag" preference, which a row tap rewrites before
 * the rows and the list are rebuilt. initView must run before initData, which reads the search
 * box.
 */
package com.soltebex.eshop.activity.list;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.adapter.ProductComplexPopUpListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.ProductComplex;
import com.soltebex.eshop.entity.ProductThirdType;
import com.soltebex.eshop.fragment.ProductListFragment;
import com.soltebex.eshop.fragment.SlideFitrerFragment;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.FragmentUtils;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.PreferencesUtils;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.BackHandledInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表筛选
 * 
 */
@SuppressLint("CutPasteId")
public class ProductFilterListActivity extends BaseActivity implements
		View.OnClickListener, BackHandledInterface, AdapterView.OnItemClickListener {
	/**
	 * Checked state marks the active sort tab; onClick checks one of these and clears the others
	 * by hand rather than through a group.
	 */
	private CheckBox pro_complex, pro_sales, // 综合、销量、筛选
			pro_slide;
	/**
	 * pro_price is a plain TextView, so its active state is shown by text colour and an arrow icon
	 * set in changeTextDrawable.
	 */
	private TextView pro_price, img_back;// 价格
	private RelativeLayout drawer_content; // 侧滑菜单
	private EditText keyword_edit;
	private DrawerLayout mDrawerLayout; // 侧滑控件
	private Drawable drawable;
	/**
	 * Set by fragments through setSelectedFragment; onBackPressed gives it the first chance to
	 * consume the back key.
	 */
	private BaseFragment mBackHandedFragment;
	/**
	 * Anchor below which the complex popup drops down.
	 */
	private ImageView popup_ll; // 综合popupwindow
	// 综合菜单横向列表
	private ProductComplexPopUpListAdapter adapter;

	private ListView complexdata_listview;

	private PopupWindow popupWindow;

	/**
	 * The one list instance handed to the popup adapter; getPopData clears and refills it in place
	 * and it is never reassigned.
	 */
	private List<ProductComplex> popdata = new ArrayList<ProductComplex>();

	private static final String TAG = ProductFilterListActivity.class
			.getSimpleName();

	// 传入后台参数，2--销量、3--价格
	private int type = 2, sort = 1;

	/********************************* 初始化 *********************************/
	/**
	 * 标题栏处理
	 */
	@Override
	protected void setTitle() {
		// The layout has its own header with a back button and search box, so the shared title bar
		// is hidden.
		setHeadViewVisiable(false);
	}

	/***************************** Activity生命周期 ****************************/
	/** onCreate **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_productfilter);
		MyApplication.getInstance().add(this);
		// Views must be found first, because initData reads the search box text when it builds its
		// bundle.
		initView();
		initPopuptWindow();
		initData();
	}

	/**
	 * 初始化综合的popupwindow
	 */
	private void initPopuptWindow() {
		View popupView = getLayoutInflater().inflate(
				R.layout.popupwindow_pro_complex, null, false);
		popupWindow = new PopupWindow(popupView,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// An empty background, together with focusable and outside-touchable, lets a touch outside
		// the window or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		complexdata_listview = (ListView) popupView
				.findViewById(R.id.popup_complex_listview);
		// getPopData fills popdata from the stored selection before the adapter first gets it.
		adapter = new ProductComplexPopUpListAdapter(this, getPopData(),
				R.layout.popupwindow_pro_complexlist_item);
		complexdata_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		complexdata_listview.setOnItemClickListener(this);
	}

	/**
	 * 综合菜单数据源
	 */
	private List<ProductComplex> getPopData() {
		// Clearing first makes repeated calls replace the rows rather than append to them.
		popdata.clear();
		if (TextUtils.isEmpty(PreferencesUtils.getString(this, "selectflag"))) {
			popdata.add(new ProductComplex("最新上架", 1));
			popdata.add(new ProductComplex("评论最多", 0));
		} else {
			// The second constructor argument is 1 for the row matching the stored selection and 0
			// for the other: no value or "0" flags 最新上架, "1" flags 评论最多, and any other number
			// leaves the list empty. onItemClick stores the value as the tapped row position.
			switch (Integer.parseInt(PreferencesUtils.getString(this,
					"selectflag"))) {
			case 0:
				popdata.add(new ProductComplex("最新上架", 1));
				popdata.add(new ProductComplex("评论最多", 0));
				break;
			case 1:
				popdata.add(new ProductComplex("最新上架", 0));
				popdata.add(new ProductComplex("评论最多", 1));
				break;
			default:
				break;
			}
		}
		return popdata;
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		pro_complex = (CheckBox) findViewById(R.id.pro_complex);
		pro_sales = (CheckBox) findViewById(R.id.pro_sales);
		pro_price = (TextView) findViewById(R.id.pro_price);
		pro_slide = (CheckBox) findViewById(R.id.pro_slide);
		View filterhead = findViewById(R.id.product_filter_head);
		img_back = (TextView) filterhead.findViewById(R.id.img_back);
		keyword_edit = (EditText) filterhead.findViewById(R.id.goods_search);
		// When searchflag is 3, initData also takes the keyword from the intent, so the box shows
		// the keyword being searched; the cursor goes to the end and focus is cleared.
		if (PreferencesUtils.getInt(this, "searchflag") == 3) {
			keyword_edit.setText(getIntent().getStringExtra("keyword"));
			CommonUtil.moveCursor2End(keyword_edit);
			keyword_edit.clearFocus();
		}
		popup_ll = (ImageView) findViewById(R.id.popup_ll);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer_content = (RelativeLayout) findViewById(R.id.drawer_content);

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the keyboard search action is handled and consumed; other actions return false so
		// default handling continues.
		keyword_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isok = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// With non-blank text, searchflag 2 and classflag 1 send initData into its
					// last branch, which searches by the typed keyword with an empty data string.
					// These stored flags stay set for later rebuilds.
					if (!TextUtils.isEmpty(keyword_edit.getText().toString()
							.trim())
							|| !StringUtils.isEqual(keyword_edit.getText()
									.toString().trim(), "")) {
						PreferencesUtils.putInt(ProductFilterListActivity.this,
								"searchflag", 2);
						PreferencesUtils.putInt(ProductFilterListActivity.this,
								"classflag", 1);
						initData();
					}
					// The keyboard is hidden whether or not a search ran, but only while the box
					// is still attached to a window.
					if (keyword_edit.getWindowToken() != null) {
						CommonUtil
								.hideInputMethod(ProductFilterListActivity.this,
										keyword_edit.getWindowToken());
					}
					isok = true;
				}
				return isok;
			}
		});
		pro_complex.setOnClickListener(this);
		pro_sales.setOnClickListener(this);
		pro_price.setOnClickListener(this);
		pro_slide.setOnClickListener(this);
	}

	/**
	 * Rebuilds the query from current state and replaces both fragments; called on create, on
	 * search, on a sales or price tap and on a popup row choice.
	 */
	private void initData() {
		Bundle bundle = new Bundle();
		// Three modes by searchflag: 1 sends flag "3" with the intent's int data (0 if absent) and
		// its keyword; 3 sends flag "4" with empty data and the intent's keyword; any other value
		// sends flag "1" with the box's keyword.
		if (PreferencesUtils.getInt(this, "searchflag") == 1) {
			bundle.putString("flag", "3");
			bundle.putInt("data", getIntent().getIntExtra("data", 0));
			bundle.putString("keyword", getIntent().getStringExtra("keyword"));
		} else if (PreferencesUtils.getInt(this, "searchflag") == 3) {
			bundle.putString("flag", "4");
			bundle.putSerializable("data", "");
			bundle.putString("keyword", getIntent().getStringExtra("keyword"));
		} else {
			bundle.putString("flag", "1");
			// classflag 1, set by the search action, sends an empty data string instead of the
			// ProductThirdType passed in the intent.
			if (PreferencesUtils.getInt(this, "classflag") == 1) {
				bundle.putString("data", "");
			} else {
				bundle.putSerializable("data",
						(ProductThirdType) getIntent().getSerializableExtra(
								"data"));
			}
			bundle.putString("keyword", keyword_edit.getText().toString()
					.trim());
		}
		// Sort fields go as strings; after one price tap from the start, type 3 and sort 0 give
		// "3" and "0".
		bundle.putString("type", String.valueOf(type));
		bundle.putString("sort", String.valueOf(sort));

		// The price range always starts empty here.
		bundle.putString("fromprice", "");
		bundle.putString("toprice", "");

		// The same bundle goes to the drawer's filter fragment and to the list fragment, so both
		// get identical criteria.
		FragmentUtils.replaceFragment(getSupportFragmentManager(),
				R.id.drawer_content, SlideFitrerFragment.class, bundle);
		FragmentUtils.replaceFragment(getSupportFragmentManager(),
				R.id.fragment_container, ProductListFragment.class, bundle);
	}

	/**
	 * 取消网络请求
	 */
	@Override
	protected void onCancelHttpRequest() {
		// Cancels pending requests made under this activity's TAG.
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	/***************************** 回调 *****************************/
	/** 点击事件 **/
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// type 2 means sales and 3 means price, with sort as the order flag (1 or 0); a popup row
		// instead sets type to its position.
		switch (v.getId()) {
		// The complex tab only toggles its popup and leaves type and sort as they are; the list
		// reloads once a popup row is chosen.
		case R.id.pro_complex:
			pro_complex.setChecked(true);
			pro_sales.setChecked(false);
			pro_slide.setChecked(false);
			changeTextDrawable(R.color.black, R.drawable.icon_pricenormal);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(popup_ll);
			}
			break;
		case R.id.pro_sales:
			pro_complex.setChecked(false);
			pro_sales.setChecked(true);
			changeTextDrawable(R.color.black, R.drawable.icon_pricenormal);
			pro_slide.setChecked(false);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			type = 2;
			sort = 1;
			initData();
			break;
		case R.id.pro_price:
			pro_complex.setChecked(false);
			pro_sales.setChecked(false);
			pro_slide.setChecked(false);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			type = 3;
			// Each price tap flips sort: from 1 the first tap gives 0 with the up arrow and the
			// next gives 1 with the down arrow. Coming from the sales tab, sort is 1, so price
			// starts at 0.
			if (sort == 1) {
				sort = 0;
				changeTextDrawable(R.color.cart_bt_color,
						R.drawable.icon_price_up);
			} else {
				sort = 1;
				changeTextDrawable(R.color.cart_bt_color,
						R.drawable.icon_price_down);
			}
			initData();
			break;
		// The filter tab only opens the drawer holding the filter fragment; nothing reloads here.
		case R.id.pro_slide:
			pro_complex.setChecked(false);
			pro_sales.setChecked(false);
			pro_slide.setChecked(true);
			changeTextDrawable(R.color.black, R.drawable.icon_pricenormal);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// 打开右侧菜单
			mDrawerLayout.openDrawer(drawer_content);
			break;
		}
	}

	/**
	 * setCompoundDrawables draws the drawable at its own bounds, so the bounds are set to its
	 * minimum size first; without them the icon would not show.
	 */
	private void changeTextDrawable(int textColor, int drawableright) {
		pro_price.setTextColor(this.getResources().getColor(textColor));
		drawable = this.getResources().getDrawable(drawableright);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		pro_price.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	/**
	 * The selected fragment may consume the back key; otherwise one back stack entry is popped, or
	 * the activity finishes when the stack is empty.
	 */
	@Override
	public void onBackPressed() {
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				finish();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.popup_complex_listview:
			// The popup is normally showing when one of its rows is tapped, so this closes it.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(popup_ll);
			}
			// type takes the row position, 0 or 1, in place of the sales or price type; sort keeps
			// its last value.
			type = position;
			// Stored so that getPopData flags the tapped row when it refills the list below.
			PreferencesUtils.putString(getApplicationContext(), "selectflag",
					String.valueOf(position));
			if (position == 0) {
				pro_complex.setText("最新上架");
			} else {
				pro_complex.setText("评论最多");
			}
			getPopData(); // 重新刷新数据源
			adapter.notifyDataSetChanged();
			initData();
			break;
		}
	}

}
