/*
 * Lists the given strings as timer dialog rows, in array order, reusing row views.
 */
package com.velrelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;

/**
 * Rows of the timer dialog, one per string, in array order.
 */
public class TimerItemAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mList;

	public TimerItemAdapter(Context context) {
		mContext = context;
	}

	public void setList(String[] data) {
		mList = data;
	}

	@Override
	public int getCount() {
		// Before setList, or after a null array, the list has no rows.
		return mList == null ? 0 : mList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's string; position must lie within the array given to setList.
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when none is recycled; the text is set every time, so a
			// reused row shows its new string.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_timer, null);
		}
		((TextView) convertView.findViewById(R.id.time_item))
				.setText(mList[position]);
		return convertView;
	}
}
