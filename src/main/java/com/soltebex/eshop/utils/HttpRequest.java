/*
 * Sends Volley requests on the app's shared queue and hands parsed JSON replies to an
 * HttpRequestCallback. Each public send method builds a JsonResultRequest with either form fields
 * or a JSON body. It then goes through send, which sets the tag, a 15 s single-try policy, an
 * optional progress dialog and the login context. The dialog closes on a reply, on an error or in
 * cancelPendingRequests. Whether a reply may open the login page is decided at send time, from the
 * token found in the parameters or the URL.
 */
package com.soltebex.eshop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.LoginActivity;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.core.BaseProgressDialog;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求(Volley)：应用的请求队列，每个请求带上调用者的 tag，回答在主线程交给 HttpRequestCallback。
 * isShow：请求期间显示加载框，收到回答或取消时关闭；
 * needLogin：请求属于登录用户(调用者自己在参数或地址里带 token)；没带 token 且回答不成功时打开登录页。
 */
public class HttpRequest {

	/**
	 * Created lazily; the request queue itself lives in MyApplication.
	 */
	private static HttpRequest instance;

	public static HttpRequest getInstance() {
		if (instance == null) {
			instance = new HttpRequest();
		}
		return instance;
	}

	private RequestQueue getRequestQueue() {
		return MyApplication.getAppContext().getRequestQueue();
	}

	/** 表单参数请求，method 为 Volley 的 Request.Method */
	public void get(Context ctx, String url, Map<String, ?> params, boolean isShow, String tag, int method,
			boolean needLogin, HttpRequestCallback<JSONObject> callback) {
		// Null values are dropped and the rest are turned into strings with String.valueOf, so
		// {page=2, kw=null} becomes {page="2"}.
		Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					form.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		// The login page is armed only when the request needs login and neither a "token" field
		// nor a token= value in the URL carries a token.
		send(ctx, new JsonResultRequest(method, url, form, null, callback), isShow, tag,
				needLogin && !hasToken(url, form.get("token")));
	}

	/**
	 * Sends the same form request as get; the HTTP method still comes from the method argument.
	 */
	public void httppost(Context ctx, String url, Map<String, ?> params, boolean isShow, String tag, int method,
			boolean needLogin, HttpRequestCallback<JSONObject> callback) {
		get(ctx, url, params, isShow, tag, method, needLogin, callback);
	}

	/** 参数作为 JSON 请求体 POST */
	public void jsonobjectpost(Context ctx, String url, Map<String, ?> map, boolean isShow, String tag,
			boolean needLogin, HttpRequestCallback<JSONObject> callback) {
		JSONObject body = map == null ? new JSONObject() : new JSONObject(map);
		// optString returns "" when there is no "token" key, and hasToken treats "" as no token.
		send(ctx, new JsonResultRequest(Request.Method.POST, url, null, body, callback), isShow, tag,
				needLogin && !hasToken(url, body.optString("token")));
	}

	/** JSON 请求体 PUT */
	public void JSONObjectput(Context ctx, String url, JSONObject json, boolean isShow, String tag,
			boolean needLogin, HttpRequestCallback<JSONObject> callback) {
		// A null json sends no body, since the form params are also null.
		send(ctx, new JsonResultRequest(Request.Method.PUT, url, null, json, callback), isShow, tag,
				needLogin && !hasToken(url, json == null ? null : json.optString("token")));
	}

	public void cancelPendingRequests(final Object tag) {
		getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// Only requests with an equal, non-null tag are cancelled. The dialog is closed
				// here because Volley delivers nothing for a cancelled request.
				if (tag != null && tag.equals(request.getTag())) {
					if (request instanceof JsonResultRequest) {
						((JsonResultRequest) request).closeProgress();
					}
					return true;
				}
				return false;
			}
		});
	}

	private static boolean hasToken(String url, String token) {
		// Takes the text after the first "token=" up to the next &, so ".../list?token=abc&p=1"
		// gives "abc".
		String inUrl = url.contains("token=") ? url.substring(url.indexOf("token=") + 6).split("&")[0] : "";
		// && binds tighter than ||, so either source is enough. A value counts only if it is
		// non-empty and is not the literal "null", which String.valueOf(null) or a concatenated
		// null produces.
		return !TextUtils.isEmpty(token) && !"null".equals(token) || !TextUtils.isEmpty(inUrl) && !"null".equals(inUrl);
	}

	private void send(Context ctx, JsonResultRequest request, boolean isShow, String tag, boolean loginIfRefused) {
		request.setTag(tag);
		// A null loginContext turns off the login page for this request.
		request.loginContext = loginIfRefused ? ctx : null;
		request.setShouldCache(false);
		// 提交订单等请求不能因超时被重发
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		// The dialog is shown only for a BaseActivity that is not finishing; any other context
		// gets no dialog.
		if (isShow && ctx instanceof BaseActivity && !((BaseActivity) ctx).isFinishing()) {
			request.progress = BaseProgressDialog.show((BaseActivity) ctx, "", ctx.getString(R.string.LOADING), false);
		}
		// Added last, so the tag, policy and dialog are set before a worker thread can pick up the
		// request.
		getRequestQueue().add(request);
	}

	private static class JsonResultRequest extends Request<JSONObject> {

		private final Map<String, String> params;
		private final JSONObject body;
		private final HttpRequestCallback<JSONObject> callback;
		/**
		 * Set in send and cleared by closeProgress; null means there is no dialog to close.
		 */
		private Dialog progress;
		private Context loginContext;

		JsonResultRequest(int method, String url, Map<String, String> params, JSONObject body,
				final HttpRequestCallback<JSONObject> callback) {
			super(method, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Errors go straight to the callback, and deliverError closes the dialog
					// first.
					callback.onErrorResponse(error);
				}
			});
			this.params = params;
			this.body = body;
			this.callback = callback;
		}

		void closeProgress() {
			try {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when dismiss throws, so later calls do nothing.
			progress = null;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// Form fields, or null for requests with a JSON body.
			return params;
		}

		@Override
		public String getBodyContentType() {
			// JSON bodies are sent as UTF-8 JSON, while form requests keep Volley's default
			// content type.
			return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			if (body != null) {
				try {
					return body.toString().getBytes("UTF-8");
				} catch (Exception e) {
					return null;
				}
			}
			return super.getBody();
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from Content-Type, with UTF-8 as the default. A body that is
				// not a JSON object becomes a ParseError and goes to the error callback.
				String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			closeProgress();
			// When armed, any errorCode other than "0", including a missing one, opens the login
			// page; the callback still gets the reply afterwards.
			if (loginContext != null && !"0".equals(response.optString("errorCode"))) {
				Intent intent = new Intent(loginContext, LoginActivity.class);
				if (!(loginContext instanceof Activity)) {
					// Starting an activity from a context that is not an activity requires
					// NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				loginContext.startActivity(intent);
			}
			callback.onResult(response);
		}

		@Override
		public void deliverError(VolleyError error) {
			closeProgress();
			// super passes the error to the listener built in the constructor, which forwards it
			// to callback.
			super.deliverError(error);
		}
	}
}
