/*
 * Shows downloaded books as rows with a cover and a title. In edit mode, set with setIsEdit and
 * applied at the next bind, each row shows a remove button. That button posts
 * Const.REMOVE_LOADBOOK with its position to the handler from setHandler, which is used without a
 * null check.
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
import com.velrelor.cache.ImageCache;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.util.Const;

public class LoadedAdapter extends VelrelorAdapter<Book> {
	private boolean mIsEdit = false;
	private ImageCache mImageCache = new ImageCache();
	private Handler mUiHandler;

	public void setHandler(Handler handler) {
		this.mUiHandler = handler;
	}

	public LoadedAdapter(Context context, Activity activity) {
		super(context, activity);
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
					R.layout.item_loaded, null);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.imgview_coverloaded);
			holder.title = (TextView) convertView
					.findViewById(R.id.txtview_nameloaded);
			holder.remove = (ImageView) convertView
					.findViewById(R.id.imgview_remove_loaded);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.title.setText(mList.get(position).getName());
		// The cover is loaded with API.ROOT_IMG as base, and unlike the history and book lists, no
		// placeholder image is set first.
		mImageCache.loadImage(mList.get(position).getCover(), holder.cover,
				API.ROOT_IMG);
		if (mIsEdit) {
			holder.remove.setVisibility(View.VISIBLE);
			// A new listener per bind captures the current position and replaces the one left by a
			// recycled view.
			holder.remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUiHandler.sendMessage(mUiHandler.obtainMessage(
							Const.REMOVE_LOADBOOK, position));
				}
			});
		} else {
			holder.remove.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's views in the view tag, so recycled rows skip lookups.
	 */
	class ViewHolder {
		ImageView cover;
		ImageView remove;
		TextView title;
	}

}
