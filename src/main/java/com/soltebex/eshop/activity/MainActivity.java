/*
 * Hosts four bottom tabs (home, classification, cart, mine). Each tab's fragment is swapped into
 * R.id.content through FragmentUtils.switchFragment, and the fragment now shown is kept in the
 * static currentFragment. On creation it picks the starting tab from the "checkedId" intent extra,
 * asks the server for version data and registers a receiver for two cart actions. Moving to the
 * cart or mine tab broadcasts a cart refresh; the receiver then fetches the count over HTTP and
 * shows or hides a badge on the cart button. Back presses go first to the fragment set through
 * setSelectedFragment, then to the back stack, then to a double-tap exit.
 */
package com.soltebex.eshop.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.RadioButton;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Global;
import com.soltebex.eshop.fragment.CartFragment;
import com.soltebex.eshop.fragment.ClassificationTwoFragment;
import com.soltebex.eshop.fragment.HomeFragment;
import com.soltebex.eshop.fragment.MineFragment;
import com.soltebex.eshop.service.UpdateService;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.FragmentUtils;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.BadgeView;
import com.soltebex.eshop.view.FlowRadioGroup;
import com.soltebex.interfaces.BackHandledInterface;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BackHandledInterface {

	private static final String TAG = MainActivity.class.getSimpleName();
	private RadioButton rbtn_home, rbtn_class, rbtn_cart, rbtn_mine;
	private FlowRadioGroup radioGroup;
	/**
	 * Static, so it outlives this instance. It is passed into switchFragment as the fragment being
	 * replaced, so every switch stores the returned fragment back here.
	 */
	public static Fragment currentFragment;
	/**
	 * Fragment given the first chance at back presses; it stays null until a fragment calls
	 * setSelectedFragment.
	 */
	private BaseFragment mBackHandedFragment;
	BadgeView cartbadge = null;
	public static boolean isForeground = false;
	/**
	 * Last known cart count; zero means the badge is hidden.
	 */
	private int carsNum = 0;
	/**
	 * Holds whichever update dialog, optional or forced, was built last.
	 */
	private Dialog noticeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers this activity with the application, whose finishAll is called by the forced
		// update dialog's exit button.
		MyApplication.getInstance().add(this);
		// Must run before the listener is attached. It assigns radioGroup, which the next call
		// needs, and checks the starting button while no listener exists, so that check does not
		// switch fragments a second time.
		initView();
		getServerVersionInfo();
		// The receiver stays registered until onDestroy removes it.
		registerReceiver();
		radioGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_home:
					// Pops one pushed entry synchronously, so the switch below acts on the state
					// after the pop.
					if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getSupportFragmentManager().popBackStackImmediate();
					}
					currentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, currentFragment, HomeFragment.class, null);
					break;
				case R.id.rbtn_classification:
					if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getSupportFragmentManager().popBackStackImmediate();
					}
					currentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, currentFragment,
							ClassificationTwoFragment.class, null);
					break;
				case R.id.rbtn_cart:
					if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getSupportFragmentManager().popBackStackImmediate();
					}
					currentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, currentFragment, CartFragment.class, null);
					// The cart and mine tabs also broadcast a cart refresh and a login action; the
					// cart action reaches this activity's receiver, which refetches the count.
					sendMyBro();
					break;
				case R.id.rbtn_mine:
					if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getSupportFragmentManager().popBackStackImmediate();
					}
					currentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, currentFragment, MineFragment.class, null);
					sendMyBro();
					break;
				}
			}
		});
	}

	@Override
	public void getServerVersionInfo() {
		try {
			PackageManager manager = this.getPackageManager();
			final PackageInfo pi = manager.getPackageInfo(this.getPackageName(), 0);
			String url = "http://203.0.113.10/lbt-eshop-web/api/login/controlVersion/getVersion";

			HttpRequest.getInstance().get(this, url, null, true, TAG, Method.POST, false, new HttpRequestCallback<JSONObject>() {

				@Override
				public void onResult(JSONObject result) {
					try {
						JSONArray array = result.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							// Index 0 is read on every pass, so only the first element is used
							// whatever the array length. An empty array leaves the Global values
							// as they were.
							JSONObject resobj = array.getJSONObject(0);
							Global.serverVersionCode = StringUtils.formatInt(StringUtils.josnExist(resobj, "version"));
							Global.serverVersionName = StringUtils.josnExist(resobj, "versionName");
							Global.downloadDir1 = StringUtils.josnExist(resobj, "download");
							Global.downloadDir2 = StringUtils.josnExist(resobj, "download");
							Global.fileName = StringUtils.josnExist(resobj, "fileName");
							Global.fileSize = StringUtils.josnExist(resobj, "fileSize");
							Global.forceUpdate = StringUtils.josnExist(resobj, "forceUpdate");
						}
						Log.e(TAG, "==1==" + pi.versionName.compareTo(Global.serverVersionName));
						// Only version codes decide. For example, installed 5 against server 6
						// opens a dialog, while server 5 opens none. The name comparison above is
						// only logged.
						if (pi.versionCode < Global.serverVersionCode) {
							// A forceUpdate of exactly "1" picks the forced dialog; any other
							// value, including absent, picks the optional one.
							if (StringUtils.isEqual(Global.forceUpdate, "1")) {
								showforceNoticeDialog();
							} else {
								showNoticeDialog();
							}
						}

					} catch (Exception e) {
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The message shows the server version name, the file size in KB and the update text.
	 * "Immediate" starts UpdateService with the file name and the first download URL; "later" only
	 * dismisses.
	 */
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.version_has_update));
		StringBuffer updateMsg = new StringBuffer();
		updateMsg.append(getString(R.string.version_update_version_no));
		updateMsg.append(Global.serverVersionName);
		updateMsg.append("\n");
		updateMsg.append(getString(R.string.version_update_version_size));
		// parseInt throws on an empty or non-numeric fileSize. Called from onResult, that is
		// absorbed by the catch there and no dialog appears. %,d adds digit grouping to the
		// number.
		updateMsg.append(StringUtils.stringFormat("%,d", Integer.parseInt(Global.fileSize)) + "KB");
		updateMsg.append("\n");
		updateMsg.append("\n");
		updateMsg.append(getString(R.string.version_update_message));
		builder.setMessage(updateMsg.toString());
		builder.setNegativeButton(getString(R.string.version_update_immediate), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(MainActivity.this, UpdateService.class);
				intent.putExtra("Key_App_Name", Global.fileName);
				intent.putExtra("Key_Down_Url", Global.downloadDir1);
				startService(intent);
			}
		});
		builder.setPositiveButton(getString(R.string.version_update_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		// Neither the back key nor an outside touch closes it, so the user must press a button.
		noticeDialog.setCancelable(false);
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * Same message with the forced text. Its second button ends the app instead of postponing, so
	 * the app cannot be kept open without updating.
	 */
	public void showforceNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.version_has_update));
		StringBuffer updateMsg = new StringBuffer();
		updateMsg.append(getString(R.string.version_update_version_no));
		updateMsg.append(Global.serverVersionName);
		updateMsg.append("\n");
		updateMsg.append(getString(R.string.version_update_version_size));
		updateMsg.append(StringUtils.stringFormat("%,d", Integer.parseInt(Global.fileSize)) + "KB");
		updateMsg.append("\n");
		updateMsg.append("\n");
		updateMsg.append(getString(R.string.version_update_force_message));
		builder.setMessage(updateMsg.toString());
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.version_update_immediate), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(MainActivity.this, UpdateService.class);
				intent.putExtra("Key_App_Name", Global.fileName);
				intent.putExtra("Key_Down_Url", Global.downloadDir1);
				startService(intent);
			}
		});
		builder.setPositiveButton(getString(R.string.version_update_not), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closes registered activities through the application, then kills the process and
				// exits the VM.
				MyApplication.getInstance().finishAll();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * One action reports a count already stored on the current user; the other asks for a fresh
	 * count from the server.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.soltebex.eshop.cartcountreceiver");
		filter.addAction("com.soltebex.eshop.cartreceiver");
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.soltebex.eshop.cartcountreceiver")) {
				// The count comes from the current user object, not from the intent, so a sender
				// of this action must update that field first.
				carsNum = MyApplication.getInstance().getCurrentUser().carsNum;
				if (carsNum == 0) {
					// Hides the badge only when it is visible.
					if (cartbadge.isShown()) {
						cartbadge.toggle();
					}
				} else {
					cartbadge.setBadgeMargin(0);
					cartbadge.setBadgeMargin(0, 5);
					cartbadge.setText(String.valueOf(carsNum));
					cartbadge.show();
				}
			} else if (intent.getAction().equals("com.soltebex.eshop.cartreceiver")) {

				// Fetches only for a logged-in user; with a null token the badge is left
				// unchanged.
				if (MyApplication.getInstance().getCurrentUser().token != null) {
					getCarCount();
				}
			}
		}
	};

	/**
	 * Posts the user's token and reads the integer "data" field as the count, then applies the
	 * same show-or-hide badge rule as the receiver. A missing or non-integer field is caught and
	 * logged; network errors are ignored.
	 */
	private void getCarCount() {
		Map<String, String> map = new HashMap<>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/lbt-eshop-web/api/shopcard/getCarCount", map, false, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				try {
					carsNum = result.getInt("data");
					if (carsNum == 0) {
						if (cartbadge.isShown()) {
							cartbadge.toggle();
						}
					} else {
						cartbadge.setBadgeMargin(0);
						cartbadge.setBadgeMargin(0, 5);
						cartbadge.setText(String.valueOf(carsNum));
						cartbadge.show();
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
	 * Binds the views, attaches the badge to the cart button and shows the fragment named by
	 * "checkedId": 0 (also the default) for home, 1 for classification, 2 for cart, 3 for mine.
	 * Any other value shows no fragment and checks no button.
	 */
	private void initView() {
		radioGroup = (FlowRadioGroup) findViewById(R.id.rg);
		rbtn_home = (RadioButton) findViewById(R.id.rbtn_home);
		rbtn_class = (RadioButton) findViewById(R.id.rbtn_classification);
		rbtn_cart = (RadioButton) findViewById(R.id.rbtn_cart);
		rbtn_mine = (RadioButton) findViewById(R.id.rbtn_mine);
		cartbadge = new BadgeView(this, rbtn_cart);
		cartbadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		// carsNum is still 0 at creation, so this only hides a badge that is already visible.
		if (carsNum == 0 && cartbadge.isShown()) {
			cartbadge.toggle();
		}
		CommonUtil.hideInputMethod(this, radioGroup.getWindowToken());

		switch (getIntent().getIntExtra("checkedId", 0)) {
		case 0:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
			}
			currentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, currentFragment, HomeFragment.class, null);
			rbtn_home.setChecked(true);
			break;
		case 1:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
			}
			currentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, currentFragment, ClassificationTwoFragment.class, null);
			rbtn_class.setChecked(true);
			break;
		case 2:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
			}
			currentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, currentFragment, CartFragment.class, null);
			rbtn_cart.setChecked(true);
			sendMyBro();
			break;
		case 3:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
			}
			currentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, currentFragment, MineFragment.class, null);
			rbtn_mine.setChecked(true);
			sendMyBro();
			break;
		}
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onBackPressed() {
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				CommonUtil.exitBy2Click(this);
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * The cart action is handled by this activity's receiver; the login action is not in its
	 * filter.
	 */
	private void sendMyBro() {
		Intent intent = new Intent("com.soltebex.eshop.cartreceiver");
		sendBroadcast(intent);
		Intent loginintent = new Intent("com.soltebex.eshop.loginreceiver");
		sendBroadcast(loginintent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same receiver object registered in onCreate.
		unregisterReceiver(receiver);
	}

}
