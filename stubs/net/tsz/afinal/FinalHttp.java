// Stand-in for net.tsz.afinal.FinalHttp (afinal library, not served by any registry here): a
// small working replacement with only the member the app calls. get() runs a real HTTP GET with
// HttpURLConnection on a background thread and answers on the main thread (a Handler on the main
// looper): onSuccess with the body as a String for a 2xx answer, otherwise onFailure.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FinalHttp {
	private static final int TIMEOUT_MS = 15000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param params not used (the app passes null); the request goes to url as given
	 */
	public <T> void get(final String url, final Map<String, String> params, final AjaxCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setRequestMethod("GET");
					final int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					final long total = conn.getContentLengthLong();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
						in.close();
					}
					final long current = out.size();
					final String body = out.toString("UTF-8");
					mHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							// This stub calls onLoading once, after the whole body is read; afinal
							// reports progress while the body is still being read.
							callBack.onLoading(total, current);
							if (code >= 200 && code < 300) {
								callBack.onSuccess((T) body);
							} else {
								callBack.onFailure(new IOException("HTTP " + code), code, body);
							}
						}
					});
				} catch (final IOException e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
