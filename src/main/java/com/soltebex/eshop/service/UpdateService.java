/*
 * Started service that downloads an APK from the URL in its start intent on a background thread
 * and saves it in the app's cache folder. Back on the main thread, it either passes the file to
 * UpdateManager.install or shows an error toast, then stops with the startId of that command.
 */
package com.soltebex.eshop.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.soltebex.eshop.R;
import com.soltebex.eshop.core.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包(Key_Down_Url)，保存为 Key_App_Name.apk，下载完成后打开安装界面并结束服务
 */
public class UpdateService extends Service {

	/**
	 * Bound to the main looper, so the install call and the toast run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null) {
			stopSelf(startId);
			// Without an intent there is nothing to download, so this start ends at once.
			return START_NOT_STICKY;
		}
		final String downUrl = intent.getStringExtra("Key_Down_Url");
		String appName = intent.getStringExtra("Key_App_Name");
		if (appName == null || appName.length() == 0) {
			// A missing name becomes "update", and ".apk" is appended unless it is already there,
			// so "shop" becomes shop.apk.
			appName = "update";
		}
		// getExternalCacheDir returns null when external storage is unavailable, hence the
		// fallback to the internal cache.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		final File apkFile = new File(dir, appName.endsWith(".apk") ? appName : appName + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(downUrl, apkFile);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							UpdateManager.install(UpdateService.this, apkFile.getAbsolutePath());
						} else {
							Toast.makeText(UpdateService.this, R.string.DOWNLOAD_ERROR, Toast.LENGTH_LONG).show();
						}
						// Stops only after the result has been handled, so the service stays alive
						// for the whole download.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// Not sticky: if the process is killed during the download, the system does not restart
		// the service.
		return START_NOT_STICKY;
	}

	private boolean download(String downUrl, File apkFile) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downUrl).openConnection();
			// Allows 10 s to connect, then up to 30 s for each read.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200 counts as failure, and no file is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int numread;
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			while ((numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
			}
			fos.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
