/*
 * Callback pair that receives either a typed result or a Volley error.
 */
package com.soltebex.interfaces;

import com.android.volley.VolleyError;

/**网络请求返回结果集接口 */
public interface HttpRequestCallback<T> {
    void onResult(T response);
    void onErrorResponse(VolleyError error);
}
