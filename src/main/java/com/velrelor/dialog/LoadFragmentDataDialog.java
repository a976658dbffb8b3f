package com.velrelor.dialog;

import android.app.Activity;
import android.os.Handler;

import com.velrelor.entity.Book;
import com.velrelor.fragment.NewsFragment;
import com.velrelor.http.ParseResultFromHttp;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Const;
import com.velrelor.widget.BaseLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Loads one page's data off the UI thread with the parser the ReturnMode names, and sends message
 * 0 with the result (null on failure, after the failure toast) to the handler.
 */
public class LoadFragmentDataDialog extends BaseLoadingDialog<String, Object> {

	public enum ReturnMode {
		Guide, Books, Exclusive, Search, User, Login, Categorys, BookInfo, Albums, Paid, Notice, Version, News
	}

	private Handler mHandler;
	private ReturnMode mMode;
	// Without setParams an empty form is posted.
	private List<NameValuePair> mParams = new ArrayList<NameValuePair>();
	private Book mBook;
	private NewsFragment.NewsType mNewsType;

	public LoadFragmentDataDialog(Activity act, int loadingMsgRes, int failMsgRes) {
		super(act, loadingMsgRes, failMsgRes);
	}

	public void setParams(List<NameValuePair> params) {
		mParams = params;
	}

	public void initDialog(Handler handler, ReturnMode mode) {
		mHandler = handler;
		mMode = mode;
	}

	/** The book whose chapters ReturnMode.Albums loads. */
	public void setBook(Book book) {
		mBook = book;
	}

	/** The page type ReturnMode.News reads. */
	public void setNewsType(NewsFragment.NewsType newsType) {
		mNewsType = newsType;
	}

	@Override
	protected Object doInBackground(String... params) {
		String url = params[0];
		try {
			switch (mMode) {
			case Guide:
				return ParseResultFromHttp.getRecommentBars(url, mParams);
			case Books:
				return ParseResultFromHttp.getBooks(url, mParams);
			case Exclusive:
				return ParseResultFromHttp.getExclusiveContains();
			case Search:
				return ParseResultFromHttp.getSearchTitle(url, mParams);
			case User:
				return ParseResultFromHttp.getUsers(url, mParams);
			case Login:
				return ParseResultFromHttp.getLogin(url, mParams);
			case Categorys:
				return ParseResultFromHttp.getCategoryList(url, mParams);
			case BookInfo:
				return ParseResultFromHttp.getBookInfo(url, mParams);
			case Albums:
				return ParseResultFromHttp.getAlbums(url, mParams, mBook);
			case Paid:
				return ParseResultFromHttp.getPaidList(url, mParams, mActivity);
			case Notice:
				return ParseResultFromHttp.getNotice(url, mParams);
			case Version:
				return ParseResultFromHttp.getVersion(url, mParams);
			case News:
				return ParseResultFromHttp.getListFromHtml(url, mNewsType);
			}
		} catch (RuntimeException e) {
			// e.g. getBookInfo reading a missing parameter: counts as a failed load
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void doStuffWithResult(Object result) {
		if (result == null) {
			ShowManager.showToast(mActivity, mFailMsgId);
		}
		mHandler.sendMessage(mHandler.obtainMessage(Const.LOADED_DATA, result));
	}
}
