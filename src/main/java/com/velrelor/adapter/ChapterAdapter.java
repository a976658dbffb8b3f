/*
 * Lists chapters (Album) with a one-based index and a title, and in download edit mode gives each
 * row a checkbox for choosing chapters to download. A row's checked state is the Album's boolean
 * tag inside mCheckMap, which setIsSelectAll rebuilds with one entry per list row; getView and the
 * checkbox handler read it by position, so that list must be filled before edit rows are bound.
 * Selections are capped by DownManager.DOWNLIMIT, counting entries the DownManager already holds,
 * and albums already downloaded or marked in the application-wide checked list show as fixed and
 * cannot be toggled.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Album;
import com.velrelor.manager.DownManager;
import com.velrelor.manager.ShowManager;

import java.util.ArrayList;

/**
* @功能描述 章节列表的适配器
*/
public class ChapterAdapter extends VelrelorAdapter<Album> {

	private int mCurrentIndex = -1;
	private boolean mIsVisible = false;// 是否显示下载按钮和章节序号
	private boolean mIsEdit = false;// 是否处于编辑模式
	private Handler mHandler;
	private ArrayList<Album> mCheckMap;// 记录已选中的项目
	private int mCount = 0;// 下载队列及已选中的数量
	private LayoutInflater mInflater;//The layout inflater
	private DownManager mDownManager;//下载管理
	
	/**
	 * 构造函数
	 * @param context
	 * @param activity
	 */
	public ChapterAdapter(Context context, Activity activity, Handler handler) {
		super(context, activity);
		mInflater = LayoutInflater.from(mContext);
		this.mHandler = handler;
		this.mCheckMap = new ArrayList<Album>();
		this.mDownManager = getDownManager();
	}

	/**
	 * 获取已选中的列表
	 */
	private ArrayList<Album> getCheckdList() {
		return VelrelorApplication.getInstance().getCheckedList();
	}

	/**
	 * 获取下载管理
	 */
	private DownManager getDownManager(){
		return VelrelorApplication.getDownManager();
	}
	/**
	 * 设置是否可见
	 */
	public void setDownVisible(boolean isVisible) {
		this.mIsVisible = isVisible;
	}

	/**
	 * 获取已选中项目的列表
	 */
	public ArrayList<Album> getCheckMap() {
		return mCheckMap;
	}

	/**
	 * 清空选中记录
	 */
	public void clear() {
		// Only the selection list is emptied; the Albums keep their tags.
		mCheckMap.clear();
		notifyDataSetChanged();
	}

	/**
	 * 设置是否处于编辑状态
	 */
	public void setIsEdit(final boolean isEdit) {
		mIsEdit = isEdit;
	}

	/**
	 * 设置是否全选状态
	 */
	public void setIsSelectAll(final boolean isSelectAll) {
		// Posted to the UI thread, where getView reads mCheckMap and the toast can be shown.
		mHandler.post(new Runnable() {// 修改CheckBox状态
			@Override
			public void run() {
				// Rebuilt from scratch so index i of mCheckMap matches list row i.
				mCheckMap.clear();
				
				int count = mDownManager.getDownEntrys().getSize();// 已经下载的数量
				if (mList != null) {
					final int size = mList.size();
					boolean isFull = false;
					if (size > 0) {
						if (mList != null && size > 0) {
							for (int i = 0; i < size; i++) {
								boolean isDownEntry = mDownManager.isExist(mList.get(i).getId());
								// The limit is tested before the row is added: if the queue
								// already holds DOWNLIMIT minus 2 entries, select-all checks the
								// next two rows not yet downloaded and leaves every later row
								// unchecked with a single toast. Downloaded rows always end up
								// unchecked and never add to the count.
								if (count >= DownManager.DOWNLIMIT) {
									mList.get(i).setTag(false);
									if(!isFull){
										ShowManager.showToast(mContext, R.string.down_limit);
										isFull = true;
									}
								} else {
									mList.get(i).setTag(!isDownEntry && isSelectAll);
								}
								mCheckMap.add(mList.get(i));
								if (!isDownEntry && isSelectAll) {
									count++;
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_chapter, null);

			vh.index = (TextView) convertView
					.findViewById(R.id.txtview_index_chapter);
			vh.title = (TextView) convertView.findViewById(R.id.title_chapter);
			vh.down = (Button) convertView
					.findViewById(R.id.btnDown_chapter);

			vh.edit = (CheckBox) convertView.findViewById(R.id.checkbox_down);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.index.setText("" + (position + 1));
		vh.title.setText(mList.get(position).getName());

		if (mIsVisible) {// 可见下载按钮
			vh.index.setFocusable(true);
			vh.down.setVisibility(View.VISIBLE);

			if (mIsEdit) {
				vh.edit.setVisibility(View.VISIBLE);
				// A row counts as existing when DownManager already has it, or when the app-wide
				// checked list holds the same album with its tag set, in which case the local tag
				// is cleared.
				boolean isExist = mDownManager.isExist(mList.get(position).getId());
				
				// When the album is absent, indexOf returns -1 and the resulting exception is
				// swallowed, leaving isExist as DownManager reported it.
				try{
					if(getCheckdList().size()>0){
						if(getCheckdList().get(getCheckdList().indexOf(mList.get(position))).getTag()){
							isExist = true;
							mCheckMap.get(position).setTag(false);
						}
					}
				}catch(Exception e){}
				
				// Existing rows get the check_already drawable and lose their selection tag.
				if (isExist) {
					vh.edit.setBackgroundDrawable(mActivity.getResources()
							.getDrawable(R.drawable.check_already));
					mCheckMap.get(position).setTag(false);
				} else {
					final boolean isChecked = mCheckMap.get(position).getTag();
					if (isChecked) {
						vh.edit.setChecked(true);
					} else {
						vh.edit.setChecked(false);
					}
					vh.edit
							.setBackgroundDrawable(mActivity
									.getResources()
									.getDrawable(isChecked ? R.drawable.check_on_focused_holo_check
											: R.drawable.check_off_holo_light));
				}

				// Turning off both enabled and clickable keeps a downloaded or already-queued row
				// from being toggled.
				vh.edit.setEnabled(isExist?false:true);
				vh.edit.setClickable(isExist?false:true);

				final CheckBox edit = vh.edit;
				// Each click recounts download entries plus checked items. At 20 or more checking
				// another item is refused with a toast. Otherwise the drawable change and tag flip
				// are posted to mHandler.
				edit.setOnClickListener(new View.OnClickListener() {// 单击改变彼此状态
					@Override
					public void onClick(View v) {
						mHandler.post(new Runnable() {// 修改CheckBox状态
							@Override
							public void run() {
								mCount = getDownManager().getDownEntrys().getSize();// 已经下载的数量
								// 加上已选中的数量
								int size = mCheckMap.size();
								for (int i = 0; i < size; i++) {
									if (mCheckMap.get(i).getTag()) {
										mCount++;
									}
								}
								// A row that is already checked can still be unchecked at the
								// limit, because the refusal needs its tag to be false.
								if (mCount >= DownManager.DOWNLIMIT && !mCheckMap.get(position).getTag()) {
									ShowManager.showToast(mContext, R.string.down_limit);
								} else {
									final boolean isCheck = mCheckMap
											.get(position).getTag();
									if(!isCheck)
										mCount++;
									// The drawable change and tag flip are posted once more, so
									// they run in a later Handler message after this count.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											edit.setBackgroundDrawable(mActivity
													.getResources()
													.getDrawable(
															isCheck ? R.drawable.check_off_holo_light
																	: R.drawable.check_on_focused_holo_check));
											// 改变已经缓存(点击)的勾选状态
											mCheckMap.get(position).setTag(!isCheck);
										}
									});
								}
							}
						});
					}
				});
			} else {
				vh.edit.setVisibility(View.GONE);
			}
		} else {
			vh.index.setFocusable(false);
			vh.edit.setVisibility(View.GONE);
		}
		vh.down.setVisibility(View.GONE);
		return convertView;
	}

	// 列表项的控件
	class ViewHolder {
		TextView index;
		TextView title;
		Button down;
		CheckBox edit;
	}

}
