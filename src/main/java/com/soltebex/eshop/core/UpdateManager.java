/*
 * Runs an in-app upgrade: dialogs announce the new version from Global.serverVersionName and
 * Global.fileSize, the connection type is checked, and the package is downloaded on a worker
 * thread and handed to the system installer. Control flows from showNoticeDialog or
 * showforceNoticeDialog to checkNetType, optionally through noticeNet, then to showDownloadDialog
 * and downloadApk, whose Runnable calls download(). Progress and outcome return to the UI thread
 * through mHandler as DOWN_UPDATE, DOWN_OVER or -1. The worker and UI threads share progress,
 * interceptFlag and secondUrl. forceUpdate is set by whichever notice dialog was shown last, and
 * it decides whether a cancel or a failure reopens the forced dialog.
 */
package com.soltebex.eshop.core;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltebex.eshop.R;
import com.soltebex.eshop.base.ActivityCollector;
import com.soltebex.eshop.entity.Global;
import com.soltebex.eshop.utils.Constant;
import com.soltebex.eshop.utils.NetworkUtils;
import com.soltebex.eshop.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
	
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	
	private Context mContext;
	
	/* 进度条与通知ui刷新的handler和msg常量 */
	private ProgressBar mProgress;
	/**
	 * Percentage written by the download thread and read by mHandler when it handles DOWN_UPDATE.
	 */
	private int progress;
	/**
	 * Set by the cancel button or by a final failure; the download loop checks it after each write
	 * and stops, leaving a partial file on disk.
	 */
	private boolean interceptFlag = false;
	/**
	 * True while the forced dialog is the latest notice; every cancel or failure path then reopens
	 * showforceNoticeDialog, whose only exits are upgrading or quitting.
	 */
	private boolean forceUpdate = false;
	/**
	 * False means Global.downloadDir1 is used; set to true before retrying with
	 * Global.downloadDir2, so a second failure posts -1 instead of recursing again.
	 */
	private boolean secondUrl = false;
	
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	private Dialog noticeNetDialog;
	
	private TextView progessValue;
	private TextView progessFileSizeValue;
	
	/**
	 * Directory chosen by download() and read again by installApk to locate the file, so download
	 * must run first.
	 */
	private String savePath;
	private String userId;
	private String imeiCode;
	

	public UpdateManager(Context context) {
		this.mContext = context;
	}
	
	public UpdateManager(Context context, String imeiCode, String userId) {
		this.mContext = context;
		this.imeiCode = imeiCode;
		this.userId = userId;
	}
	
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(mContext.getString(R.string.version_has_update));
		StringBuffer updateMsg = new StringBuffer();

		updateMsg.append(mContext.getString(R.string.version_update_version_no));
		updateMsg.append(Global.serverVersionName);
		updateMsg.append("\n");
		updateMsg.append(mContext.getString(R.string.version_update_version_size));
		// Integer.parseInt throws NumberFormatException if Global.fileSize is not a whole-number
		// string, and the dialog is never shown.
		updateMsg.append(StringUtils.stringFormat("%,d", Integer.parseInt(Global.fileSize)) + "KB");
		
		updateMsg.append("\n");
		updateMsg.append("\n");
		updateMsg.append(mContext.getString(R.string.version_update_message));

		builder.setMessage(updateMsg.toString());

		builder.setNegativeButton(mContext.getString(R.string.version_update_immediate),
			new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Choosing to update now goes through the network check instead of starting
					// the download directly.
					checkNetType();
				}
			});
		
		builder.setPositiveButton(mContext.getString(R.string.version_update_later),
			new OnClickListener() {
	
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();						
				}
			});
				
		noticeDialog = builder.create();
		// Marks the update as optional, so cancel and failure paths do not reopen the forced
		// dialog.
		forceUpdate = false;
		noticeDialog.show(); // 显示通知对话框
	}
	
	
	/**
	 * 判断网络情况
	 */
	private void checkNetType() {
		int connectType = NetworkUtils.getNetworkState(mContext);
		
		// On Wi-Fi the download starts at once; with no network only a toast appears, plus the
		// forced dialog when required; any other connection type asks first.
		if(Constant.NET_WIFI == connectType){ // Wifi
			showDownloadDialog();
		}else if(Constant.NET_NOT_OPEN == connectType){ // 未连接
				Toast.makeText(mContext, R.string.COMM_NET_NOT_OPEN, Toast.LENGTH_LONG).show();
				if (forceUpdate) {
					showforceNoticeDialog();
				}
				
		} else {					//	连接状况为非Wifi
			noticeNet();
		}
	}
	
	/**
	 * 弹出网络连接状况提示
	 */
	private void noticeNet() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(mContext.getString(R.string.version_has_update));
		builder.setMessage(mContext.getString(R.string.version_wifi_notice));
		builder.setNegativeButton(mContext.getString(R.string.version_btn_wifi_notice_confirm),
			new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showDownloadDialog();
				}
			});
		builder.setPositiveButton(mContext.getString(R.string.version_btn_wifi_notice_cancle),
			new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					if (forceUpdate) {
						showforceNoticeDialog();
					}
				}
			});
		
		noticeNetDialog = builder.create();
		noticeNetDialog.show();
	}
	
	/**
	 * 功能描述 强制升级弹出对话框
	 */
	public void showforceNoticeDialog() {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(mContext.getString(R.string.version_has_update));
		StringBuffer updateMsg = new StringBuffer();
		updateMsg.append(mContext.getString(R.string.version_update_version_no));
		updateMsg.append(Global.serverVersionName);
		updateMsg.append("\n");
		updateMsg.append(mContext.getString(R.string.version_update_version_size));
		updateMsg.append(StringUtils.stringFormat("%,d", Integer.parseInt(Global.fileSize)) + "KB");
		updateMsg.append("\n");
		updateMsg.append("\n");
		updateMsg.append(mContext.getString(R.string.version_update_force_message));
		builder.setMessage(updateMsg.toString());
		// Non-cancelable on the builder and again on the created dialog, with outside touches
		// ignored, so only a button closes it.
		builder.setCancelable(false);

		builder.setNegativeButton(mContext.getString(R.string.version_update_immediate),
			new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					checkNetType();
				}
			});
		builder.setPositiveButton(mContext.getString(R.string.version_update_not),
			new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Declining a forced update closes every activity through ActivityCollector.
					ActivityCollector.finishAll();
				}
			});
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.setCanceledOnTouchOutside(false);
		forceUpdate = true;
		noticeDialog.show();
	}
	
	
	/**
	 * 功能描述 显示软件下载对话框
	 */  
	public void showDownloadDialog() {
		// Reset so that an earlier cancel does not stop this new download.
		interceptFlag = false;
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(mContext.getString(R.string.version_has_update));
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		progessValue = (TextView) v.findViewById(R.id.progessValue);
		progessFileSizeValue = (TextView) v.findViewById(R.id.progessFileSizeValue);
		builder.setView(v);
		builder.setCancelable(false);
		
		builder.setView(v);
		builder.setNegativeButton(mContext.getString(R.string.version_update_cancle), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						interceptFlag = true;
						
						if (forceUpdate) {
							showforceNoticeDialog();
						}
					}
				});
		
		downloadDialog = builder.create();
		// A dialog fresh from create() is not yet showing, so this always takes the show() branch.
		if(downloadDialog != null && downloadDialog.isShowing()){
			downloadDialog.dismiss();
		}else{
			downloadDialog.show();
		}
		
		// The thread starts only after the views that mHandler updates have been looked up.
		downloadApk();
	}
	
	/**
	 * Runs on the worker thread: resets retry state and progress, posts a 0% update, downloads
	 * (with at most one retry inside download), then dismisses downloadDialog.
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			secondUrl = false;
			progress = 0;
			mHandler.sendEmptyMessage(DOWN_UPDATE);
			download();
			downloadDialog.dismiss();
		}
	};

	/**
	 * Handler() binds to the Looper of the thread that builds UpdateManager, so messages from
	 * download() are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				progessValue.setText(mContext.getString(R.string.version_downLoad_finish_file_size) + StringUtils.parseInt(progress) + "%");
				// Downloaded size is estimated from the percentage in integer math; for example, a
				// fileSize of 2000 and a progress of 37 give 2000*37/100 = 740.
				int finishSize = (Integer.parseInt(Global.fileSize))*progress/100;
				progessFileSizeValue.setText(StringUtils.stringFormat("%,d", finishSize)+"KB"+"/"+StringUtils.stringFormat("%,d", Integer.parseInt(Global.fileSize))+"KB");
				break;
			case DOWN_OVER:
				progessValue.setText(mContext.getString(R.string.version_downLoad_finish_file_size) + "100%");
				progessFileSizeValue.setText(StringUtils.stringFormat("%,d", Integer.parseInt(Global.fileSize)) 
						+ "KB"+ "/" + StringUtils.stringFormat("%,d", Integer.parseInt(Global.fileSize))+"KB");
				installApk();
				break;
			// Posted only after the backup URL also fails: shows a toast, closes the dialog,
			// raises interceptFlag and reopens the forced dialog if required.
			case -1:
				Toast.makeText(mContext, R.string.DOWNLOAD_ERROR, Toast.LENGTH_LONG).show();
				downloadDialog.dismiss();
				interceptFlag = true;
				
				if (forceUpdate) {
					showforceNoticeDialog();
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void downloadApk() {
		new Thread(mdownApkRunnable).start();
	}

	private void download() {
		try {
			String sdpath = Environment.getExternalStorageDirectory() + "/";
			String mSavePath = null;
			// Uses <external storage root>/download when media is mounted and the fixed path
			// /app/download otherwise.
			if (android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED)) {
				savePath = sdpath + "download";
				mSavePath = savePath;
			} else {
				savePath = "/app/download";
				mSavePath = savePath;
			}

			String downloadDir = "";
			if(! secondUrl){
				downloadDir = Global.downloadDir1;
			}else {
				// 第一个地址失败后改用备用地址
				downloadDir = Global.downloadDir2;
			}
			URL url = new URL(downloadDir);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, at 5 * 1000 = 5000 ms; reads have no timeout set
			// here.
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			
			// Content length in bytes, or -1 when the server does not report it; it is the divisor
			// for progress.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();

			File file = new File(mSavePath);
			file.listFiles();
			// Creates a single directory level if it is missing; if that fails, opening the file
			// below throws IOException and the retry path runs.
			if (!file.exists()) {
				file.mkdir();
			}

			File ApkFile = new File(mSavePath, Global.fileName + ".apk");
			FileOutputStream fos = new FileOutputStream(ApkFile);

			int count = 0;
			byte[] buf = new byte[1024];
			while (true) {
				int numread = is.read(buf);
				count += numread;
				// Percentage of bytes read so far; for example, 512000 of 1024000 gives 50. An
				// update is posted for every read of up to 1024 bytes.
				progress = (int) (((float) count / length) * 100);
				mHandler.sendEmptyMessage(DOWN_UPDATE);
				// read returns -1 at the end of the stream, which posts DOWN_OVER and starts the
				// install; a cancelled download breaks out further down without it, so no install
				// starts.
				if (numread <= 0) {
					mHandler.sendEmptyMessage(DOWN_OVER);
					break;
				}
				fos.write(buf, 0, numread);
				if (interceptFlag) {
					break;
				}
			}
			fos.close();
			is.close();
		} catch (MalformedURLException e) {
			// The first failure switches to the backup URL and recurses once; a second failure
			// posts -1.
			if (!secondUrl) {
				progress = 0;
				secondUrl = true;
				download();
			}else{
				mHandler.sendEmptyMessage(-1);
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (!secondUrl) {
				progress = 0;
				secondUrl = true;
				download();
			}else{
				mHandler.sendEmptyMessage(-1);
			}
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns without doing anything when the file does not exist at savePath.
	 */
	private void installApk() {
		
		final File apkfile = new File(savePath, Global.fileName + ".apk");
		if (!apkfile.exists()) {
			return;
		} else {
			install(mContext, apkfile.getAbsolutePath());
			// After handing the file to the installer, a forced update shows the forced dialog
			// again.
			if (forceUpdate) {
				showforceNoticeDialog();
			}
		}
	}
	
	public static void install(Context context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}
	
	public static void chmod(String permission, String path) {
		try {
			// Mode and path are joined with spaces into a single chmod command run as a separate
			// process; exec returns without waiting, and the exit status is not read.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
