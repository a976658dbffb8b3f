/*
 * Loads a book's chapters and lets the user either play one or queue picked chapters for download.
 * onCreate reads the Book from the arguments, builds the adapter around mHandler and starts the
 * Albums load; the reply fills the adapter. The edit button toggles mIsEdit. Leaving edit mode
 * queues every picked chapter the DownManager does not yet hold, starts loading if the queue is
 * not empty, and clears the picks. Select-all and the clear both change picks through a posted
 * runnable, so mRefresh polls the adapter's pick list before redrawing.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.ChapterAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.DownManager;
import com.velrelor.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 章节列表: a tap plays the chapter; in edit mode chapters are picked (or all selected) and go to
 * the download queue.
 */
public class ChapterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private TextView mEdit, mSelectAll;
	private ChapterAdapter mAdapter;
	private ArrayList<Album> mList;
	private boolean mIsEdit = false;
	private ClickListenManager.OnVelrelorChapterListListen mChapterListListen;

	/**
	 * onCreate reads the book back under the key "book" and uses both its id and the object itself
	 * for the load.
	 */
	public static ChapterFragment newInstance(Book book) {
		ChapterFragment fragment = new ChapterFragment();
		Bundle args = new Bundle();
		args.putSerializable("book", book);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chapter, null);
		mListView = (ListView) view.findViewById(R.id.listview_chapter);
		mEdit = (TextView) view.findViewById(R.id.txtview_edit_down);
		mSelectAll = (TextView) view.findViewById(R.id.txtview_addall_down);
		mEdit.setOnClickListener(this);
		mSelectAll.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChapterListListen = (ClickListenManager.OnVelrelorChapterListListen) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Book book = (Book) getArguments().getSerializable("book");
		mAdapter = new ChapterAdapter(getActivity(), getActivity(), mHandler);
		mAdapter.setDownVisible(true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("gid", String.valueOf(book.getId())));
		LoadFragmentDataDialog dataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading, R.string.load_fail);
		dataDialog.setParams(params);
		dataDialog.setBook(book);
		dataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Albums);
		dataDialog.execute(VelrelorApplication.getUriUtil().getBooksUrl());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Const.LOADED_DATA && msg.obj != null) {
				mList = (ArrayList<Album>) msg.obj;
				mAdapter.setList(mList);
				// fills the adapter's pick list, which edit mode reads by position
				mAdapter.setIsSelectAll(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The adapter picks in a runnable posted to mHandler; the rows are redrawn once its pick list
	 * is complete.
	 */
	private Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			// This polls every 50 ms until the pick list has one entry per chapter. For example,
			// with 12 chapters and 7 entries so far it posts itself again, and it redraws once the
			// count reaches 12.
			if (mAdapter.getCheckMap().size() < mList.size()) {
				mHandler.postDelayed(this, 50);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both buttons do nothing until the chapters have loaded, because the loop and mRefresh
		// read mList.
		if (mList == null) {
			return;
		}
		// Select-all returns before the toggle below, so edit mode stays on.
		if (v.getId() == R.id.txtview_addall_down) {
			mAdapter.setIsSelectAll(true);
			mHandler.postDelayed(mRefresh, 50);
			return;
		}
		if (mIsEdit) {
			DownManager downManager = VelrelorApplication.getDownManager();
			for (Album album : mAdapter.getCheckMap()) {
				// A chapter is added only if it is tagged as picked and its id is not already in
				// the download manager, so pressing download twice queues no duplicates.
				if (album.getTag() && !downManager.isExist(album.getId())) {
					downManager.addItem(album);
				}
			}
			// beginLoad runs whenever the queue is not empty, including entries queued earlier,
			// even if this pass added none.
			if (downManager.getDownEntrys().getSize() > 0) {
				downManager.beginLoad();
			}
			mAdapter.setIsSelectAll(false);
			mHandler.postDelayed(mRefresh, 50);
		}
		// Entering edit mode skips the block above. Leaving it queues the downloads first; then
		// this flip turns edit off and restores the label.
		mIsEdit = !mIsEdit;
		mAdapter.setIsEdit(mIsEdit);
		mAdapter.notifyDataSetChanged();
		mEdit.setText(mIsEdit ? R.string.menu_down : R.string.collect_edit);
		mSelectAll.setVisibility(mIsEdit ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a row tap does nothing here. Otherwise the whole list and the position go
		// to the activity, which plays from that chapter.
		if (!mIsEdit) {
			mChapterListListen.setOnChapterClick(mList, position);
		}
	}
}
