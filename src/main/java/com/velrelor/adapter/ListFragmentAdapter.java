/*
 * Lists books with cover, title, author, reader, description and score, plus an optional remove
 * button per row. setDelete sets both the delete mode and the handler that receives Const.REMOVE
 * messages carrying the tapped position. Cover images come through the adapter's own image cache,
 * with a placeholder shown first. The scroll listener methods have empty bodies, so attaching this
 * adapter as a list's scroll listener changes nothing.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.util.Common;
import com.velrelor.util.Const;

public class ListFragmentAdapter extends VelrelorAdapter<Book> implements
		AbsListView.OnScrollListener {
	private ImageCache mImageCache = new ImageCache();

	public ListFragmentAdapter(Context context, Activity activity) {
		super(context, activity);
	}

	private boolean mIsDelete = false;
	private Handler mHandler;

	/**
	 * Delete mode and handler are set together, and remove taps post to this handler with no null
	 * check.
	 */
	public void setDelete(boolean isDelete, Handler handler) {
		this.mIsDelete = isDelete;
		mHandler = handler;
	}

	private class ViewHolder {
		private ImageView cover;
		private ImageView remove;
		private TextView title;
		private TextView auther;
		private TextView reader;
		private TextView description;
		private TextView point;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_listfragment, null);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.cover_listfragment);
			holder.remove = (ImageView) convertView
					.findViewById(R.id.imgview_remove);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_listfragment);
			holder.auther = (TextView) convertView
					.findViewById(R.id.auther_listfragment);
			holder.reader = (TextView) convertView
					.findViewById(R.id.reader_listfragment);
			holder.description = (TextView) convertView
					.findViewById(R.id.descreption_listfragment);
			holder.point = (TextView) convertView
					.findViewById(R.id.point_listfragment);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		Book book = mList.get(position);
		holder.title.setText(book.getName());
		holder.auther.setText((book.getAuther()));
		holder.reader.setText(book.getReader());

		// The leading spaces indent the first line of the description.
		holder.description.setText("        " + book.getDescribe());
		// The score text comes from Common.getScore and is always drawn in the blueheight color.
		String score = Common.getScore(book);
		holder.point.setText(score);
		holder.point.setTextColor(mContext.getResources().getColor(
				R.color.blueheight));
		// The placeholder is set before the load, so a recycled row does not keep the previous
		// book's cover while the new one is requested.
		holder.cover.setImageResource(R.drawable.def_item);

		mImageCache.loadImage(book.getCover(), holder.cover, API.ROOT_IMG);
		// A new listener is attached on each bind and captures that bind's position, so a recycled
		// row reports its current position.
		if (mIsDelete) {
			holder.remove.setVisibility(View.VISIBLE);
			holder.remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandler.sendMessage(mHandler.obtainMessage(
							Const.REMOVE, position));
				}
			});
		} else {
			holder.remove.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Left empty, so scroll state has no effect on this adapter.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
