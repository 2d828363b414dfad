/*
 * Abstract base for the app's activities that wraps each screen's layout under a shared title bar
 * and adds dialog, toast and version-check helpers. The two-argument onCreate inflates the title
 * bar, runs the setTitle hook, stacks the bar over the given content layout and registers the
 * activity with MyApplication; the title setters, the dynamically added header buttons and
 * clearTitle then work on those views. onStop closes the progress dialog and calls the subclass's
 * onCancelHttpRequest. checkAuthority starts a version check: checkVersion shows a waiting dialog,
 * getServerVersionInfo fetches version JSON into Global fields and a result code, and the Handler
 * dismisses the dialog and routes that code to UpdateManager, a toast or doPostExcute.
 */
package com.soltebex.eshop.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.soltebex.eshop.R;
import com.soltebex.eshop.core.BaseProgressDialog;
import com.soltebex.eshop.core.UpdateManager;
import com.soltebex.eshop.entity.Global;
import com.soltebex.eshop.utils.PreferencesUtils;
import com.soltebex.eshop.utils.StringUtils;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Time of the last accepted click, shared by all buttons made by setImageButton for their
	 * one-second click filter.
	 */
	private long lastClick;

	private View titleView;

	public static final int TO_MIDDLE = 1;
	public static final int TO_RIGHT = 1;
	/**
	 * Location codes for setImageButton: 1 puts a button on the right side, 2 on the left.
	 */
	public static final int TO_LEFT = 2;


	private RelativeLayout titleLayout;
	private TextView img_right;
	private ImageView img_middle;

	private TextView backView;

	private TextView textView;

	private View iconView;
	private ImageView backViewTwo;
	private boolean isExit = false;

	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	private Toast toast;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void onCreate(Bundle savedInstanceState, int res) {
		super.onCreate(savedInstanceState);
		// Added to the application's activity list here and removed from it in onDestroy.
		MyApplication.getInstance().add(this);
		context = this;
		// The window resizes when the keyboard opens, and the keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		titleView = View.inflate(this, R.layout.layout_base_activity_head, null);
		titleLayout = (RelativeLayout) titleView.findViewById(R.id.topTitle);
		textView = (TextView) titleView.findViewById(R.id.top_title);
		backView = (TextView) titleView.findViewById(R.id.img_back);
		backViewTwo = (ImageView) titleView.findViewById(R.id.backViewTwo);
		img_right = (TextView) titleView.findViewById(R.id.img_right);
		img_middle = (ImageView) titleView.findViewById(R.id.img_middle);
		// Runs after the title views are found and before the content is inflated, so an override
		// can already use the title text and buttons.
		setTitle();
		View contentView = View.inflate(this, res, null);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(titleView);
		// Content fills all remaining space under the title bar.
		layout.addView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout); // 设置内容
	}

	/**
	 * 控制返回键的功能
	 * 
	 * @param l
	 */
	public void setBackViewOnClickListener(final OnClickListener l) {
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				l.onClick(v);
			}
		});
	}

	public void setBackViewVisiable(boolean visiable) {
		if (backView != null) {
			if (visiable) {
				backView.setVisibility(View.VISIBLE);
			} else {
				// GONE also removes the view's space from the layout, unlike INVISIBLE.
				backView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 
	 * @param visiable
	 *            是否显示
	 */
	public void setBackViewTwoVisiable(boolean visiable) {
		if (backViewTwo != null) {
			if (visiable) {
				backViewTwo.setVisibility(View.VISIBLE);
			} else {
				backViewTwo.setVisibility(View.GONE);
			}
		}
	}

	public void setBackViewTwoIcon(int resId) {
		if (backViewTwo != null) {
			backViewTwo.setImageResource(resId);
		}
	}

	/**
	 * 控制返回键的功能
	 * 
	 * @param l
	 */
	public void setBackViewTwoOnClickListener(final OnClickListener l) {
		backViewTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v);
			}
		});
	}

	public void setRightButtonOnClickListener(int localtion, int icon,
											  final OnClickListener l) {
		// An icon of -1 keeps the current background; localtion is not read.
		if (icon != -1) {
			img_right.setBackgroundResource(icon);
		}
		img_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				l.onClick(v);
			}
		});
	}

	public void setRightButtonVisiable(boolean visiable) {
		if (img_right != null) {
			if (visiable) {
				img_right.setVisibility(View.VISIBLE);
			} else {
				img_right.setVisibility(View.GONE);
			}
		}

	}

	public void setMiddleButtonOnClickListener(int localtion, int icon,
			final OnClickListener l) {
		// No -1 check here, so a valid resource id is always needed.
		img_middle.setBackgroundResource(icon);

		img_middle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				l.onClick(v);
			}
		});
	}

	public void setMiddleButtonVisiable(boolean visiable) {
		if (img_middle != null) {
			if (visiable) {
				img_middle.setVisibility(View.VISIBLE);
			} else {
				img_middle.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 设置头部View是否可见
	 */
	public void setHeadViewVisiable(boolean visiable) {
		if (titleLayout != null) {
			if (visiable) {
				titleLayout.setVisibility(View.VISIBLE);
			} else {
				titleLayout.setVisibility(View.GONE);
			}
		}
	}

	public void setHeadViewBackGround(int resId) {
		if (titleLayout != null) {
			titleLayout.setBackgroundResource(resId);
		}
	}

	/**
	 * 在头部添加图标按钮，localtion 1 右边，2 左边
	 */
	public ImageButton setImageButton(int localtion, int icon,
			final OnClickListener l) {
		ImageButton button = new ImageButton(this);
		button.setImageResource(icon);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks less than 1000 ms apart are dropped; with clicks at 0, 800 and 1200 ms
				// after the first accepted one, the 800 ms click is ignored and the 1200 ms click
				// runs.
				if (System.currentTimeMillis() - lastClick > 1000) {
					lastClick = System.currentTimeMillis();
					l.onClick(v);
				}
			}
		});
		button.setBackgroundDrawable(null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// Negative side margins of 15 pixels draw neighbouring buttons closer together.
		params.setMargins(-15, 0, -15, 0);
		switch (localtion) {
		case TO_RIGHT:
			// Right buttons get ids 1, 2, 3 and so on; each is placed left of the one before, so
			// the third (id 3) sits left of id 2, and only the first aligns to the parent's right
			// edge.
			button.setId(rightButton.size() + 1);
			if (rightButton.size() != 0)
				params.addRule(RelativeLayout.LEFT_OF, button.getId() - 1);
			else
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightButton.add(button);
			break;
		case TO_LEFT:
			// Left buttons get ids from 99 upward and each sits right of the previous one, with
			// the first aligned to the parent's left edge.
			button.setId(leftButton.size() + 99);
			if (leftButton.size() != 0)
				params.addRule(RelativeLayout.RIGHT_OF, button.getId() - 1);
			else
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftButton.add(button);
			break;

		}
		// A location other than 1 or 2 still adds the button, but it goes in neither list, so
		// clearTitle and the clear methods will not remove it.
		titleLayout.addView(button, params);
		return button;
	}

	/**
	 * 设置标题图标
	 */
	public void setIconTitle(int icon, final OnClickListener l) {
		// Only the latest icon view is kept in this field, so clearTitle removes just that one.
		iconView = new ImageView(this);
		((ImageView) iconView).setImageResource(icon);
		iconView.setOnClickListener(l);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayout.addView(iconView, params);
	}

	public void setTitleText(int resId) {
		if (textView != null)
			textView.setText(resId);
	}

	public void setTitleTextColor(int color) {
		if (textView != null)
			textView.setTextColor(color);
	}

	public void setTitleText(String str) {
		if (textView != null)
			textView.setText(str);
	}

	public void setRightTextView(String str) {
		if (img_right != null)
			img_right.setText(str);
	}

	public void setRightTextViewColor(int color) {
		if (img_right != null)
			img_right.setTextColor(color);
	}

	public void setRightTextViewIcon(int resId) {
		if (img_right != null)
			img_right.setBackgroundResource(resId);
	}

	/**
	 * 清除标题所有的按钮
	 */
	public void clearTitle() {

		// Removes every tracked header button and the title icon and blanks the title text;
		// clearing the lists afterwards makes later button ids restart at 1 and 99.
		for (int i = 0; i < leftButton.size(); i++) {
			titleLayout.removeView(leftButton.get(i));
		}

		for (int i = 0; i < rightButton.size(); i++) {
			titleLayout.removeView(rightButton.get(i));
		}
		if (iconView != null) {
			titleLayout.removeView(iconView);
			iconView = null;

		}
		if (textView != null) {
			textView.setText("");
		}
		leftButton.clear();
		rightButton.clear();
	}

	/**
	 * 清除右边按钮
	 */
	public void clearRightBtn() {

		for (int i = 0; i < rightButton.size(); i++) {
			titleLayout.removeView(rightButton.get(i));
		}
		rightButton.clear();
	}

	/**
	 * 清除左边按钮
	 */
	public void clearLeftBtn() {

		for (int i = 0; i < leftButton.size(); i++) {
			titleLayout.removeView(leftButton.get(i));
		}
		leftButton.clear();
	}



	protected void setTitle() {
	}

	protected abstract void onCancelHttpRequest();

	/**
	 * 回退到第一个fragment
	 * */
	public void popBackAllStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	protected void onDestroy() {
		// removeAll with a singleton drops every occurrence of this activity, even if it was added
		// more than once.
		MyApplication.getInstance().getActivities().removeAll(Collections.singleton(this));
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// 在这里销毁Progressdialog
		closeProgressDialog();
		// Subclasses stop their own network requests here each time the activity stops, before
		// super.onStop.
		onCancelHttpRequest();

		super.onStop();
	}

	/**
	 * Display a waitting dialog
	 * 
	 * @param message
	 */
	public void showProgressDialog(String message) {
		// One dialog is reused across calls; this variant only updates the message and leaves
		// cancelability as it was.
		createProgressDialog(message);
		mProgressDialog.show();
	}

	/**
	 * Display a waitting dialog
	 * 
	 * @param message
	 */
	public void showProgressDialog(String message, boolean canclable) {
		createProgressDialog(message);
		mProgressDialog.setCancelable(canclable);
		mProgressDialog.show();
	}

	/**
	 * 显示文本
	 */

	public synchronized void showToast(final String message) {
		// The toast is built once and then reused, so a new message replaces the shown text; an
		// empty message shows nothing, though the first call still builds the toast.
		if (toast == null) {
			// 使用Toast弹出提示
			toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		}

		if (!TextUtils.isEmpty(message)) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Close progress dialog
	 */
	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so the next show builds a fresh dialog.
			mProgressDialog = null;
		}
	}

	/**
	 * Create progress dialog
	 * 
	 * @param message
	 */
	private void createProgressDialog(String message) {
		if (mProgressDialog == null) {
			// An activity hosted inside a parent activity builds its dialog on the parent.
			if (getParent() != null)
				mProgressDialog = new ProgressDialog(getParent());
			else
				mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}




	/**
	 * 用于进入界面返回事件
	 * 
	 * @param view
	 */
	public void back(View view) {
		this.finish();
	}

	UpdateManager mUpdateManager;

	private BaseProgressDialog pd;
	private boolean theadIsRunning;
	public Context context;
	/**
	 * Built without a Looper, so it runs on the thread that creates the activity. If the waiting
	 * dialog was already dismissed, the result is dropped; otherwise -1 and -99 show the timeout
	 * toast, 0 opens the forced-update dialog, 1 the optional-update dialog, and 2 or any other
	 * code calls doPostExcute.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd != null) {// 点击返回的时候为空
				if (!pd.isShowing()) {
					pd.dismiss();
					pd = null;
				} else {
					pd.dismiss();
					pd = null;
					switch (msg.what) {

					case -1:
						// 网络错误
						showToast(context,
								getString(R.string.SERVER_CONNECT_TIMEOUT));
						break;
					case -99:
						showToast(context,
								getString(R.string.SERVER_CONNECT_TIMEOUT));
						break;
					case 0:// 强制更新
						mUpdateManager.showforceNoticeDialog();
						break;
					case 1:// 提示更新
						mUpdateManager.showNoticeDialog();
						break;
					case 2:// 没有新版本
						doPostExcute();
						break;
					default:
						doPostExcute();
						break;
					}
				}
			}

		}
	};

	public void checkAuthority(final Context context, int updateType) {
		// Overwrites the context set in onCreate; getServerVersionInfo and the handler's toasts
		// use this value.
		this.context = context;
		checkVersion(updateType);
	}

	private void checkVersion(final int updateType) {
		mUpdateManager = new UpdateManager(this);
		boolean cancelable;
		// Only updateType 2 gives a dialog the user can cancel; any other value blocks until a
		// result arrives.
		if (updateType == 2) {
			cancelable = true;
		} else {
			cancelable = false;
		}
		pd = BaseProgressDialog.show(this, "", getString(R.string.LOADING),
				cancelable);
		pd.setCanceledOnTouchOutside(false);
		// While a request is running, a new call shows the dialog but starts no second request;
		// both callbacks reset the flag.
		if (!theadIsRunning) {
			getServerVersionInfo();
		}
	}

	boolean isNewVersion = false;

	public void getServerVersionInfo() {
		try {
			theadIsRunning = true;
			// One Message is filled in by whichever callback runs and then sent to the handler.
			final Message msg = new Message();
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			FinalHttp fh = new FinalHttp();
			final String url = "http://203.0.113.10/eshop-web/api/controlVersion/getVersion";
			fh.get(url, null,new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {

				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject result = new JSONObject(response);
						JSONArray array = result.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							// Values come from the first entry of the data array; an empty array
							// leaves the Global fields as they were.
							JSONObject resobj = array.getJSONObject(0);
							Global.serverVersionCode = StringUtils.formatInt(
									StringUtils.josnExist(resobj, "version"));
							Global.serverVersionName = StringUtils.josnExist(resobj, "versionName");
							Global.downloadDir1 = StringUtils.josnExist(resobj, "download");
							Global.downloadDir2 = StringUtils.josnExist(resobj, "download");
							Global.fileName = StringUtils.josnExist(resobj, "fileName");
							Global.fileSize = StringUtils.josnExist(resobj, "fileSize");
							Global.forceUpdate = StringUtils.josnExist(resobj, "forceUpdate");
						}

						// With server version 12 and installed 11, forceUpdate "1" gives code 0
						// (forced) and any other value gives 1; a server version of 11 or lower
						// gives 2.
						if (Global.serverVersionCode > pi.versionCode) {
							isNewVersion = true;
							if (StringUtils.isEqual(Global.forceUpdate, "1")) {
								msg.what = 0;
							}else{
								msg.what = 1;
							}
						}else{
							msg.what = 2;
						}
					} catch (JSONException e) {
						msg.what = -1;
						e.printStackTrace();
					}finally{
						// Runs even when parsing fails, so the preferences are written on every
						// successful response.
						PreferencesUtils.putBoolean(context, "isSave", true);
						PreferencesUtils.putBoolean(context, "isNewVersion", isNewVersion);
					}
					handler.sendMessage(msg);
					theadIsRunning = false;
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					msg.what = -1;
					// Only a SocketTimeoutException yields -99; every other failure keeps -1, and
					// the handler shows the same timeout toast for both.
					if (t instanceof SocketException) {
						// 网络异常
						msg.what = -1;
					} else if (t instanceof SocketTimeoutException) {
						// 连接超时
						msg.what = -99;
					} else if (t instanceof ConnectException) {
						// 网络超时
						msg.what = -1;
					}
					handler.sendMessage(msg);
					theadIsRunning = false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes a new toast on every call, unlike the single-argument showToast that reuses one.
	 */
	protected void showToast(Context context, String message) {
		if (!TextUtils.isEmpty(message)) {
			// 使用Toast弹出提示
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handler default for code 2 or unknown codes; subclasses can override it.
	 */
	protected void doPostExcute() {
		showToast(context, "已是最新版本，无需更新");
	}

	public void alertDialog(String msgContent, String msgTitle, boolean isCancel) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(msgContent);
		build.setCancelable(isCancel);
		build.setTitle(msgTitle);
		build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm button calls negativeClick with 1; positiveClick is not called from
				// this dialog.
				negativeClick(1);
			}
		});
		AlertDialog alert = build.create();
		alert.show();
	}

	protected void negativeClick(int what) {
	}

	protected void positiveClick(int what, HashMap map) {
	}

	/**
	 * Region and zip-code state is not read in this class; subclasses fill and use it.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String[] mProvinceDatas;
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	
	/**
	 * Header buttons added by setImageButton, in order; their sizes decide the next ids.
	 */
	private List<View> rightButton = new ArrayList<View>();
	private List<View> leftButton = new ArrayList<View>();



	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 退出程序
	public void showTips(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("提醒") // 此处参数title设置警告框标题
				.setMessage("确认退出吗?") // 设置提示框内容
				.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 设置确认按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Sends the user to the home screen, finishes all activities through
						// ActivityCollector, then ends the process.
						Intent intent = new Intent("android.intent.action.MAIN");
						intent.addCategory("android.intent.category.HOME");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						ActivityCollector.finishAll();
						//杀死jvm
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 设置取消按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();

	}

}
