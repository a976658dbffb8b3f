/*
 * Shows a ranked list of books in one of three rankings, chosen by tabs that map to codes 0, 1 and
 * 2. onCreate starts a load of code 0 through LoadFragmentDataDialog. Each load reports to
 * mHandler, which replaces mList and rebinds the adapter only when the list is non-empty. A tab
 * tap restyles the three tabs, writes the matching entry of titles to the action bar and to
 * MainActivity.mListNameMap, then loads that code. A row tap sends the book's id, category id and
 * category cash to the host activity bound in onAttach.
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
import com.velrelor.MainActivity;
import com.velrelor.adapter.ListFragmentAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Book;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.ResourceManager;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;
import com.velrelor.util.ParseListUtil;
import com.velrelor.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 排行榜
 */
public class ChartsFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView mListView;
	private TextView mNews,mPlay,mShare;
	/**
	 * Indexed by tab code 0 to 2 in onClick, so the menus_charts array needs at least three
	 * entries.
	 */
	private String[] titles;
	
	private ResourceManager mRManager;
	
	private UrlUtil mUrlUtil;
	private ParseListUtil mListUtil;
	
	private ListFragmentAdapter mAdapter;
	/**
	 * Replaced, not appended to, by each non-empty load; onItemClick reads rows from it.
	 */
	private ArrayList<Book> mList;
	
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;//监听到Item被点击，二级返回到一级

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_charts, null);
		mListView = (ListView) view.findViewById(R.id.listview_charts);
		mNews = (TextView) view.findViewById(R.id.txtview_new_charts);
		mPlay = (TextView) view.findViewById(R.id.txtview_play_charts);
		mShare = (TextView) view.findViewById(R.id.txtview_share_charts);
		
		mNews.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		mShare.setOnClickListener(this);
		
		mListView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// OnVelrelorItemClickListen.
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;//绑定监听
	}
	
	/**
	 * Called from onCreate, which runs before onCreateView, so only data objects are built here;
	 * views are touched later, in mHandler and onClick.
	 */
	private void initData() {
		mList = new ArrayList<Book>();
		mAdapter = new ListFragmentAdapter(getActivity(), getActivity());
		mListUtil = new ParseListUtil(getActivity());
		mUrlUtil = VelrelorApplication.getInstance().getUriUtil();
		mRManager = VelrelorApplication.getInstance().getResourceManager();
		
		// The first load uses code 0, the same ranking as the first tab.
		String url = VelrelorApplication.getUriUtil().getChartsListUrl(0);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only this first request gets setParams; the loads started from onClick send none.
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("language", "cht"));
		mDataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading, R.string.load_fail);
		mDataDialog.setParams(params);
		mDataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Books);
		mDataDialog.execute(url);
		
		// Read only in onClick, to label the action bar.
		titles = getActivity().getResources().getStringArray(R.array.menus_charts);
	}

	private LoadFragmentDataDialog mDataDialog;
	/**
	 * Only what 0 is handled, carrying an ArrayList of Book. A null or empty result leaves mList
	 * and the adapter as they were.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.LOADED_DATA:
				ArrayList<Book> list = (ArrayList<Book>) msg.obj;
				if (list != null && list.size() > 0) {
					mList = list;
					mAdapter.setList(mList);
					mListView.setAdapter(mAdapter);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Stays 0 for any other view id, which then falls back to the first tab's title and URL.
		int code = 0;
		switch (v.getId()) {
		case R.id.txtview_new_charts://最新
			code = 0;
			// The tapped tab gets false, so it becomes the highlighted, unclickable one; for
			// example the second tab calls setTitleView(true, false, true).
			setTitleView(false, true, true);
			break;
		case R.id.txtview_play_charts://最热
			code = 1;
			setTitleView(true, false, true);
			break;
		case R.id.txtview_share_charts:
			code = 2;
			setTitleView(true, true, false);
			break;
		}
		String title = titles[code];
		// Looked up in the activity's layout, not in this fragment's view.
		TextView view = (TextView) getActivity().findViewById(R.id.actionbar_title);
		view.setText(title);
		// Stored under FragmentUri.Charts in a static map of list names.
		MainActivity.mListNameMap.put(FragmentUri.Charts, title);
		
		String url = mUrlUtil.getChartsListUrl(code);
		// A fresh dialog per tap, reporting to the same mHandler, so an empty result keeps the
		// rows already shown.
		LoadFragmentDataDialog dataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading, R.string.load_fail);
		dataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Books);
		dataDialog.execute(url);
	}
		
	/**
	 * A true flag marks a tab as not selected: clickable, with a transparent background and black
	 * text. False marks the selected tab: unclickable, with the actionBar background and white
	 * text, so tapping the current tab does not reload it.
	 */
	public void setTitleView(boolean isNew,boolean isPlay,boolean isShare){
		
		mNews.setClickable(isNew);
		mNews.setBackgroundResource((isNew?R.color.transparent:R.color.actionBar));
		mNews.setTextColor((isNew?mRManager.getColor(R.color.black):mRManager.getColor(R.color.white)));
		
		mPlay.setClickable(isPlay);
		mPlay.setBackgroundResource((isPlay?R.color.transparent:R.color.actionBar));
		mPlay.setTextColor((isPlay?mRManager.getColor(R.color.black):mRManager.getColor(R.color.white)));
		
		mShare.setClickable(isShare);
		mShare.setBackgroundResource((isShare?R.color.transparent:R.color.actionBar));
		mShare.setTextColor((isShare?mRManager.getColor(R.color.black):mRManager.getColor(R.color.white)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		
		// position indexes mList, which matches the adapter because the handler sets both from the
		// same list.
		int id = mList.get(position).getId();
		int cid = mList.get(position).getCategoryId();
		int ccash = mList.get(position).getCategoryCash();
		// FragmentUri.Charts tells the host where the tap came from.
		mClickListen.setOnListItemClickListen(FragmentUri.Charts , id, cid, ccash , 0);
	}
}
