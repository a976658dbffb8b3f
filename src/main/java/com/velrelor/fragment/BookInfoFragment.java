/*
 * Shows one book's details and puts play and download behind payment. onCreate asks
 * LoadFragmentDataDialog for the book, sending the gid and cid arguments. Its reply on mHandler
 * fills the views and stores mBook, which onClick needs before it does anything. Play loads the
 * chapter list through the same handler and hands it to the activity starting at the first
 * chapter; download asks the activity to show the chapters. The pay dialogs and the billing call
 * also report back on mHandler, and a verified order reloads the book.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.pay.google.Googlebilling;
import com.velrelor.util.Common;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;
import com.velrelor.widget.CateNotepayDialog;
import com.velrelor.widget.DownNotepayDialog;
import com.velrelor.widget.NotepayDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 书籍详情: the book's details; play loads its chapters and plays the first, download opens the
 * chapter list. A paid book the server does not record as bought asks to pay with Google first.
 */
public class BookInfoFragment extends Fragment implements View.OnClickListener {

	private ImageView mCover;
	private TextView mName, mScore, mAuther, mReader, mState, mContent;
	private Book mBook;
	private ImageCache mImageCache = new ImageCache();
	private ClickListenManager.OnVelrelorChapterListListen mChapterListListen;

	/**
	 * Each key is read back by name: gid and cid by load, and ccash by the handler once the book
	 * arrives.
	 */
	public static BookInfoFragment newInstance(int bookId, int categoryId, int categoryCash) {
		BookInfoFragment fragment = new BookInfoFragment();
		Bundle args = new Bundle();
		args.putInt("gid", bookId);
		args.putInt("cid", categoryId);
		args.putInt("ccash", categoryCash);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book, null);
		mCover = (ImageView) view.findViewById(R.id.cover_book);
		mName = (TextView) view.findViewById(R.id.title_book);
		mScore = (TextView) view.findViewById(R.id.score_book);
		mAuther = (TextView) view.findViewById(R.id.auther_book);
		mReader = (TextView) view.findViewById(R.id.reader_book);
		mState = (TextView) view.findViewById(R.id.state_book);
		mContent = (TextView) view.findViewById(R.id.content_book);
		view.findViewById(R.id.play_book).setOnClickListener(this);
		view.findViewById(R.id.down_book).setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the chapter-list listener; otherwise this cast throws
		// ClassCastException when the fragment attaches.
		mChapterListListen = (ClickListenManager.OnVelrelorChapterListListen) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getBookInfo reads the category id as the third field
		load(LoadFragmentDataDialog.ReturnMode.BookInfo, VelrelorApplication.getUriUtil().getBookAlbumInfo(), "cid");
	}

	/**
	 * mainkey and gid are always sent, and the argument named by third is sent under that same
	 * key. With "cid", the category id from newInstance goes out. mBook is still null during the
	 * first load from onCreate.
	 */
	private void load(LoadFragmentDataDialog.ReturnMode mode, String url, String third) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("gid", String.valueOf(getArguments().getInt("gid"))));
		if (third != null) {
			params.add(new BasicNameValuePair(third, String.valueOf(getArguments().getInt(third))));
		}
		LoadFragmentDataDialog dataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading, R.string.load_fail);
		dataDialog.setParams(params);
		dataDialog.setBook(mBook);
		dataDialog.initDialog(mHandler, mode);
		dataDialog.execute(url);
	}

	/**
	 * 0 carries the Book, or the chapters loaded for play; -101 and -102 come from the need-pay
	 * dialogs (buy the book or its category), -103 after a verified order.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Const.TOPAY_BY_BOOK) {
				// Both purchase branches read mBook. They are safe only because onClick opens a
				// pay dialog after the book has loaded. A category purchase passes the category id
				// in both id positions.
				Googlebilling.pauseInGoogle("velrelor021", getUserId(), mBook.getId(), mBook.getCategoryId(), 3, mHandler);
			} else if (msg.what == Const.TOPAY_BY_CATEGORY) {
				Googlebilling.pauseInGoogle("velrelor024", getUserId(), mBook.getCategoryId(), mBook.getCategoryId(), 2, mHandler);
			} else if (msg.what == Const.TOPAY_UPDATE_BOOKINFO) {
				load(LoadFragmentDataDialog.ReturnMode.BookInfo, VelrelorApplication.getUriUtil().getBookAlbumInfo(), "cid");
			}
			// Pay messages fall through to here and return, because only LOADED_DATA carries data.
			// A null obj leaves the views as they are.
			if (msg.what != Const.LOADED_DATA || msg.obj == null) {
				return;
			}
			// The type of obj tells the two loads apart: a Book comes from the BookInfo load, and
			// anything else is taken as the chapter list from the Albums load.
			if (msg.obj instanceof Book) {
				mBook = (Book) msg.obj;
				// The category price comes from the fragment arguments, not from the answer.
				// onClick reads it to choose the category pay dialog.
				mBook.setCategoryCash(getArguments().getInt("ccash"));
				mName.setText(mBook.getName());
				mScore.setText(Common.getScore(mBook));
				mAuther.setText(getString(R.string.book_str_auther) + mBook.getAuther());
				mReader.setText(getString(R.string.book_str_reader) + mBook.getReader());
				mState.setText(mBook.getState() == 1 ? R.string.book_str_state_finish : R.string.book_str_state_writing);
				mContent.setText(mBook.getDescribe());
				mImageCache.loadImage(mBook.getCover(), mCover, API.ROOT_IMG);
				((TextView) getActivity().findViewById(R.id.actionbar_title)).setText(mBook.getName());
			} else if (((ArrayList<Album>) msg.obj).size() > 0) {
				// An empty list does nothing; otherwise playback starts at index 0.
				mChapterListListen.setOnChapterClick((ArrayList<Album>) msg.obj, 0);
			}
		}
	};

	private int getUserId() {
		// Read fresh for each purchase from the stored preferences.
		return new SharedPreManager(getActivity()).getInt(SharedPreManager.USER_KEY);
	}

	@Override
	public void onClick(View v) {
		// Taps before the book has loaded are ignored, because the pay check and both actions need
		// mBook.
		if (mBook == null) {
			return;
		}
		// checkIsNeedToPay answers true when the server records the paid book as bought
		if (Const.IS_NEED_PAY && mBook.getCash_lifetime() > 0 && !VelrelorApplication.getInstance().checkIsNeedToPay(mBook)) {
			// A priced category wins over the button, so both play and download then offer the
			// category purchase. Otherwise each button gets its own dialog. Every dialog posts
			// back to mHandler.
			if (mBook.getCategoryCash() > 0) {
				new CateNotepayDialog(getActivity(), R.style.VelrelorDialog, R.layout.layout_dia_needpay_cate, mHandler).show();
			} else if (v.getId() == R.id.play_book) {
				new NotepayDialog(getActivity(), R.style.VelrelorDialog, R.layout.layout_dia_needpay, mHandler).show();
			} else {
				new DownNotepayDialog(getActivity(), R.style.VelrelorDialog, R.layout.layout_dia_down_needpay, mHandler).show();
			}
			return;
		}
		switch (v.getId()) {
		case R.id.play_book:
			// With no third parameter, only mainkey and gid are sent. The chapter list comes back
			// to mHandler's non-Book branch.
			load(LoadFragmentDataDialog.ReturnMode.Albums, VelrelorApplication.getUriUtil().getBooksUrl(), null);
			break;
		case R.id.down_book:
			// Download loads nothing here; the activity gets the book id, the book and this
			// fragment as the origin.
			mChapterListListen.setOnShowChapters(mBook.getId(), true, mBook, FragmentUri.BookInfo);
			break;
		}
	}
}
