// Stand-in for net.tsz.afinal.http.AjaxCallBack (afinal library, not served by any registry
// here): the callback of FinalHttp, with the members the app overrides. All calls arrive on the
// main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Progress of the body read so far (count = total bytes or -1 if unknown, current = read). */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** @param errorNo the HTTP status for an error answer, 0 when no answer came */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
