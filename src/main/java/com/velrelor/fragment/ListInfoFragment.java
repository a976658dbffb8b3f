/*
 * Loads the books of the category id given to newInstance and lists them; a tap opens a book
 * through the host activity. onCreate makes the adapter and starts the Books load with mainkey,
 * language cht and cid. The reply on mHandler fills the adapter. The adapter is created in
 * onCreate, before onCreateView binds it, and stays empty until the reply arrives.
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

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.ListFragmentAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Book;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The books of one category.
 */
public class ListInfoFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private ListFragmentAdapter mAdapter;
	private ArrayList<Book> mList;
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;

	public static ListInfoFragment newInstance(int categoryId) {
		ListInfoFragment fragment = new ListInfoFragment();
		Bundle args = new Bundle();
		// Stored under cid and sent as the cid request parameter in onCreate.
		args.putInt("cid", categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		mListView = (ListView) view.findViewById(R.id.listview_listfragment);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the item-click listener; otherwise this cast throws
		// ClassCastException on attach.
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made here because onCreate runs before onCreateView, which sets it on the list.
		mAdapter = new ListFragmentAdapter(getActivity(), getActivity());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("language", "cht"));
		params.add(new BasicNameValuePair("cid", String.valueOf(getArguments().getInt("cid"))));
		LoadFragmentDataDialog dataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading, R.string.load_fail);
		dataDialog.setParams(params);
		dataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Books);
		dataDialog.execute(VelrelorApplication.getUriUtil().getBookUrl());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj leaves mList and the adapter unchanged.
			if (msg.what == Const.LOADED_DATA && msg.obj != null) {
				mList = (ArrayList<Book>) msg.obj;
				mAdapter.setList(mList);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mList, the same list handed to the adapter. The book's category id and
		// price go to the activity with its id.
		Book book = mList.get(position);
		mClickListen.setOnVelrelorItemClick(FragmentUri.listInfo, book.getId(), book.getCategoryId(), book.getCategoryCash(), true);
	}
}
