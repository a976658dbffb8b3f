package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Replacement of the afinal library (net.tsz.afinal), which can't be had: download() fetches a
 * URL into a file on its own thread with HttpURLConnection (no gzip); on a resume a partly written
 * target is continued with a Range request "bytes=<length>-". onLoading gets count = Content-Length
 * plus the bytes already there (0 when the server sends no length; the body is then not read) and
 * current = the bytes in the file. A stop ends in onFailure "user stop download thread", a status of
 * 300 or more in onFailure "response status error code:<status>" (on a resume, 416 adds
 * " \n maybe you have download complete."), an IOException in onFailure with its message. Every
 * callback runs on the UI thread.
 */
public class FinalHttp {
	private static final int TIMEOUT = 10000;
	private static final int RATE = 1000;// ms between two onLoading calls

	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		DownTask task = new DownTask(url, new File(target), isResume, callBack);
		new Thread(task).start();
		return task;
	}

	private static class DownTask extends HttpHandler<File> implements Runnable {
		private Handler mUiHandler = new Handler(Looper.getMainLooper());
		private String mUrl;
		private File mFile;
		private boolean mIsResume;
		private AjaxCallBack<File> mCallBack;

		DownTask(String url, File file, boolean isResume, AjaxCallBack<File> callBack) {
			mUrl = url;
			mFile = file;
			mIsResume = isResume;
			mCallBack = callBack;
		}

		@Override
		public void run() {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallBack.onStart();
				}
			});
			HttpURLConnection conn = null;
			try {
				long current = mIsResume ? mFile.length() : 0;
				conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestProperty("Accept-Encoding", "identity");
				if (current > 0)
					conn.setRequestProperty("Range", "bytes=" + current + "-");
				int status = conn.getResponseCode();
				if (status >= 300) {
					String msg = "response status error code:" + status;
					if (status == 416 && mIsResume)
						msg += " \n maybe you have download complete.";
					fail(new IOException(msg), status, msg);
					return;
				}
				long length = conn.getContentLengthLong();
				long count = length < 0 ? 0 : length + current;
				if (length >= 0 && !mIsStop) {
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(mFile, current > 0);
					try {
						byte[] buffer = new byte[8192];
						long last = System.currentTimeMillis();
						int n;
						while (!mIsStop && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							if (System.currentTimeMillis() - last >= RATE) {
								last = System.currentTimeMillis();
								loading(count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
				}
				loading(count, current);
				if (mIsStop && current < count) {
					fail(new IOException("user stop download thread"), 0, "user stop download thread");
				} else {
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallBack.onSuccess(mFile);
						}
					});
				}
			} catch (IOException e) {
				fail(e, 0, e.getMessage());
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}

		private void loading(final long count, final long current) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallBack.onLoading(count, current);
				}
			});
		}

		private void fail(final Throwable t, final int errorNo, final String msg) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallBack.onFailure(t, errorNo, msg);
				}
			});
		}
	}
}
