/*
 * Static helpers for the UI and the network: a connectivity check, time and score formatting, a
 * share chooser, debug logging, the app's version name and a server-time lookup.
 * getCurrentTimeFromNetwork is the only one that makes a request, and it blocks its caller until
 * that request ends or fails.
 */
package com.velrelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Book;
import com.velrelor.http.API;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Common {
	/**
	 * Milliseconds, applied to both the connect and the read step of the time lookup.
	 */
	private static final int TIME_OUT = 6000;

	public Common() {
	}

	public static boolean checkNetWorkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False when there is no active network, and also when one exists but is not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 125 gives "2:05".
	 */
	public static String secondsToString(int seconds) {
		// Minutes are not wrapped into hours, so 3725 gives "62:05".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public static void shareApp(Activity activity, String bookName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_content_head) + bookName
				+ activity.getString(R.string.share_content_mid));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_share)));
	}

	/**
	 * Milliseconds from the Date header of the content server's answer, else the local clock. The
	 * request runs on a worker while the caller waits, as in HttpManager.
	 */
	public static long getCurrentTimeFromNetwork() {
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Future<Long> future = executor.submit(new Callable<Long>() {
			@Override
			public Long call() throws Exception {
				HttpURLConnection connection = (HttpURLConnection) new URL(API.SERVER).openConnection();
				connection.setConnectTimeout(TIME_OUT);
				connection.setReadTimeout(TIME_OUT);
				try {
					// getDate returns 0 when the answer has no Date header, and the check below
					// treats 0 as a failure.
					return connection.getDate();
				} finally {
					connection.disconnect();
				}
			}
		});
		// Shutdown only refuses new tasks; the submitted request still runs, and the pool thread
		// ends after it.
		executor.shutdown();
		long time = 0;
		try {
			time = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception or a zero date falls back to the device clock.
		return time > 0 ? time : System.currentTimeMillis();
	}

	/**
	 * Every caller logs at level 'd'.
	 */
	public static void traceLog(char level, String tag, String msg) {
		if (Const.DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * A score set on the book (collects), else the mean of its grades, else Const.SCORE_DEFAULT.
	 */
	public static String getScore(Book book) {
		if (book.getScore() != null) {
			return book.getScore();
		}
		double score = Const.SCORE_DEFAULT;
		if (book.getGradeAdd() > 0) {
			// For example, a total grade of 14 over 4 grades gives 3.5 and the text "3.5".
			// String.format uses the default locale, so the separator can be a comma.
			score = (double) book.getTotalGrade() / book.getGradeAdd();
		}
		return String.format("%.1f", score);
	}

	public static String getSoftwareVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
