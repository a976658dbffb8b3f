/*
 * Shows history albums as rows with the book's title and cover, the album name, and a saved start
 * position as text. Play and remove taps are not handled here. Each posts a message with the row
 * position to the handler given by setHandler, and nothing is sent while no handler is set.
 * setRemove switches the remove buttons on for every row the next time rows are bound.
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
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.util.Common;
import com.velrelor.util.Const;

public class HistoryAdapter extends VelrelorAdapter<Album> {
	/**
	 * One image cache per adapter, shared by all of its rows.
	 */
	private ImageCache mImageCache = new ImageCache();

	public HistoryAdapter(Context context, Activity activity) {
		super(context, activity);
	}

	private Handler mHandler;

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	private class ViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView chapter;
		private TextView time;
		private ImageView play;
		private ImageView remove;
	}

	private boolean mIsRemove = false;

	public void setRemove(boolean isRemove) {
		this.mIsRemove = isRemove;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_historyfragment, null);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.cover_history);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_history);
			holder.chapter = (TextView) convertView
					.findViewById(R.id.chapter_history);
			holder.time = (TextView) convertView.findViewById(R.id.time_history);
			holder.play = (ImageView) convertView.findViewById(R.id.play_history);
			// The holder is tagged before remove is looked up. The tag holds the same object, so
			// the later assignment is still seen when the view is recycled.
			convertView.setTag(holder);
			holder.remove = (ImageView) convertView
					.findViewById(R.id.remove_history);
		} else
			holder = (ViewHolder) convertView.getTag();

		Book book = mList.get(position).getBook();
		holder.title.setText(book.getName());
		holder.chapter.setText(mList.get(position).getName());
		// The time text is the history label followed by the start position as converted by
		// Common.secondsToString.
		StringBuffer sb = new StringBuffer();
		sb.append(mContext.getResources().getString(R.string.str_history));
		sb.append(Common.secondsToString(mList.get(position).getStartPosition()));
		String time = sb.toString();
		holder.time.setText(time);
		// The placeholder is set first, so a recycled row drops the previous book's cover before
		// the cache is asked for the new one.
		holder.cover.setImageResource(R.drawable.def_item);
		mImageCache.loadImage(book.getCover(), holder.cover, API.ROOT_IMG);
		holder.play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(
							Const.PLAY_HISTORY, position));
				}
			}
		});
		// Remove mode is read on each bind, so a call to setRemove shows only after the list
		// redraws. Hidden buttons are also made unfocusable.
		if (mIsRemove) {
			holder.remove.setFocusable(true);
			holder.remove.setVisibility(View.VISIBLE);
			holder.remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.sendMessage(mHandler.obtainMessage(
								Const.REMOVE_HISTORY, position));
					}
				}
			});
		} else {
			holder.remove.setFocusable(false);
			holder.remove.setVisibility(View.GONE);
		}

		return convertView;
	} 
}
