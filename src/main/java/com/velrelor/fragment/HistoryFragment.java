/*
 * Lists play-history albums from SaveJsonManager and lets the user play, open or remove them.
 * HistoryAdapter receives mHandler and sends it PLAY_HISTORY or REMOVE_HISTORY with a row
 * position. Playing hands a one-album list to the chapter-list listener; removing deletes the
 * stored entry and then the row. The text button toggles an edit mode kept in mIsRemove and in the
 * adapter, and initEditView redraws its label. A row tap opens the book through the item-click
 * listener.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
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

import com.velrelor.adapter.HistoryAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Album;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.SaveJsonManager;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;

import java.util.ArrayList;

//播放历史
public class HistoryFragment extends Fragment {
	
	private HistoryAdapter mAdapter;
	private ArrayList<Album> mList;
	
	private ProgressDialog mDialog;
	private TextView mRemove;
	private ListView mListView;
	private SaveJsonManager mJsonManager;
	
	private ClickListenManager.OnVelrelorChapterListListen mChapterListListen;//监听到Item被点击，二级返回到一级
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;
	
	/**
	 * Edit mode; the adapter holds the same value through setRemove, and both must change
	 * together.
	 */
	private boolean mIsRemove = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history, null);
		mListView = (ListView) view.findViewById(R.id.listview_historyfragment);
		mRemove = (TextView) view.findViewById(R.id.txtview_edit_history);
		mRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter gets the new value first, then the flag flips and initEditView reads
				// it.
				mAdapter.setRemove(!mIsRemove);
				mAdapter.notifyDataSetChanged();
				mIsRemove = !mIsRemove;
				initEditView();
			}
		});
		
		// The adapter already exists from onCreate; the row listener is attached only along with
		// it.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The album's start position goes in the third argument, where ChartsFragment
					// passes a category cash.
					mClickListen.setOnListItemClickListen(FragmentUri.History,mList.get(position).getBook().getId(), mList.get(position).getBook().getCategoryId(), mList.get(position)
							.getStartPosition(), 0);
				}
			});
		}
		
		return view;
	}
	
	private void initEditView(){
		Drawable removeDrawable = null;
		String removeTxt = "";
		if(!mIsRemove){
			removeDrawable = getActivity().getResources().getDrawable(R.drawable.icon_editremove);
			removeTxt = getActivity().getResources().getString(R.string.collect_edit);
		}else{
			removeDrawable = getActivity().getResources().getDrawable(R.drawable.icon_edited_remove);
			removeTxt = getActivity().getResources().getString(R.string.collect_edited);
		}
		// setCompoundDrawables draws with the drawable's bounds, so they are set to its intrinsic
		// size first; without this the icon would not show.
		removeDrawable.setBounds(0, 0, removeDrawable.getIntrinsicWidth(), removeDrawable.getIntrinsicHeight());
		mRemove.setCompoundDrawables(removeDrawable, null, null, null);
		mRemove.setText(removeTxt);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mChapterListListen = (ClickListenManager.OnVelrelorChapterListListen) activity;
		mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	private void initData() {
		mList = new ArrayList<Album>();
		mJsonManager = new SaveJsonManager(getActivity());
		mAdapter = new HistoryAdapter(this.getActivity(), getActivity());
		mAdapter.setHandler(mHandler);
		
		// Replaces the empty list from above with the stored history, which is then given to the
		// adapter.
		mList = mJsonManager.getHistoryAlbums(false);
		mAdapter.setList(mList);
		
		// Not cancelable; shown while a removal is handled and dismissed once it is done.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.setMessage(getResources().getString(R.string.down_doing));
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.PLAY_HISTORY://播放
				int pos = (Integer) msg.obj;
				// Plays only the tapped album, as a one-item list starting at index 0.
				if (mChapterListListen != null && mList != null && mList.size() > pos) {
					ArrayList<Album> list = new ArrayList<Album>();
					list.add(mList.get(pos));
					mChapterListListen.setOnPlayList(list,0);
				}
				break;
			case Const.REMOVE_HISTORY://删除
				
				if(mDialog != null && !mDialog.isShowing()){
					mDialog.show();
				}
				
				int removePos = (Integer) msg.obj;
				// Positions outside 0 to size minus 1 are ignored.
				if (mList != null && removePos >= 0 && mList.size() > removePos) {
					mJsonManager.removeHistoryById(mList.get(removePos).getId());
					
					// Checked before the removal: a size of 1 means this is the last row, so edit
					// mode is switched off and the label goes back to edit.
					if (mList.size() == 1) {
						mAdapter.setRemove(false);
						mIsRemove = false;
						initEditView();
					}
					
					// removePos is an int, so List.remove(int) drops the element at that index
					// rather than searching for an equal object.
					mList.remove(removePos);
					mAdapter.notifyDataSetChanged();
					mDialog.dismiss();
				}
				break;
			}
		}
	};
}
