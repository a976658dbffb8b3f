/*
 * Shows a recommendation screen: a swipeable banner of book covers with a title line and a row of
 * indicator dots, above a list of recommended books. onCreate starts a background load of the
 * banner data. When the Guide result reaches mHandler, the banner pages and dots are built, an
 * auto-rotation thread is started, and a second load for the list is sent to the same handler. The
 * rotation thread and the touch listener share mSlideIndex and isContinue, and all view changes go
 * through mHandler on the main thread. Taps on the banner or a list row are passed to the hosting
 * activity's click callback.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.GuidePageAdapter;
import com.velrelor.adapter.ListFragmentAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Book;
import com.velrelor.entity.Guide;
import com.velrelor.http.API;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.ResourceManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendFragment extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {

	private ViewPager mViewPager;// 推荐顶部焦点图片
	private TextView mTitleGuide;// 图片的顶部标题栏
	private ViewGroup mViewGroupDot;// 包含底部指示点的viewgroup容器
	private ListView mRecommendListView;// 顶部图片下方的ListView内容
	private ImageCache mImageCache;// 处理图片的缓存
	/**
	 * Next banner index the rotation thread posts; advanceSlide wraps it back into 0..size-1.
	 */
	private AtomicInteger mSlideIndex;
	private LoadFragmentDataDialog mDataDialog;// 耗时操作的进度条对话框
	private ArrayList<Book> mGuideBarList;// 推荐的顶部数据内容
	private ArrayList<Book> mRecommendList;// 推荐的ListView的数据内容
	private ArrayList<View> mViews;
	private ImageView[] mDots;// 底部指示点的ImageView
	/**
	 * Index of the banner page now showing; onClick uses it to pick the tapped book, so it must
	 * stay within mGuideBarList.
	 */
	private int mPageIndex = 0;
	/**
	 * Set false while a finger is down or moving on the banner, so the rotation thread stops
	 * posting; volatile because the rotation thread reads it.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Set in onDestroy to end the rotation thread's loop.
	 */
	private volatile boolean mIsDestroyed = false;
	
	private ResourceManager mRManager;// 资源管理

	private ClickListenManager.OnVelrelorItemClickListen mOnRecommendClickListen;// 推荐列表被点击的回调接口

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//获取Fragment的视图
		View view = inflater
				.inflate(R.layout.fragment_recommend, null);
		/**从视图中取出对应的组件**/
		mViewPager = (ViewPager) view
				.findViewById(R.id.titlebar_recommend);
		mRecommendListView = (ListView) view
				.findViewById(R.id.listview_recommend);
		mViewGroupDot = (ViewGroup) view
				.findViewById(R.id.viewGroup_dot);
		mTitleGuide = (TextView) view.findViewById(R.id.title_recommend);
		
		/**清空指示点容器**/
		if (mViewGroupDot != null) {
			// initGuidBarData adds one dot per banner entry, so the container starts empty to keep
			// dots and pages in step.
			mViewGroupDot.removeAllViews();
		}

		return view;
	}
	
	/**
	 * 通过handler接受的数据，更新推荐ListView后的数据内容
	 */
	private void initRecommentList() {
		// Called from mHandler once the list load returns. An empty list only shows a no-data
		// toast and sets no adapter; a null list only gets the click listener.
		ListFragmentAdapter adapter = new ListFragmentAdapter(getActivity(),
				getActivity());
		if (mRecommendList != null) {

			if (mRecommendList.size() > 0) {
				adapter.setList(mRecommendList);
				mRecommendListView.setAdapter(adapter);
			} else {
				ShowManager.showToast(getActivity(), R.string.load_nodata);
			}
		}
		mRecommendListView.setOnItemClickListener(this);
	}

	/**
	 * 更新推荐的ViewPager的数据内容
	 */
	private void initGuidBarData() {
		if (mGuideBarList != null) {
			int len = mGuideBarList.size();
			if (len > 0) {
				/**设置当前焦点视图的标题**/
				if (mGuideBarList.get(0).getId() > 0) {
					mTitleGuide.setText(mGuideBarList.get(0).getName());

				} else if (mGuideBarList.get(0).getCategoryId() > 0) {
					mTitleGuide.setText(mGuideBarList.get(0).getCategoryName());
				}

				mDots = new ImageView[len];

				/**底部初始化指示点**/
				for (int i = 0; i < len; i++) {
					ImageView dot = new ImageView(getActivity());
					// Each dot is 20x20 with 20 pixels of side padding; the first dot starts with
					// page_indicator, which is what onPageSelected gives the selected page.
					dot.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
					dot.setPadding(20, 0, 20, 0);
					mDots[i] = dot;

					if (i == 0) {
						mDots[i].setBackgroundResource(R.drawable.page_indicator);
					} else {
						mDots[i].setBackgroundResource(R.drawable.page_indicator_focused);
					}
					mViewGroupDot.addView(mDots[i]);

					/**初始化图片展示部分**/
					LinearLayout layout = new LinearLayout(getActivity());
					ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);

					ImageView imageView = new ImageView(getActivity());
					imageView.setOnClickListener(this);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);

					String url = mGuideBarList.get(i).getCover();
					// The cover URL and API.ROOT_IMG are both passed to the image cache, which
					// fills the view when the image is ready.
					mImageCache.loadImage(url, imageView, API.ROOT_IMG);

					layout.addView(imageView, ltp);
					mViews.add(layout);
				}

				/**填充ViewPager从资源数据**/
				if (mViews != null && mViews.size() > 0) {
					// The offscreen limit equals the page count, so every banner page is kept
					// alive while the rotation moves through them.
					mViewPager.setOffscreenPageLimit(mViews.size());
					for (View v : mViews) {
						// Android refuses to add a view that already has a parent, so any old
						// parent is emptied before the pages go to the adapter.
						ViewGroup p = (ViewGroup) v.getParent();
						if (p != null) {
							p.removeAllViewsInLayout();
						}
					}
					mViewPager.setAdapter(new GuidePageAdapter(mViews));
					mViewPager.setOnPageChangeListener(this);
					mViewPager.setOnTouchListener(this);
				}
			} else {
				ShowManager.showToast(getActivity(), R.string.load_nodata);
			}
			
			/**********************无限循环，用于图片自动轮播**************************/
			mSlideIndex = new AtomicInteger(0);
			
			// Rotation thread that posts message 150 with the current slide index to the
			// main-thread handler, then advances the index and sleeps. While isContinue is false
			// it posts nothing. The loop ends once the fragment is destroyed.
			final Thread t = new Thread(new Runnable() {
			    public void run() {
			    	
			        while (!mIsDestroyed) {
			        	
					    if (isContinue) {
					    	//发送图片轮播的信号
					    	Message msg = new Message();
					    	msg.what = Const.CHANGE_VIEWPAPER;
					    	msg.obj = mSlideIndex.get();
							mHandler.sendMessage(msg);
							// The index is sent before it is advanced, so the pages show 0, 1, 2
							// and so on, one every three seconds.
							advanceSlide();
						}
			        }
			        
			      }
			  });
			t.start();
		}
	}

	// 初始化推荐数据
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is already set here because onAttach runs before onCreate.
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The rotation thread sees this after its current sleep and leaves the loop.
		mIsDestroyed = true;
	}

	// 获取点击回调接口
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement OnVelrelorItemClickListen, or this cast throws
		// ClassCastException.
		mOnRecommendClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}

	/**
	 * 新起线程执行的操作
	 */
	private void advanceSlide() {
	    // Increments, then wraps by subtracting the list size once: with 4 entries, index 3
	    // becomes 4, then 4 - 4 = 0.
	    mSlideIndex.incrementAndGet();
	    if (mSlideIndex.get() > mGuideBarList.size()-1) {
	    	//原子减
	      mSlideIndex.getAndAdd(-mGuideBarList.size());
	    }
	    try {
	      // This pause sets the rotation period; an interrupt only ends the pause early.
	      Thread.sleep(3000);
	    } catch (InterruptedException e) {
	    }
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// Only the banner load starts here; the list load is chained from mHandler after the
		// banner arrives.
		mImageCache = new ImageCache();
		mGuideBarList = new ArrayList<Book>();
		mRecommendList = new ArrayList<Book>();
		//管理所有的图片资源
		mViews = new ArrayList<View>();
		VelrelorApplication.getInstance();
		mRManager = VelrelorApplication.getResourceManager();

		String url = VelrelorApplication.getUriUtil().getRotationBarUrl();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey",
				"YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("language", "cht"));
		
		//从网络获取数据，并且更新到UI中
		mDataDialog = new LoadFragmentDataDialog(getActivity(),
				R.string.load_loading, R.string.load_fail);
		mDataDialog.setParams(params);
		mDataDialog.initDialog(mHandler,
				LoadFragmentDataDialog.ReturnMode.Guide);
		mDataDialog.execute(url);

	}
	// 处理异步返回的数据
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 更新顶部数据Guide Bar List
			case Const.LOADED_DATA:
				// Both loads report LOADED_DATA, so the payload type decides: a Guide builds the
				// banner and chains the list load, anything else is cast to a Book list.
				if (msg.obj instanceof Guide) {
					
					Guide guide = (Guide) msg.obj;
					if (guide != null) {
						mGuideBarList = guide.getBooks();
						// The list request is sent only after the banner has been built.
						initGuidBarData();
						// 获取底部详细列表数据
						String url = VelrelorApplication.getUriUtil()
								.getRotationListUrl();

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("mainkey",
								"YOUR_MAIN_KEY"));
						params.add(new BasicNameValuePair("language", "cht"));

						mDataDialog = new LoadFragmentDataDialog(
								getActivity(), R.string.load_loading,
								R.string.load_fail);
						mDataDialog.setParams(params);
						mDataDialog
								.initDialog(
										mHandler,
										LoadFragmentDataDialog.ReturnMode.Books);
						mDataDialog.execute(url);

					}
				} else {
					// 更新底部颖推荐列表数据
					mRecommendList = (ArrayList<Book>) msg.obj;
					initRecommentList();
				}
				break;
			// 进入下一个轮播图
			case Const.CHANGE_VIEWPAPER:
				// The index comes from the rotation thread, already wrapped to 0..size-1.
				mPageIndex = (Integer) msg.obj;
				mViewPager.setCurrentItem(mPageIndex);
			default:
				break;
			}
		}

	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// This listener is registered only after the dots are built, so mDots is set by the time a
		// page is selected.
		int len = mDots.length;
		if (len != 0) {
			// position % len keeps the index inside the dot array; with 4 dots, position 5 selects
			// entry 1.
			int i = position % len;
			mPageIndex = i;
			if (mGuideBarList.get(i).getId() > 0) {
				mTitleGuide.setText(mGuideBarList.get(i).getName());
			} else if (mGuideBarList.get(i).getCategoryId() > 0) {
				mTitleGuide.setText(mGuideBarList.get(i).getCategoryName());
			}

			// The selected dot gets page_indicator and every other dot gets
			// page_indicator_focused.
			for (int ii = 0; ii < len; ii++) {
				mDots[position % len]
						.setBackgroundResource(R.drawable.page_indicator);
				if (position % len != ii) {
					mDots[ii]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				}
			}
		}
	}

	// 设置Guide Bar 点击回调
	@Override
	public void onClick(View v) {
		// mPageIndex is the page last set by the rotation or by onPageSelected, so the book sent
		// is the one showing; false marks a banner tap, where onItemClick passes true.
		int id = mGuideBarList.get(mPageIndex).getId();
		int cid = mGuideBarList.get(mPageIndex).getCategoryId();
		int ccash = mGuideBarList.get(mPageIndex).getCategoryCash();
		mOnRecommendClickListen.setOnVelrelorItemClick(
				FragmentUri.Recommend, id, cid, ccash, false);
	}

	// 设置推荐的List View的点击回调
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mRecommendList directly, the same list given to the adapter.
		int bookId = mRecommendList.get(position).getId();
		int cid = mRecommendList.get(position).getCategoryId();
		int ccash = mRecommendList.get(position).getCategoryCash();
		mOnRecommendClickListen.setOnVelrelorItemClick(
				FragmentUri.Recommend, bookId, cid, ccash, true);

	}


	/**
	 * 负责轮播图片的触控的监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Pressing or dragging pauses the rotation; lifting or any other action, such as a cancel,
		// resumes it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isContinue = false;
			break;
		case MotionEvent.ACTION_UP:
			isContinue = true;
			break;
		case MotionEvent.ACTION_MOVE:
			isContinue = false;
			break;
		default:
			isContinue = true;
			break;
		}
		// Returning false leaves the event to the pager, so manual swiping still works.
		return false;
	}

}
