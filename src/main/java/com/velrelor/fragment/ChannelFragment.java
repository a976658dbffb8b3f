/*
 * Lists categories, and on "more" swaps the list for a grid of that category's books. onCreate
 * builds the adapter around mHandler and starts the category load. The adapter rows post cover
 * taps and "more" taps back to mHandler. A "more" tap stores the category position and loads that
 * category's books into mBooksHandler. That handler fills the grid, hides the list and hands both
 * views to the activity.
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
import android.widget.GridView;
import android.widget.ListView;

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.ChannelAdapter;
import com.velrelor.adapter.ChannelGridAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Book;
import com.velrelor.entity.Category;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 书库: categories with up to four covers each; "more" shows all books of a category in a grid,
 * a cover opens the book.
 */
public class ChannelFragment extends Fragment {

	private ListView mListView;
	private GridView mGridView;
	private ChannelAdapter mAdapter;
	private ArrayList<Category> mList;
	private int mGridPosition;
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel, null);
		mListView = (ListView) view.findViewById(R.id.listview_channel);
		mGridView = (GridView) view.findViewById(R.id.channeltabcontent);
		mListView.setAdapter(mAdapter);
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
		// The adapter is made here because onCreate runs before onCreateView, which binds it to
		// the list.
		mAdapter = new ChannelAdapter(getActivity(), getActivity(), mHandler);
		load(mHandler, VelrelorApplication.getUriUtil().getCategoryUrl(), null, LoadFragmentDataDialog.ReturnMode.Categorys);
	}

	/**
	 * One method serves both loads: it sends mainkey, language cht and, when cid is not null, the
	 * category id, and the reply goes to whichever handler is given.
	 */
	private void load(Handler handler, String url, String cid, LoadFragmentDataDialog.ReturnMode mode) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("language", "cht"));
		if (cid != null) {
			params.add(new BasicNameValuePair("cid", cid));
		}
		LoadFragmentDataDialog dataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading, R.string.load_fail);
		dataDialog.setParams(params);
		dataDialog.initDialog(handler, mode);
		dataDialog.execute(url);
	}

	/**
	 * 0: the categories; 30: a cover, arg1 the book id and arg2 the category position; 31: "more"
	 * of the category at obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.LOADED_DATA:
				if (msg.obj != null) {
					mList = (ArrayList<Category>) msg.obj;
					mAdapter.setList(mList);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case Const.CHANNEL_ITEMCLICK:
				// arg2 indexes mList from the category load, so the category's id and cash travel
				// with the book id to the activity.
				Category category = mList.get(msg.arg2);
				mClickListen.setOnVelrelorItemClick(FragmentUri.Booklib, msg.arg1, category.getId(), category.getCash(), true);
				break;
			case Const.CHANNEL_MORE:
				// The position must be stored before the load, because mBooksHandler reads it when
				// the books arrive.
				mGridPosition = (Integer) msg.obj;
				load(mBooksHandler, VelrelorApplication.getUriUtil().getBookUrl(), String.valueOf(mList.get(mGridPosition).getId()),
						LoadFragmentDataDialog.ReturnMode.Books);
				break;
			}
		}
	};

	private Handler mBooksHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Const.LOADED_DATA && msg.obj != null) {
				// The grid adapter gets mHandler and the stored position, so its taps can go
				// through the same CHANNEL_ITEMCLICK branch as covers in the list.
				ChannelGridAdapter gridAdapter = new ChannelGridAdapter(getActivity(), getActivity(), mHandler, mGridPosition);
				gridAdapter.setList((ArrayList<Book>) msg.obj);
				mGridView.setAdapter(gridAdapter);
				mListView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				// Nothing in this class shows the list again; after the swap, both views go to the
				// activity.
				mClickListen.setOnOfflineItemClickListen(mListView, mGridView);
			}
		}
	};
}
