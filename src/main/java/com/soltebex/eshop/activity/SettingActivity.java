/*
 * Runs the settings screen: it adds up the sizes of the app's files directory, cache directory and
 * an external image-cache folder, clears them on request, turns JPush delivery on or off with a
 * checkbox, opens the address, about and password screens, and logs out. onCreate registers the
 * activity with MyApplication, then initView finds the views before initData writes the size
 * label. Both confirmation dialogs go through the single dialog field, and their buttons read that
 * field to dismiss.
 */
package com.soltebex.eshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.list.AddressListActivity;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.utils.CustomerDialog;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.PreferencesUtils;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = SettingActivity.class.getSimpleName();

	private RelativeLayout mAboutLayout;

	private RelativeLayout mCacheLayout;

	private RelativeLayout mChangeLayout;

	private TextView mExitTextView;

	private TextView mCacheTextView;

	private RelativeLayout mAddressLayout;
	
	private CheckBox mCheckBox;

	/**
	 * Holds whichever confirmation dialog was created last. It is assigned before show(), so that
	 * dialog's button listeners can dismiss it through this field.
	 */
	private CustomerDialog dialog;

	/**
	 * Built once when the activity object is created. initData measures this folder, and the
	 * clear-cache confirm button deletes it.
	 */
	private String imgCachePath = Environment.getExternalStorageDirectory() + File.separator + "Universal-Image-Loader/images/";

	@Override
	protected void setTitle() {
		super.setTitle();
		setHeadViewVisiable(true);
		setHeadViewBackGround(R.color.white);
		setTitleText(R.string.setting_title);
		setBackViewVisiable(false);
		setBackViewTwoVisiable(true);
		setBackViewTwoIcon(R.drawable.back_selector);
		setBackViewTwoOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_setting);
		MyApplication.getInstance().add(this);
		initView();
		initData();
	}

	private void initView() {
		mAboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
		mCacheLayout = (RelativeLayout) findViewById(R.id.rl_cache);
		mAddressLayout = (RelativeLayout) findViewById(R.id.rl_address);
		mChangeLayout = (RelativeLayout) findViewById(R.id.rl_changepw);
		mAboutLayout.setOnClickListener(this);
		mCacheLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mChangeLayout.setOnClickListener(this);
		mCacheTextView = (TextView) findViewById(R.id.cache_tv);
		mCheckBox = (CheckBox) findViewById(R.id.check);
		// Sets the checkbox to JPush's current state before the listener is attached, so this
		// first setChecked triggers neither stopPush nor resumePush.
		if(JPushInterface.isPushStopped(getApplicationContext())){
			mCheckBox.setChecked(false);
		}else{
			mCheckBox.setChecked(true);
		}
		mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
				if(flag){
					JPushInterface.resumePush(getApplicationContext());
				}else{
					if(!JPushInterface.isPushStopped(getApplicationContext())){
						JPushInterface.stopPush(getApplicationContext());
					}
				}
			}});
		mExitTextView = (TextView) findViewById(R.id.exit_confirm);
		mExitTextView.setOnClickListener(this);
	}

	private void initData() {
		long length = 0;
		String formateSize = "0KB";
		File fileDir = getFilesDir();
		File fileCacheDir = getCacheDir();
		length += getDirSize(fileDir);
		length += getDirSize(fileCacheDir);
		File imgDir = new File(imgCachePath);
		length += getDirSize(imgDir);
		// A zero total keeps the literal "0KB". With the #.00 pattern, formatFileSize would print
		// 0 as ".00B".
		if (length > 0) formateSize = formatFileSize(length);
		mCacheTextView.setText(formateSize);
	}

	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_address:
			Intent address = new Intent(this, AddressListActivity.class);
			startActivity(address);
			break;
		case R.id.rl_about:
			Intent about = new Intent(this, AboutUsActivity.class);
			startActivity(about);
			break;
		case R.id.rl_cache:
			CustomerDialog.Builder cacheBuilder = new CustomerDialog.Builder(this);
			cacheBuilder.setTitle(null).setMessage("是否清除缓存？").setCancelText(null).setOnCancelClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}).setConfirmText(null).setOnConfirmClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Using the current time as the cutoff makes clearCacheFolder remove every
					// entry modified before now while keeping the top folders. The image folder
					// below is removed whole, and the label is reset without measuring again.
					clearCacheFolder(getFilesDir(), System.currentTimeMillis());
					clearCacheFolder(getCacheDir(), System.currentTimeMillis());
					File dir = new File(imgCachePath);
					delete(dir);
					mCacheTextView.setText("0KB");
				}
			});
			dialog = cacheBuilder.create(R.layout.layout_dialog_customer);
			dialog.show();
			break;
		case R.id.rl_changepw:
			Intent change = new Intent(this, ChangePwdActivity.class);
			startActivity(change);
			break;
		case R.id.exit_confirm:
			CustomerDialog.Builder builder = new CustomerDialog.Builder(this);
			builder.setTitle(null).setMessage("是否确认退出？").setCancelText(null).setOnCancelClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}).setConfirmText(null).setOnConfirmClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Logout clears the token on the in-memory user and in preferences, then opens
					// LoginActivity and finishes this screen.
					MyApplication.getInstance().getCurrentUser().token = null;
					PreferencesUtils.putString(SettingActivity.this, "token", null);
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			dialog = builder.create(R.layout.layout_dialog_customer);
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adds up byte lengths under dir recursively. Each regular file adds f.length(), and each
	 * subdirectory adds its own File.length() plus its contents. A null, non-directory, unreadable
	 * or empty dir gives 0. Example: a folder holding a 300-byte file and a subfolder that reports
	 * 4096 and holds a 100-byte file gives 300 + 4096 + 100 = 4496.
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		if (null == dir) {
			return size;
		}
		if (dir.isDirectory()) {
			File []fileList = dir.listFiles();
			if (null == fileList || 0 == fileList.length) {//  目录无法读取或为空
				return size;
			}
			for (File f : fileList) {//  计算子目录大小
				if (f.isFile()) {
					size += f.length();
				} else if(f.isDirectory()) {
					size += f.length();
					size += getDirSize(f);
				}
			}
		}			 
		return size;
	}
	
	/**
	 * Picks the unit from thresholds that are powers of 1024 and prints two decimals with #.00,
	 * which drops a leading zero. Example: 1536 is below 1024*1024, so it becomes 1536/1024 = 1.5,
	 * printed as "1.50KB"; 500 prints as "500.00B".
	 */
	public static String formatFileSize(long fileS) {
		String fileSizeString = "";

		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1024 * 1024) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1024 * 1024 * 1024) {
			fileSizeString = df.format((double) fileS / (1024 * 1024)) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / (1024 * 1024 * 1024)) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * Walks dir depth-first and deletes each child last modified before curTime. A subdirectory is
	 * emptied first so that its own delete can succeed. Returns the count of deleted entries,
	 * nested ones included. A null or non-directory dir returns 0, and any exception is printed
	 * and ends that level's walk.
	 */
	private int clearCacheFolder(File dir, long curTime) {            
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
		try {
			for (File child:dir.listFiles()) {

				if (child.isDirectory()) {
					deletedFiles += clearCacheFolder(child, curTime);
				}
				if (child.lastModified() < curTime) {
					if (child.delete()) {
						deletedFiles++;
					}
				}
			}
		}           
			catch(Exception e) {
				e.printStackTrace();
			}        
		}
		return deletedFiles;
	}
	
	/**
	 * Deletes a file, or a directory and everything beneath it, removing children before the
	 * parent because File.delete only removes empty directories. A path that is neither a file nor
	 * a directory is left alone, and delete results are ignored.
	 */
	public static void delete(File file){
		if(file.isFile()){
			file.delete();
			return;
		}
		
		if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			if(childFiles == null || childFiles.length == 0){
				file.delete();
				return;
			}
			
			for(int i = 0; i < childFiles.length; i++){
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

}
