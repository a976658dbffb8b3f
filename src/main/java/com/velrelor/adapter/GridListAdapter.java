/*
 * Binds each Category of the list to a grid cell, reusing cells through a ViewHolder and loading
 * covers through an image cache.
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
import com.velrelor.entity.Category;
import com.velrelor.http.API;

/**
 * Category grid of the exclusive page: cover and name per cell.
 */
public class GridListAdapter extends VelrelorAdapter<Category> {
	private ImageCache mImageCache = new ImageCache();

	public GridListAdapter(Context context, Activity activity) {
		super(context, activity);
	}

	private class ViewHolder {
		private ImageView cover;
		private TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated only when none is recycled; its holder is kept as the tag and
		// read back on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_exclusive, null);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.cover_exclusive);
			holder.name = (TextView) convertView
					.findViewById(R.id.bookName_exclusive);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		Category category = mList.get(position);
		holder.name.setText(category.getName());
		// The placeholder is set first, so a recycled cell does not keep the previous category's
		// cover while the new one loads.
		holder.cover.setImageResource(R.drawable.def_item);
		// Covers are cached under API.ROOT_IMG, the directory the Clean menu item empties.
		mImageCache.loadImage(category.getCover(), holder.cover, API.ROOT_IMG);
		return convertView;
	}
}
