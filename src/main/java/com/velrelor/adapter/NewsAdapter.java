/*
 * Shows news items as rows with a cover image and a name, using a view holder and the adapter's
 * own image cache.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.entity.News;
import com.velrelor.http.API;

public class NewsAdapter extends VelrelorAdapter<News> {
	private ImageCache mImageCache=new ImageCache();
	public NewsAdapter(Context context,Activity activity) {
		super(context,activity);
	}

	class ViewHolder {
		ImageView cover;
		TextView name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is built once per inflated view and kept in its tag, so recycled views skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_newsfragment, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView
					.findViewById(R.id.imageview_cover_news);
			holder.name = (TextView) convertView
					.findViewById(R.id.txtview_name_news);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The cover is loaded with API.ROOT_IMG as base, with no placeholder set first.
		mImageCache.loadImage(mList.get(position).getCover(), holder.cover,API.ROOT_IMG);
		holder.name.setText(mList.get(position).getName());
		return convertView;
	}

}
