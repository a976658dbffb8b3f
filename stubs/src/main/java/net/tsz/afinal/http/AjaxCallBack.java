package net.tsz.afinal.http;

/**
 * Replacement of the afinal library (net.tsz.afinal), which can't be had: the callback of
 * FinalHttp.download. Every method is called on the UI thread: onStart first, onLoading(total
 * size, bytes written) about once a second and once at the end, then onSuccess or onFailure.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
