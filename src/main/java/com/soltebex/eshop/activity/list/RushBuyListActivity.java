/*
 * Hosts two flash-sale tabs, current sales and upcoming sales, and swaps their fragments in one
 * container when the header radio group changes. The static currentFragment is passed to
 * FragmentUtils.switchFragment and then replaced by its result, so each switch is told which
 * fragment is showing. Because the field is static, all instances of this activity share it.
 * Before each switch, one back stack entry is popped at once, so a pushed fragment is removed
 * before the tab changes.
 */
package com.soltebex.eshop.activity.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.fragment.PrePareRushBuyListFragment;
import com.soltebex.eshop.fragment.RushingBuyListFragment;
import com.soltebex.eshop.utils.FragmentUtils;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.interfaces.BackHandledInterface;

/**
 * 限时抢购的列表
 * 
 */
public class RushBuyListActivity extends BaseActivity implements
		BackHandledInterface {

	// 切换显示不同的Fragment
	private RadioGroup top_title_ll;
	private ImageView backImageView;// 返回按钮
	// 当前的fragment
	public static Fragment currentFragment;

	private BaseFragment mBackHandedFragment;
	
	private static final String TAG = RushBuyListActivity.class
			.getSimpleName();

	/********************************* 初始化 *********************************/
	/**
	 * 标题栏处理
	 */
	@Override
	protected void setTitle() {
		// The layout has its own header with a back button and the tab group, so the shared title
		// bar is hidden.
		setHeadViewVisiable(false);
	}

	/**************** Activity生命周期 ***************/
	/** onCreate **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_listview_rushbuy);
		MyApplication.getInstance().add(this);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// popBackStackImmediate pops only the top entry, and does it at once, so the switch below
		// runs on the state without it.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}
		// The first tab shown is the current-sales list.
		currentFragment = FragmentUtils.switchFragment(
				getSupportFragmentManager(), R.id.rushbuy_content,
				currentFragment, RushingBuyListFragment.class, null);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		View headView = findViewById(R.id.rushbuy_head);
		backImageView = (ImageView) headView.findViewById(R.id.backViewTwo);
		top_title_ll = (RadioGroup) headView.findViewById(R.id.top_title_ll);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_title_ll
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Both cases repeat initData's pop-then-switch and differ only in the
						// fragment class.
						switch (checkedId) {
						case R.id.top_titleone: // 限时抢购
							if (getSupportFragmentManager()
									.getBackStackEntryCount() > 0) {
								getSupportFragmentManager()
										.popBackStackImmediate();
							}
							currentFragment = FragmentUtils
									.switchFragment(getSupportFragmentManager(),
											R.id.rushbuy_content,
											currentFragment,
											RushingBuyListFragment.class, null);
							break;
						case R.id.top_titletwo: // 抢购预告
							if (getSupportFragmentManager()
									.getBackStackEntryCount() > 0) {
								getSupportFragmentManager()
										.popBackStackImmediate();
							}
							currentFragment = FragmentUtils
									.switchFragment(getSupportFragmentManager(),
											R.id.rushbuy_content,
											currentFragment,
											PrePareRushBuyListFragment.class,
											null);
							break;
						}
					}
				});
	}
	
	/**
	 * 取消网络请求
	 */
	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		mBackHandedFragment = selectedFragment;
	}

}
