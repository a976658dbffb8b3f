/*
 * Lists downloaded chapters with a 1-based number and a title, and in edit mode a remove button
 * per row. Remove taps post Const.REMOVE_LOADCHAPTER with the zero-based position to the handler
 * from setHandler. A call to setIsEdit takes effect when rows are next bound.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Album;
import com.velrelor.util.Const;

public class LoadedChapterAdapter extends VelrelorAdapter<Album> {
	private boolean mIsEdit = false;
	private Handler mUiHandler;

	public LoadedChapterAdapter(Context context, Activity activity) {
		super(context, activity);
	}

	public void setHandler(Handler handler) {
		this.mUiHandler = handler;
	}

	public void setIsEdit(boolean isEdit) {
		this.mIsEdit = isEdit;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_chapter_loaded, null);
			holder.index = (TextView) convertView
					.findViewById(R.id.txtview_index_loaded);
			holder.title = (TextView) convertView
					.findViewById(R.id.txtview_title_loaded);
			holder.remove = (ImageView) convertView
					.findViewById(R.id.imgview_remove_loaded);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The number is the position plus one, so position 0 shows 1. It follows list order, not
		// any number stored on the album.
		holder.index.setText("" + (position + 1));
		holder.title.setText(mList.get(position).getName());
		if (mIsEdit) {
			holder.remove.setVisibility(View.VISIBLE);
			// The message carries the zero-based position, not the displayed number, so tapping
			// the row labelled 3 sends 2.
			holder.remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUiHandler.sendMessage(mUiHandler.obtainMessage(
							Const.REMOVE_LOADCHAPTER, position));
				}
			});
		} else {
			holder.remove.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView index;
		ImageView remove;
		TextView title;
	}

}
