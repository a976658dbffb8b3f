/*
 * Shows the books saved by CollectManager and lets them be removed. onCreate reads the saved list
 * and binds it to the adapter before the view exists. The edit button toggles delete mode and
 * hands mHandler to the adapter, whose remove buttons post the row position back. A row tap opens
 * the book through the host activity.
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

import com.velrelor.adapter.ListFragmentAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Book;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.CollectManager;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;

import java.util.ArrayList;

/**
 * 我的收藏: the locally collected books; in edit mode a row's remove button deletes it.
 */
public class CollectFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mListView;
	private TextView mEdit;
	private ListFragmentAdapter mAdapter;
	private ArrayList<Book> mList;
	private CollectManager mCollectManager;
	private boolean mIsDelete = false;
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect, null);
		mListView = (ListView) view.findViewById(R.id.listView_collect);
		mEdit = (TextView) view.findViewById(R.id.txtview_edit_collect);
		mEdit.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCollectManager = new CollectManager(getActivity());
		// The adapter shows this very list, so removals from mList show up on the next redraw
		// without another setList.
		mList = mCollectManager.getBooks();
		mAdapter = new ListFragmentAdapter(getActivity(), getActivity());
		mAdapter.setList(mList);
	}

	/**
	 * 60: remove the book at the row in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Const.REMOVE) {
				// The row is removed from the in-memory list first and then from storage by book
				// id, so the shown row and the saved entry go together. Later rows shift down by
				// one.
				Book book = mList.remove(((Integer) msg.obj).intValue());
				mCollectManager.removeBook(book.getId());
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each tap flips delete mode, and the handler is passed both when it turns on and when it
		// turns off.
		mIsDelete = !mIsDelete;
		mAdapter.setDelete(mIsDelete, mHandler);
		mAdapter.notifyDataSetChanged();
		mEdit.setText(mIsDelete ? R.string.collect_edited : R.string.collect_edit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Book book = mList.get(position);
		// The stored book's category id and price are passed along with its id, as in the other
		// book lists.
		mClickListen.setOnVelrelorItemClick(FragmentUri.Collector, book.getId(), book.getCategoryId(), book.getCategoryCash(), true);
	}
}
