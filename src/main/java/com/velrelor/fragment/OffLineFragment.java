/*
 * Manages the offline screen with two tabs: a list of books still downloading and a grid of books
 * already downloaded, plus a second-level chapter list that plays chapters through the player
 * engine. onCreate runs initData, which builds the adapters, shows a progress dialog and starts
 * LoadLoadingAsyk 1000 ms later; that task fills the download queue and hands the view work to
 * mHandler. mHandler is the hub where message codes from the download listener, the adapters and
 * the background tasks are turned into view updates. The tasks, the handler and the click paths
 * share the lists mList, mLoadedList and mChapters and the mode flags, along with application-wide
 * flags in VelrelorApplication. onCreateView depends on onCreate having run first, and the
 * download listener is registered only between onResume and onPause.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.DownAdapter;
import com.velrelor.adapter.LoadedAdapter;
import com.velrelor.adapter.LoadedChapterAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.down.DownEngine;
import com.velrelor.down.DownMode;
import com.velrelor.down.DownUpdateListen;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.entity.DownEntry;
import com.velrelor.entity.Playlists;
import com.velrelor.http.API;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.DownManager;
import com.velrelor.manager.FileManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.media.PlayerEngine;
import com.velrelor.util.Common;
import com.velrelor.util.Const;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment is itself the item-click listener for the downloaded-books grid and the click
 * listener for the tab titles and edit buttons; chapter rows use a separate anonymous listener.
 */
public class OffLineFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private DownAdapter mAdapter;
	private TextView mTileLoading;
	private TextView mTileLoaded;
	private ListView mListView; // 下载。。列表页面。。
	private ListView mListViewSecond; // 二级页面。。。
	private GridView mGridView;
	private TextView mEditFirst;
	private TextView mEditRemoveAllFirst;
	private TextView mPaseAll;

	private TextView mEditSecond;
	private View mViewFirst;
	private View mViewSecond;

	/**
	 * These labels are filled from resources in initData, and updateDownTitle appends the counts
	 * in parentheses, e.g. the label followed by "(3)".
	 */
	private String mLoadingShow = "";
	private String mLoadedShow = "";
	private int mLoadingCount = 0;
	private int mLoadedCount = 0;

	/**
	 * Each edit button flips this flag after passing its old value to updateEditView.
	 */
	private boolean mIsEdit = false;
	/**
	 * True while the downloaded tab is shown; the finish callback reads it to skip refreshing the
	 * downloading list.
	 */
	private boolean mIsLoadedMode = false;
	private boolean mIsStart = false;
	/**
	 * False until the playlist has been built from the current mChapters; onItemClick resets it
	 * for each opened book.
	 */
	private boolean mIsClicked = false;
	/**
	 * True when the whole queue is paused; it decides both the pause-all label and the direction
	 * ControlDownAsyk takes next.
	 */
	private boolean mIsPauseAll = false;

	/**
	 * controlPause replaces this with a new dialog on each call, so onDestroy dismisses whichever
	 * one is current.
	 */
	private ProgressDialog mProgressDialog;
	private ProgressDialog mDialogRemove;

	private ArrayList<DownEngine> mList;
	private ArrayList<Book> mLoadedList;
	private ArrayList<Album> mChapters;

	private SharedPreManager mPreManager;
	private DownManager mDownManager;
	private LoadedAdapter mLoadedAdapter;
	private LoadedChapterAdapter mChapterAdapter;
	
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;
	

	/**
	 * Reads the application-wide download queue on each call instead of caching it.
	 */
	private static DownEntry getDownEntry() {
		return VelrelorApplication.getDownEntry();
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnVelrelorItemClickListen, or this cast throws
		// ClassCastException.
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}

	private PlayerEngine getPlayerEngine() {
		return VelrelorApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * Created in initData and shared with the player engine once the first chapter is tapped.
	 */
	private Playlists mPlaylists;
	
	
	/**
	 * Uses mAdapter, mDownManager and mLoadedAdapter, so initData must already have run in
	 * onCreate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_offline, null);
		mViewFirst = view.findViewById(R.id.view_firstcontent_offline);
		mViewSecond = view.findViewById(R.id.view_secondcontent_offline);

		mListView = (ListView) view.findViewById(R.id.listview_downing);
		mListViewSecond = (ListView) view.findViewById(R.id.listview_loaded_second);
		
		mGridView = (GridView) view.findViewById(R.id.gridview_downed);
		mTileLoading = (TextView) view.findViewById(R.id.txtView_loading);
		mTileLoaded = (TextView) view.findViewById(R.id.txtView_loaded);

		mPaseAll = (TextView) view.findViewById(R.id.txtview_edit_paseall_first);
		

		mTitleSecond = (TextView) view.findViewById(R.id.txtview_title_offline_second);
		mEditSecond = (TextView) view.findViewById(R.id.txtview_edit_loaded_second);

		mEditFirst = (TextView) view.findViewById(R.id.txtview_edit_loading_first);
		mEditRemoveAllFirst = (TextView) view.findViewById(R.id.txtview_removeall_first);
		mPaseAll.setOnClickListener(this);
		
		mListViewSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty chapter list means everything was removed, so a tap only shows the
				// deleted toast.
				if(mChapters !=null && mChapters.size() ==0){
					ShowManager.showToast(getActivity(), getResources().getString(R.string.deleted));
				}else{
					// The book directory path is built from the hash of the book name,
					// API.DOWN_FILEDIR + "/" + hash.
					String filepath = API.DOWN_FILEDIR + "/"+ String.valueOf(mChapters.get(position).getBook().getName().hashCode());
					FileManager.getDirFile(filepath);
					// The chapter URL is treated as a local file path; a missing or zero-length
					// file drops the chapter record and stops before playback.
					File mfile = new File(mChapters.get(position).getUrl());
					if(mfile!=null){
						if(!mfile.exists()){
							VelrelorApplication.getDownManager().removeChapterById(mChapters.get(position));
							ShowManager.showToast(getActivity(), getResources().getString(R.string.deleted));
							return;
						}else if((int)mfile.length()==0){
							VelrelorApplication.getDownManager().removeChapterById(mChapters.get(position));
							ShowManager.showToast(getActivity(), getResources().getString(R.string.deleted));
							return;
						}
					}
					// The playlist is rebuilt only on the first tap after a book is opened, since
					// onItemClick resets mIsClicked. Later taps only move the selected index, so
					// position must still index the same chapter order that was added to mPlaylists.
					if (!mIsClicked) {
						mIsClicked = true;
						mPlaylists.clearAll();
						mPlaylists.addTracks(mChapters);
						getPlayerEngine().openPlaylist(mPlaylists);
					}
					// The tapped position is used as the playlist index, so it must match the
					// order of the chapters added to mPlaylists.
					mPlaylists.setSelectedIndex(position);
					getPlayerEngine().play();
				}
			}
		});

		mTileLoading.setOnClickListener(this);
		mTileLoaded.setOnClickListener(this);
		mEditSecond.setOnClickListener(this);
		mEditFirst.setOnClickListener(this);
		mEditRemoveAllFirst.setOnClickListener(this);
		
		// The list view reference goes to the adapter before any data arrives.
		mAdapter.setListView(mListView);
		// Without a network the downloaded tab is shown at once and pause-all is hidden; with a
		// network the downloading tab waits for LOADED_DATA.
		if (!Common.checkNetWorkState(getActivity())) {
			mLoadedList = mDownManager.getLoadedBooks();
			updateDownTitle(false);
			mPaseAll.setVisibility(View.GONE);
			if (mLoadedList != null && mLoadedList.size() > 0) {
				mLoadedAdapter.setList(mLoadedList);
				mGridView.setAdapter(mLoadedAdapter);
				mGridView.setOnItemClickListener(this);
			}
		}
		mIsStart = true;
		return view;
	}

	private TextView mTitleSecond;

	/**
	 * Callers pass mIsEdit before flipping it, so false (entering edit mode) shows collect_edited
	 * and icon_edited. setBounds is needed because setCompoundDrawables draws with the bounds
	 * already set on the drawable.
	 */
	private void updateEditView(boolean isEdit, TextView view) {
		view.setText(getResources().getString(isEdit ? R.string.collect_edit : R.string.collect_edited));
		Drawable drawable = getResources().getDrawable(isEdit ? R.drawable.icon_edit : R.drawable.icon_edited);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * true shows the downloading list and false shows the grid. The visible tab is disabled so
	 * only the other tab can be clicked. Any exception is printed and the rest of the update is
	 * skipped.
	 */
	private void updateDownTitle(boolean isLoading) {
		try {
			mListView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			mGridView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			mTileLoading.setBackgroundDrawable(getResources().getDrawable(isLoading ? R.drawable.bg_tab : R.color.transparent));
			mTileLoaded.setBackgroundDrawable(getResources().getDrawable(isLoading ? R.color.transparent : R.drawable.bg_tab));
			// The loaded count comes from the manager, not from mLoadedList, and is refreshed only
			// once that list exists.
			if(mLoadedList!=null){
				mLoadedCount = mDownManager.getLoadedCount();
			}
			if(mList!=null){
				mLoadingCount = mList.size();
			}
			
			mTileLoading.setText(mLoadingShow + "(" + mLoadingCount + ")");
			mTileLoaded.setText(mLoadedShow + "(" + mLoadedCount + ")");
			
			mTileLoading.setEnabled(!isLoading);
			mTileLoaded.setEnabled(isLoading);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Callbacks can arrive off the main thread, so progress goes through message 90 and finish
	 * through a posted runnable. Both reach mHandler, which was created with the looper of the
	 * thread that built the fragment.
	 */
	public DownUpdateListen mUpdateListen = new DownUpdateListen() {

		@Override
		public void updateProgress(int progress) {
			// Progress is dropped while the queue is empty, because case 90 reads the queue's
			// current index.
			if(getDownEntry().getSize()!=0)
				mHandler.sendMessage(mHandler.obtainMessage(90, progress));
		}

		@Override
		public void finish(int count) {
			// The downloading list and its title refresh only while that tab is shown.
			if (!mIsLoadedMode) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateDownTitle(true);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void downHold(boolean hold) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * Registers the listener; if the current engine's album is WAIT or PAUSE, clears mIsLoading
	 * and asks the manager for the next load.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		VelrelorApplication.getDownManager().setUpdateListen(mUpdateListen);
		
		if (getDownEntry().getSize() > 0) {
			DownMode mode = getDownEntry().getCurrentEngine().getAlbum().getStatus();
			if (mode == DownMode.WAIT || mode == DownMode.PAUSE ) {
				VelrelorApplication.mIsLoading = false;
				VelrelorApplication.getDownManager().nextLoad();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here keeps download callbacks from reaching a paused fragment.
		VelrelorApplication.getDownManager().setUpdateListen(null);
	}

	/**
	 * Runs in onCreate, before any views exist. mHandler is a field initializer, so it is already
	 * set here. LoadLoadingAsyk starts 1000 ms later and its results go to mListView, which
	 * onCreateView sets.
	 */
	private void initData() {
		mAdapter = new DownAdapter(getActivity(), getActivity());
		mPreManager = new SharedPreManager(getActivity());
		mList = new ArrayList<DownEngine>();
		mLoadedAdapter = new LoadedAdapter(getActivity(), getActivity());
		mLoadedAdapter.setHandler(mHandler);

		mChapterAdapter = new LoadedChapterAdapter(getActivity(), getActivity());
		mChapterAdapter.setHandler(mHandler);
		
		mDownManager = VelrelorApplication.getDownManager();
		mPlaylists = new Playlists(getActivity());

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);

		mAdapter.setHandler(mHandler);
		mLoadingShow = getResources().getString(R.string.down_loading);
		mLoadedShow = getResources().getString(R.string.down_loaded);

		mDialogRemove = new ProgressDialog(getActivity());
		mDialogRemove.setMessage(getResources().getString(R.string.load_remove));
		mDialogRemove.setCancelable(true);

		mProgressDialog.setMessage(getResources().getString(R.string.load_loading));
		mProgressDialog.show();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				new LoadLoadingAsyk().execute("");
			}
		}, 1000);

		mPreManager.getString(SharedPreManager.VIP_END_TIME);
	}

	/**
	 * Runs on the looper of the thread that built the fragment. It handles numeric codes 90 to 94
	 * and the Const codes, each holding one step of loading, progress, pause or removal.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.LOADED_DATA:

				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				// Takes the queue's engine list itself, so mList and the queue share one list.
				mList = getDownEntry().getDownEngines();
				if (mList != null && mList.size() > 0) {
					mLoadingCount = mList.size();
					mAdapter.setList(mList);
					mListView.setAdapter(mAdapter);
					
					// index of the first waiting or running download, -1 if all are paused
					int index = -1;
					int size = mList.size();
					// Finds the first WAIT or START album; e.g. statuses [PAUSE, WAIT, START] give
					// index 1 and start loading, while all PAUSE leaves -1 and the queue counts as
					// paused.
					for(int j=0; j<size; j++){
						DownMode mode = mList.get(j).getAlbum().getStatus();		
						if(mode == DownMode.WAIT || mode == DownMode.START){
							index = j;
							break;
						}
					}
					
					if (index < 0) {
						mIsPauseAll = true;
						mPaseAll.setText(getResources().getString(R.string.down_startall));
					}else{
						mDownManager.beginLoad();
					}
					
				} else {
					ShowManager.showToast(getActivity(), R.string.load_nodata);
				}
				
				updateDownTitle(true);
				break;
			// msg.obj is the progress value from the listener, applied to the row at the queue's
			// current index.
			case 90: {
				int progress = (Integer) msg.obj;

				if (mAdapter != null) {
					mAdapter.updateProgress(getDownEntry().getCurrentIndex(), progress);
				}
			}
				break;
			// msg.obj is a Boolean; false shows the pause-all label and true the start-all label.
			case 92: { // 全部暂停或全部开始
				mIsPauseAll = (Boolean) msg.obj;
				mPaseAll.setText(getResources().getString(!mIsPauseAll ? R.string.down_pauseall : R.string.down_startall));

			}
				break;
			// Sent after ControlDownAsyk, which has already flipped mIsPauseAll, so false here
			// means the queue was just resumed and loading restarts from the current engine.
			case 93:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				if (!mIsPauseAll) {
					if(mDownManager.getDownEntrys().getSize()>0){
						mDownManager.getDownEntrys().getCurrentEngine().getAlbum().setIsNext(true);
						mDownManager.beginLoad();
					}
						
					mPaseAll.setText(getResources().getString(R.string.down_pauseall));
				} else {
					mPaseAll.setText(getResources().getString(R.string.down_startall));
				}

				mAdapter.notifyDataSetChanged();
				break;
			// Scrolls the list to the engine that is currently downloading.
			case 94:
				mListView.setSelection(getDownEntry().getCurrentIndex());
				break;
			// msg.obj is the row index. REMOVE_DIALOG follows 1000 ms later when removeLoadingAt
			// reports success, or at once for an out-of-range index, e.g. index 3 in a three-entry
			// queue.
			case Const.DOWN_REMOVE: {
				mDialogRemove.show();
				int index = (Integer) msg.obj;
				if (getDownEntry().getSize() > 0 && getDownEntry().getSize() > index) {
					if (mDownManager.removeLoadingAt(index)) {
						mHandler.sendEmptyMessageDelayed(Const.REMOVE_DIALOG, 1000);
					}
				} else {
					
					mHandler.sendEmptyMessageDelayed(Const.REMOVE_DIALOG, 1000);
				}
			}
				break;
			// The book is removed from the manager first, and its grid entry and the title count
			// 1000 ms later.
			case Const.REMOVE_LOADBOOK: {
				if (mLoadedList.size() > 0) {
					mDialogRemove.show();
					final int position = (Integer) msg.obj;
					if (mDownManager.removeBook(mLoadedList.get(position))) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mLoadedList.size()>0)
									mLoadedList.remove(position);
								mLoadedAdapter.notifyDataSetChanged();
								updateDownTitle(false);
							}
						}, 1000);
						mDialogRemove.dismiss();
					}
				} else {
					if(mDialogRemove!=null)
						mDialogRemove.dismiss();
					mLoadedList.clear();
					mLoadedAdapter.notifyDataSetChanged();
				}
			}
				break;
			// Ends a removal by clearing mIsRemoving, then restarts loading from the current
			// engine if any entries remain.
			case Const.REMOVE_DIALOG:
				if (mDialogRemove != null)
					mDialogRemove.dismiss();
				VelrelorApplication.mIsRemoving = false;
				if (getDownEntry().getSize() > 0){
					getDownEntry().getCurrentEngine().getAlbum().setIsNext(true);
					VelrelorApplication.getDownManager().beginLoad();
				}
				
				mAdapter.notifyDataSetChanged();
				updateDownTitle(true);
				break;
			// msg.obj is the chapter position; the chapter record is removed at once and the list
			// follows 1000 ms later.
			case Const.REMOVE_LOADCHAPTER: {
				if (mChapters.size() > 0) {
					mDialogRemove.show();
					final int position_chapter = (Integer) msg.obj;
					if (mDownManager.removeChapter(mChapters.get(position_chapter))) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mDialogRemove!=null)
									mDialogRemove.dismiss();
								// Once a chapter was played the playlist holds mChapters, so its order follows.
								if (mPlaylists.getAllAlbums() == mChapters)
									mPlaylists.remove(position_chapter);
								else
									mChapters.remove(position_chapter);
								mChapterAdapter.notifyDataSetChanged();
								updateDownTitle(false);
								// Removing the last chapter of a book also drops that book from the grid.
								if (mChapters.size() == 0) {
									mLoadedList.clear();
									mLoadedList.addAll(mDownManager.getLoadedBooks());
									mLoadedAdapter.notifyDataSetChanged();
								}
							}
						}, 1000);
					}
				}
			}
				break;
			}
		}
	};

	/**
	 * Fills the downloading list without blocking the main thread, and hands view work to
	 * mHandler. An empty queue is refilled from getLoadingAlbums, and message 0 follows 500 ms
	 * later to show it and start loading.
	 */
	class LoadLoadingAsyk extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			
			// Keeps a list the grid already shows, so removals reach the grid.
			if (mLoadedList == null)
				mLoadedList = mDownManager.getLoadedBooks();
			
			// The queue is filled only with a network connection; offline only the dialog is
			// dismissed.
			if (Common.checkNetWorkState(getActivity())) {
				DownEntry entry = getDownEntry();
				ArrayList<DownEngine> engines = entry.getDownEngines();
				// An empty queue is refilled album by album through addItem before LOADED_DATA is
				// sent.
				if (engines.size() == 0) {
					ArrayList<Album> albums = mDownManager.getLoadingAlbums();
					int size = albums.size();
					for (int i = 0; i < size; i++) {
						mDownManager.addItem(albums.get(i));

					}
					mHandler.sendEmptyMessageDelayed(Const.LOADED_DATA, 500);
				}else if (engines.size() > 0) {
					// When the queue already has engines, mList is set here on the background
					// thread and the view work is posted to mHandler.
					mList = engines;
					
					mHandler.post(new Runnable() {
						public void run() {
							if (mProgressDialog != null)
								mProgressDialog.dismiss();

							mLoadingCount = mList.size();
							mAdapter.setList(mList);
							mListView.setAdapter(mAdapter);
							
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
			return null;
		}
	}

	/**
	 * Handles taps on the downloaded grid: opens the chapter view and shows the action bar back
	 * button in the host activity. Edit state and the playlist flag are reset only when the book
	 * has chapters.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		mViewFirst.setVisibility(View.GONE);
		mViewSecond.setVisibility(View.VISIBLE);
		ImageView btn_back = (ImageView) getActivity().findViewById(R.id.actionbar_back);
		btn_back.setVisibility(View.VISIBLE);
		
		// Chapters are fetched by the id of the tapped book, so position must index the same
		// mLoadedList the grid shows.
		mChapters = mDownManager.getLoadedChaptersById(mLoadedList.get(position).getId());

		mTitleSecond.setText(mLoadedList.get(position).getName());
		
		if(mChapters!=null && mChapters.size()!=0){
			mIsClicked = false;
			mChapterAdapter.setIsEdit(false);
			updateEditView(true,mEditSecond);
			mIsEdit = false;
			
			mChapterAdapter.setList(mChapters);
			mListViewSecond.setAdapter(mChapterAdapter);
			mClickListen.setOnOfflineItemClickListen(mViewFirst,mViewSecond);
		}

	}

	/**
	 * b is always false, so mIsEdit = !mIsEdit ? true : b just flips the flag.
	 */
	@Override
	public void onClick(View v) {
		boolean b = false;
		switch (v.getId()) {
		case R.id.txtView_loading: {
			mIsLoadedMode = false;// 下载页面
			mIsEdit = false;
			mPaseAll.setVisibility(View.VISIBLE);
			updateDownTitle(true);
		}
			break;
		case R.id.txtView_loaded: {// 已下载
			mIsLoadedMode = true;
			mIsEdit = false;
			// The downloaded books are reloaded from the manager every time this tab is opened.
			mLoadedList = mDownManager.getLoadedBooks();
			updateDownTitle(false);
			mPaseAll.setVisibility(View.GONE);
			mLoadedCount = mLoadedList.size();
			if (mLoadedList != null && mLoadedList.size() > 0) {
				mLoadedAdapter.setList(mLoadedList);
				mGridView.setAdapter(mLoadedAdapter);
				mGridView.setOnItemClickListener(this);
			}
		}
			break;
		case R.id.txtview_edit_paseall_first: {
			controlPause();
		}
			break;
		// Removes everything on the current tab, then REMOVE_DIALOG 500 ms later closes the dialog
		// and restarts any remaining queue. Afterwards the fragment is back in downloading mode.
		case R.id.txtview_removeall_first: {
			
			if (mDownManager.getDownEntrys().getSize() > 0){
				mDownManager.getDownEntrys().getCurrentEngine().getAlbum().setIsNext(true);
			}
			
			mIsPauseAll = false;
			if (mDialogRemove != null)
				mDialogRemove.show();
			mEditRemoveAllFirst.setVisibility(View.GONE);
			updateEditView(mIsEdit, mEditFirst);
			
			
			if (!mIsLoadedMode){
				VelrelorApplication.mIsLoading = false;
				mDownManager.removeAllLoading();
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}else{
				VelrelorApplication.mIsLoading = false;
				mDownManager.removeAllLoaded(mLoadedList);
				
				mLoadedList.clear();
				mLoadedAdapter.notifyDataSetChanged();
				
				mTileLoaded.setText(mLoadedShow + "(" + 0 + ")");
			}
			mHandler.sendEmptyMessageDelayed(Const.REMOVE_DIALOG, 500);
			updateDownTitle(!mIsLoadedMode);
			
			if(mIsLoadedMode)
				mIsLoadedMode = false;
			mIsEdit = !mIsEdit ? true : b;
		}
			break;
		case R.id.txtview_edit_loading_first: {
			
			// The remove-all button appears when entering edit mode and hides when leaving it.
			mEditRemoveAllFirst.setVisibility(!mIsEdit?View.VISIBLE:View.GONE);
			if (mIsLoadedMode) {
				updateEditView(mIsEdit, mEditFirst);
				// Only the downloaded-books adapter gets the edit flag; the downloading list is
				// just redrawn.
				mLoadedAdapter.setIsEdit(!mIsEdit);
				mLoadedAdapter.notifyDataSetChanged();
			} else {
				updateEditView(mIsEdit, mEditFirst);
				mAdapter.notifyDataSetChanged();
			}

			mIsEdit = !mIsEdit ? true : b;
		}
			break;
		// Toggles edit mode on the chapter list of the open book.
		case R.id.txtview_edit_loaded_second: {

			mChapterAdapter.setIsEdit(!mIsEdit);
			updateEditView(mIsEdit, mEditSecond);
			mIsEdit = !mIsEdit ? true : b;
			mChapterAdapter.notifyDataSetChanged();
		}
			break;
		}
	}

	/**
	 * Shows a non-cancelable dialog and starts ControlDownAsyk 500 ms later; message 93 dismisses
	 * the dialog.
	 */
	private void controlPause() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(R.string.down_doing));
		mProgressDialog.setCancelable(false);
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ControlDownAsyk().execute("");
			}
		}, 500);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	
	/**
	 * Toggles the whole queue: when mIsPauseAll is false it pauses the current engine and marks
	 * every album PAUSE, otherwise it marks every album WAIT. Each status is saved through
	 * updateStatus before the flag flips. Example: two engines while running become PAUSE,
	 * mIsPauseAll turns true and case 93 shows the start-all label.
	 */
	class ControlDownAsyk extends AsyncTask<String, String, String> {
		@Override
		public String doInBackground(String... params) {
			ArrayList<DownEngine> engines = mDownManager.getDownEntrys().getDownEngines();
				if(engines!=null){
					int size = engines.size();
					if (!mIsPauseAll) {// 全部暂停
						if (size > 0) {
							VelrelorApplication.mIsLoading = false;
							// Clearing isNext on the current album comes before pause, so that
							// engine does not move on to the next download.
							mDownManager.getDownEntrys().getCurrentEngine().getAlbum().setIsNext(false);
							mDownManager.getDownEntrys().getCurrentEngine().pause();
						}
					} 
					size = engines.size();
					if(size >0){
						for (int i = 0; i < size; i++) {
							engines.get(i).getAlbum().setStatus(mIsPauseAll ? DownMode.WAIT : DownMode.PAUSE);
							mDownManager.updateStatus(engines.get(i).getAlbum().getId(),engines.get(i).getAlbum().getStatus());
						}
					}
				}
			mIsPauseAll = !mIsPauseAll;
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Sends 93 from onPostExecute, so the dialog and the label are handled on the main
			// thread.
			mHandler.sendEmptyMessage(93);
		}
	}

}
