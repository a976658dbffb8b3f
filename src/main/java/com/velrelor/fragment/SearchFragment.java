/*
 * Builds a search screen that first shows a cloud of keywords and, once a search runs, a
 * pull-to-refresh list of matching books. onCreate loads the keyword array in the background; when
 * it reaches mHandler, the click, touch and gesture listeners are wired and ten randomly picked
 * keywords are shown. Tapping a keyword copies it into the input, the search button asks for page
 * 1, and a footer pull asks for the next page by sending message 20 back to the same handler.
 * mIsRefresh and index_ser are shared by these paths to tell a fresh search from an appended page.
 * Clearing the input hides the results and shows the keywords again.
 */
package com.velrelor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.ListFragmentAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Book;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;
import com.velrelor.widget.KeywordsFlow;
import com.velrelor.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchFragment extends Fragment implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, TextWatcher,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	protected Context mAppContext;
	private AutoCompleteTextView mAutoSearch;// 输入框
	private String keyword;
	private KeywordsFlow keywordsFlow;// 关键字集合
	private ImageView btnSearch;// 搜索按钮
	public String[] keywords;// 关键字的数据
	private PullToRefreshView mPullToRefreshView_Search;// 刷新列表
	private GestureDetector detector;
	private ArrayList<Book> mList;// 关键字的数据
	private ListView mSearchList;// 显示搜索结果
	private ListFragmentAdapter mAdapter;// 显示搜索结果的适配器
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;// 搜索结果的回调
	private Activity mActivity;
	/**
	 * True for a fresh search and false while a further page loads; mHandler checks it to replace
	 * or append results.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Page number of the next request, starting at 1.
	 */
	private int index_ser = 1;
	/**
	 * Results per page, used only to scroll to the start of a newly appended page.
	 */
	private int PAGE_NUME = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, null);
		mAutoSearch = (AutoCompleteTextView) view
				.findViewById(R.id.auto_search);
		mSearchList = (ListView) view.findViewById(R.id.listview_search);
		mPullToRefreshView_Search = (PullToRefreshView) view
				.findViewById(R.id.pullToRefreshView_search);
		btnSearch = (ImageView) view.findViewById(R.id.btn_search);

		// Results stay hidden until a search returns books; the keyword cloud shows first.
		mSearchList.setVisibility(View.GONE);
		mPullToRefreshView_Search.setVisibility(View.GONE);
		keywordsFlow = (KeywordsFlow) view.findViewById(R.id.flow_search);
		keywordsFlow.setDuration(800l);

		//初始化功能和输入框的改变显示隐藏回调，下拉刷新
		mAutoSearch.addTextChangedListener(this);
		mPullToRefreshView_Search.setOnHeaderRefreshListener(this);
		mPullToRefreshView_Search.setOnFooterRefreshListener(this);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// Typed keys that the activity does not handle start a local search.
		getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

		// 触发自动搜索
		onSearchRequested();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}

	/**
	 * 数据的初始化
	 */
	public void initData() {
		
		// Runs from onCreate, so the keyword load starts before the views are inflated.
		mActivity = getActivity();
		mAdapter = new ListFragmentAdapter(mActivity, mActivity);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));

		String url = VelrelorApplication.getUriUtil().getSearchUrl();
		LoadFragmentDataDialog mDataDialog = new LoadFragmentDataDialog(
				getActivity(), R.string.load_loading, R.string.load_fail);
		mDataDialog.setParams(params);
		mDataDialog.initDialog(mHandler,
				LoadFragmentDataDialog.ReturnMode.Search);
		mDataDialog.execute(url);
	}

	/**
	 * 初始化功能
	 */
	public void initMethod() {
		// Called only once keywords have arrived, so taps and swipes on the cloud do nothing
		// before then.
		detector = new GestureDetector(this);

		btnSearch.setOnClickListener(this);
		// 添加集合内容的点击事件
		keywordsFlow.setOnItemClickListener(this);
		// 关键字左右滑动的切换监听
		keywordsFlow.setOnTouchListener(this);
		keywordsFlow.setLongClickable(true);

		mSearchList.setOnItemClickListener(this);
	}

	public String[] getKeyWord() {
		return null;
	}

	/**
	 * Feeds ten picks drawn at random with repetition; arr must be non-empty, or nextInt throws.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			keywordsFlow.feedKeyword(arr[random.nextInt(arr.length)]);
		}
	}

	/**
	 * 按钮的点击时间，关键词或者搜索按钮
	 */
	@Override
	public void onClick(View v) {
		// Keyword entries in the cloud arrive here as TextViews; the caret is moved to the end of
		// the copied text.
		if (v instanceof TextView) {
			keyword = ((TextView) v).getText().toString();
			mAutoSearch.setText(keyword);
			Selection.setSelection(mAutoSearch.getText(), mAutoSearch
					.getText().length());
		} else if (v == btnSearch) {
			// 进行搜索
			ShowManager.hideSoftInput(getActivity(), mAutoSearch);
			// Marks a fresh search, so mHandler resets the page to 1 and replaces the list.
			mIsRefresh = true;
			if (mAutoSearch.getText() != null
					&& !(mAutoSearch.getText().toString().trim().equals(""))) {
				String url = VelrelorApplication.getUriUtil()
						.getSearchBookUrl();

				// 搜索参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mainkey",
						"YOUR_MAIN_KEY"));
				params.add(new BasicNameValuePair("language", "cht"));
				params.add(new BasicNameValuePair("name", mAutoSearch.getText()
						.toString()));
				params.add(new BasicNameValuePair("page", ""+1));

				LoadFragmentDataDialog mDataDialog = new LoadFragmentDataDialog(
						getActivity(), R.string.load_loading, R.string.load_fail);
				mDataDialog.setParams(params);
				mDataDialog
						.initDialog(
								mHandler,
								LoadFragmentDataDialog.ReturnMode.Books);
				mDataDialog.execute(url);
			} else {
				ShowManager.showToast(getActivity(),
						R.string.search_setinput);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector reports swipes to onFling.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets the detector go on to report the fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A horizontal move of more than 10 pixels shows a new random set: right-to-left passes 1
		// to go2Show, left-to-right passes 2.
		if (e1.getX() - e2.getX() > 10 && Math.abs(velocityX) > 0) {
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keywordsFlow, keywords);
			keywordsFlow.go2Show(1);
		} else if (e2.getX() - e1.getX() > 10 && Math.abs(velocityX) > 0) {
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keywordsFlow, keywords);
			keywordsFlow.go2Show(2);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onSearchRequested() {
		// Opens the platform search UI with no initial query and without global search.
		getActivity().startSearch(null, false, null, false);
		return true;
	}

	/**
	 * 各列表项的数据的点击回调
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mList, the list given to the adapter.
		mClickListen.setOnListItemClickListen(FragmentUri.Search,
				mList.get(position).getId(), mList.get(position)
						.getCategoryId(), mList.get(position)
						.getCategoryCash(), 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}


	/**
	 * 当输入框内的内长度小于1的时候，隐藏列表，ListView回复初始状态
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Only an empty input resets the screen; the book list is emptied in place.
		if (mAutoSearch.length() < 1) {
			ShowManager.hideSoftInput(getActivity(), mAutoSearch);
			keywordsFlow.setVisibility(View.VISIBLE);
			mSearchList.setVisibility(View.GONE);
			mPullToRefreshView_Search.setVisibility(View.GONE);
			if (mList != null) {
				mList.removeAll(mList);
			}
			
		}
	}

	/**
	 * 异步计算的操作，返回结果处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// A fresh search always starts over at page 1, whatever the message.
			if (mIsRefresh) {
				index_ser = 1;
			}
			switch (msg.what) {
			// 更新关键字以及颖配置基本数据
			case Const.LOADED_DATA:
				
				// The keyword load and book searches both report LOADED_DATA; a String array means
				// keywords, anything else is a Book list.
				if (msg.obj instanceof String[]) {
					keywords = (String[]) msg.obj;
					// 显示部分关键字
					if (keywords != null && keywords.length > 0) {
						// 初始化方法
						initMethod();
						// 动态添加集合内容
						feedKeywordsFlow(keywordsFlow, keywords);
						keywordsFlow.go2Show(1);
					}
				} else {
					
					ArrayList<Book> list = (ArrayList<Book>) msg.obj;
					// 更新列表的内容，更新图书的数据集合
					if (mIsRefresh) {
						// A fresh search with no results shows a toast but keeps the previous
						// mList.
						if (list != null) {
							if (list.size() <= 0) {
								ShowManager.showToast(getActivity(),
										R.string.search_no_result);
							} else {
								mList = list;
							}
						} else {
							ShowManager.showToast(getActivity(),
									R.string.load_fail);
						}
						mPullToRefreshView_Search.onHeaderRefreshComplete();
					} else {
						if (list != null) {
							if (list.size() > 0) {
								// Appending relies on an earlier fresh search having filled mList.
								mList.addAll(list);
							} else {
								ShowManager.showToast(getActivity(),
										R.string.refresh_nomore);
							}
						} else {
							ShowManager.showToast(getActivity(),
									R.string.load_fail);
							// the failed page is asked for again on the next pull
							index_ser -= 1;
						}

						mPullToRefreshView_Search.onFooterRefreshComplete();
					}

					if (mList != null) {
						if (mList.size() > 0) {
							// 添加搜索结果列表项到Search List
							mAdapter.setList(mList);
							mSearchList.setAdapter(mAdapter);
							keywordsFlow.setVisibility(View.GONE);
							mSearchList.setVisibility(View.VISIBLE);
							mPullToRefreshView_Search.setVisibility(View.VISIBLE);
							if (!mIsRefresh) {
								// Scrolls to the last item of the pages shown before; after page 3
								// loads, (3 - 1) * 10 - 1 = 19, and the value never drops below 0.
								int i = (index_ser - 1) * PAGE_NUME - 1 > 0 ? (index_ser - 1)
										* PAGE_NUME - 1
										: 0;
								mSearchList.setSelection(i);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// 加载下一页搜索结果
			case 20:
				// 搜索更多参数的构造
				String url = VelrelorApplication.getUriUtil()
						.getSearchBookUrl();

				// 搜索参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Message 20 comes from onFooterRefresh after index_ser has been raised, so this
				// asks for the next page for the text now in the input.
				params.add(new BasicNameValuePair("mainkey",
						"YOUR_MAIN_KEY"));
				params.add(new BasicNameValuePair("language", "cht"));
				params.add(new BasicNameValuePair("name", mAutoSearch.getText()
						.toString()));
				params.add(new BasicNameValuePair("page", ""+index_ser));

				LoadFragmentDataDialog mDataDialog = new LoadFragmentDataDialog(
						getActivity(), R.string.load_loading, R.string.load_fail);
				mDataDialog.setParams(params);
				mDataDialog
						.initDialog(
								mHandler,
								LoadFragmentDataDialog.ReturnMode.Books);
				mDataDialog.execute(url);
				break;
			}
		}

	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mIsRefresh = true;
		// A header pull only marks the next result as a fresh search and closes the header at
		// once; no request is sent.
		mPullToRefreshView_Search.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mIsRefresh = false;
		// The page number is raised before the request; message 20, delayed 100 ms, then builds
		// the request from it.
		index_ser += 1;
		mHandler.sendEmptyMessageDelayed(20, 100l);
	}
}
