/*
 * Shows Book search results as rows with a cover image and a name. Covers are loaded through an
 * ImageCache that keeps downloaded files in the folder named by API.ROOT_IMG.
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
import com.velrelor.entity.Book;
import com.velrelor.http.API;

public class SearchAdapter extends VelrelorAdapter<Book> {

	private Context m_context;
	/**
	 * One cache per adapter, so covers decoded for earlier rows are reused while scrolling.
	 */
	private ImageCache mCache = new ImageCache();
	

	public SearchAdapter(Context context, Activity activity) {
		super(context, activity);
	}
	
	public void clear(){
		// Drops the list reference instead of emptying the list, then asks the attached view to
		// redraw.
		mList = null;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A new row is inflated on every call, and the passed-in view is not reused.
		contentView = LayoutInflater.from(mContext).inflate(R.layout.item_searchlist, null);
		ImageView imgView = (ImageView) contentView.findViewById(R.id.imgview_cover_search);
		TextView titleView = (TextView) contentView.findViewById(R.id.txtview_title_search);
		Book item = mList.get(position);
		titleView.setText(item.getName());
		mCache.loadImage(mList.get(position).getCover(), imgView, API.ROOT_IMG);
		return contentView;
	}
}
