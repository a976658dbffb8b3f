/*
 * Shows the books of one channel as a grid of covers with titles, loading covers through
 * FinalBitmap with def_item as the loading image. Tapping a cover sends CHANNEL_ITEMCLICK to the
 * given Handler with the book id in arg1 and, in arg2, the parent channel position fixed at
 * construction rather than the grid cell's own position.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.entity.Book;
import com.velrelor.util.Const;

import net.tsz.afinal.FinalBitmap;

public class ChannelGridAdapter extends VelrelorAdapter<Book> {

	private Handler mHandler;
	/**
	 * Index of the channel row this grid belongs to, reported with every click.
	 */
	private int mParentposition = 0;
	private ImageCache mImageCache = new ImageCache();
	private FinalBitmap mFinalBitmap;
	
	public ChannelGridAdapter(Context context, Activity activity, Handler handler, int position) {
		super(context, activity);
		this.mHandler = handler;
		this.mParentposition = position;
		mFinalBitmap = FinalBitmap.create(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_channel, null);
			vh.cover = (ImageView) convertView.findViewById(R.id.cover_channel);
			vh.name = (TextView) convertView.findViewById(R.id.bookname_channel);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Book book = mList.get(position);
		
		vh.name.setText(book.getName());
		
		// The loading image is set before each display call so a recycled cell shows def_item
		// until its own cover arrives.
		mFinalBitmap.configLoadingImage(R.drawable.def_item);
		mFinalBitmap.display(vh.cover, book.getCover());
		// A new listener on each bind makes a reused cell report the book it now shows.
		vh.cover.setOnClickListener(new OnChannelItemClick(book.getId(), mParentposition));
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView cover;
		TextView name;
	}
	
	//监听Item点击事件
	private class OnChannelItemClick implements View.OnClickListener{
		//书籍的ID
		private int _id;
		//书籍在列表中的位置
		private int _position;
		
		public OnChannelItemClick(int id, int position){
			_id = id;
			_position = position;
		}
		
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			// 30: 查看书籍详情
			msg.what = Const.CHANNEL_ITEMCLICK;
			msg.arg1 = _id;
			msg.arg2 = _position;
			mHandler.sendMessage(msg);
		}

	}
}
