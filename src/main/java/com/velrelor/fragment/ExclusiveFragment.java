/*
 * Shows featured books in a cover-flow gallery above a grid of categories, both filled from one
 * load. onCreate starts LoadFragmentDataDialog in Exclusive mode. mHandler receives a Contains
 * whose books and categories replace the two lists, and then initCoverFlowList and initList build
 * the views. A gallery tap forwards the book's ids after a short delay. A grid tap forwards the
 * category and also sets the action bar title and MainActivity.mListNameMap.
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
import android.widget.GridView;
import android.widget.TextView;

import com.velrelor.MainActivity;
import com.velrelor.adapter.CoverFlowAdapter;
import com.velrelor.adapter.GridListAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Book;
import com.velrelor.entity.Category;
import com.velrelor.entity.Contains;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;
import com.velrelor.widget.GalleryFlow;

import java.util.ArrayList;

public class ExclusiveFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GalleryFlow mFlow;
	private GridView mGridView;
	
	private ArrayList<Book> mCoverFlowList;
	private ArrayList<Category> mList;
	
	private LoadFragmentDataDialog mDataDialog;

	private ClickListenManager.OnVelrelorItemClickListen mExclusiveListen;//监听到Item被点击，二级返回到一级
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exclusive, null);
		mFlow = (GalleryFlow) view.findViewById(R.id.coverflow_exclusive);
		mGridView = (GridView) view.findViewById(R.id.gridview_exclusive);
		return view;
	}
	
	/**
	 * A null list shows load_fail and an empty one shows load_nodata; only a non-empty list gets
	 * an adapter and the item listener, so grid taps never reach onItemClick without data.
	 */
	protected void initList() {
		GridListAdapter adapter = new GridListAdapter(this.getActivity(), getActivity());
		if (mList != null) {
			
			if(mList.size()>0){
				adapter.setList(mList);
				mGridView.setAdapter(adapter);
				mGridView.setOnItemClickListener(this);
			}else{
				ShowManager.showToast(getActivity(), R.string.load_nodata);
			}
			
		}else{
			ShowManager.showToast(getActivity(), R.string.load_fail);
		}
	}

	/**
	 * Same null and empty handling as initList, so when both lists are missing, two toasts follow
	 * each other.
	 */
	protected void initCoverFlowList() {
		
		if (mCoverFlowList != null) {
			int length = mCoverFlowList.size();
			
			if(length>0){
				CoverFlowAdapter adapter = new CoverFlowAdapter(this.getActivity(),getActivity());
				adapter.setList(mCoverFlowList);
				adapter.createReflectedImages();
				mFlow.setAdapter(adapter);
				// Starts on index 2 when there are more than two books, else on index 0; five
				// books start on the third, two books on the first.
				mFlow.setSelection(length <= 2 ? 0 : 2 , true);
				mFlow.setSpacing(-25);
				mFlow.setAnimationDuration(1000);
				
				mFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,final int position, long rowId) {
						
						// The notification waits 300 ms. The list is read when the runnable runs,
						// so position indexes whatever mCoverFlowList holds at that moment.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								int id = mCoverFlowList.get(position).getId();
								int cid = mCoverFlowList.get(position).getCategoryId();
								int ccash = mCoverFlowList.get(position).getCategoryCash();
								// Passes false as the last flag, where grid taps in onItemClick
								// pass true.
								mExclusiveListen.setOnVelrelorItemClick(FragmentUri.Exclusive, id , cid , ccash,false);
							}
						}, 300);
					}
				});
			}else{//没有
				ShowManager.showToast(getActivity(), R.string.load_nodata);
			}
		}else{
			ShowManager.showToast(getActivity(), R.string.load_fail);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mExclusiveListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
	}
	
	private void initData() {
		// Both lists start empty and are replaced as a whole by mHandler.
		mCoverFlowList = new ArrayList<Book>();
		mList = new ArrayList<Category>();
		mDataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading, R.string.load_fail);
		mDataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Exclusive);
		// Passes an empty URL; the result arrives in mHandler as a Contains.
		mDataDialog.execute("");
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.LOADED_DATA:
				Contains contains = (Contains) msg.obj;
				// A null Contains builds nothing and shows no toast.
				if (contains != null) {
					mCoverFlowList = contains.getBooks();
					mList = contains.getCategorys();
					initCoverFlowList();
					initList();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
		
		int id = mList.get(position).getId();
		int ccash = mList.get(position).getCash();
		// The category id fills both the id and the category id slots, together with the
		// category's own cash.
		mExclusiveListen.setOnVelrelorItemClick(FragmentUri.Exclusive, id , id , ccash , true);
		
		String title = mList.get(position).getName();
		// Written to the activity's action bar view and kept in the static name map under
		// FragmentUri.Exclusive.
		TextView view = (TextView) getActivity().findViewById(R.id.actionbar_title);
		view.setText(title);
		MainActivity.mListNameMap.put(FragmentUri.Exclusive, title);
	}
}
