package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters. setList keeps the caller's list, so a caller that changes its list
 * only has to call notifyDataSetChanged.
 */
public abstract class VelrelorAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected Activity mActivity;
	protected ArrayList<T> mList;

	public VelrelorAdapter(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
	}

	public void setList(ArrayList<T> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
