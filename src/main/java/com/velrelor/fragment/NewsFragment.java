/*
 * Lists the news items of the type chosen in newInstance and opens a tapped item's URL with an
 * ACTION_VIEW intent. newInstance stores the type in the arguments, and onCreate reads it back and
 * starts a LoadFragmentDataDialog on the matching page. mHandler then receives the parsed list,
 * keeps it in mList and attaches the adapter.
 */
package com.velrelor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrelor.adapter.NewsAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.News;
import com.velrelor.http.API;
import com.velrelor.util.Const;

import java.util.ArrayList;

/**
 * Video news of one site, read from its page; a tap opens the video's address.
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener {

	public enum NewsType {
		TuDou, YouKu
	}

	private ListView mListView;
	private NewsAdapter mAdapter;
	private ArrayList<News> mList;

	/**
	 * Use this instead of the constructor, since onCreate casts the "type" argument and fails
	 * without it.
	 */
	public static NewsFragment newInstance(NewsType type) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NewsType type = (NewsType) getArguments().getSerializable("type");
		mAdapter = new NewsAdapter(getActivity(), getActivity());
		LoadFragmentDataDialog dataDialog = new LoadFragmentDataDialog(getActivity(),
				R.string.load_loading, R.string.load_fail);
		dataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.News);
		dataDialog.setNewsType(type);
		// TuDou loads NEWS_TUDOU_URL; any other type loads NEWS_YOUKU_URL.
		dataDialog.execute(type == NewsType.TuDou ? API.NEWS_TUDOU_URL : API.NEWS_YOUKU_URL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, null);
		mListView = (ListView) view.findViewById(R.id.listview_news);
		mListView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * A field initializer runs when the fragment is constructed, so the handler already exists
	 * when onCreate passes it to initDialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.LOADED_DATA:
				mList = (ArrayList<News>) msg.obj;
				mAdapter.setList(mList);
				// The adapter is attached only here, after mList is set, so onItemClick is reached
				// only once mList holds the rows that the positions index.
				mListView.setAdapter(mAdapter);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mList.get(position).getUrl())));
	}
}
