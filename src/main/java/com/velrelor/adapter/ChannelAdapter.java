/*
 * Renders each Category in mList as a row with its name, a More button and up to four book cover
 * slots, and reports taps to the Handler given at construction. A More tap sends CHANNEL_MORE with
 * the row position as the message object; a cover tap sends CHANNEL_ITEMCLICK with the book id in
 * arg1 and the row position in arg2. The adapter also listens to list scrolling, recording whether
 * the list is flinging and rebinding rows on every scroll state change. Cover bitmaps come through
 * one ImageCache owned by the adapter.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.entity.Book;
import com.velrelor.entity.Category;
import com.velrelor.http.API;
import com.velrelor.util.Const;

import java.util.ArrayList;

public class ChannelAdapter extends VelrelorAdapter<Category> implements OnScrollListener {
	
	private boolean mBusy = false;
	private static final int CHANNEL_ITEMS = 4;
	private ImageCache imageCache;
	/**
	 * Reassigned on every getView call to the books of the row being bound, so it holds no per-row
	 * state.
	 */
	private ArrayList<Book> books;
	private Handler mHandler;
	
	public ChannelAdapter(Context context, Activity activity, Handler handler) {
		super(context, activity);
		this.mHandler = handler;
		imageCache = new ImageCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// The holder stored in a new row's tag lets recycled rows skip all eleven view lookups.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel, null);
			vh.title = (TextView) convertView.findViewById(R.id.channel_title);
			vh.isNew = (TextView) convertView.findViewById(R.id.channel_isnew);
			vh.more = (Button) convertView.findViewById(R.id.channel_more);
			
			vh.cover1 = (ImageView) convertView.findViewById(R.id.channel_item_cover1);
			vh.cover2 = (ImageView) convertView.findViewById(R.id.channel_item_cover2);
			vh.cover3 = (ImageView) convertView.findViewById(R.id.channel_item_cover3);
			vh.cover4 = (ImageView) convertView.findViewById(R.id.channel_item_cover4);
			
			vh.bookName1 = (TextView) convertView.findViewById(R.id.channel_item_title1);
			vh.bookName2 = (TextView) convertView.findViewById(R.id.channel_item_title2);
			vh.bookName3 = (TextView) convertView.findViewById(R.id.channel_item_title3);
			vh.bookName4 = (TextView) convertView.findViewById(R.id.channel_item_title4);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.title.setText(mList.get(position).getName()+"");
		
		// The listener is replaced on every bind so a recycled row reports its current position,
		// not the one it was first bound to.
		vh.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 31: 查看栏目更多
				mHandler.sendMessage(mHandler.obtainMessage(Const.CHANNEL_MORE, Integer.valueOf(position)));
			}
		});
		
		books = mList.get(position).getBooks();
		for (int i = 0; books != null && i < books.size(); i++) {
		}
		
		// With no books at all, every slot is GONE so the row collapses to its header.
		if (books == null || books.size() == 0) {
			vh.bookName1.setVisibility(View.GONE);
			vh.cover1.setVisibility(View.GONE);
			vh.bookName2.setVisibility(View.GONE);
			vh.cover2.setVisibility(View.GONE);
			vh.bookName3.setVisibility(View.GONE);
			vh.cover3.setVisibility(View.GONE);
			vh.bookName4.setVisibility(View.GONE);
			vh.cover4.setVisibility(View.GONE);
		} else {
			// 列表中可能含有 null 元素
			if (mList.get(position).getBooks().size() > 0 && books.get(0) != null) {
				vh.bookName1.setText(books.size() != 0 && books.get(0) != null ? books.get(0).getName() : "");
				// The placeholder is set before loading so a recycled row does not keep a previous
				// category's cover while ImageCache resolves this one against API.ROOT_IMG.
				vh.cover1.setImageResource(R.drawable.def_item);
				imageCache.loadImage(books.get(0).getCover(), vh.cover1, API.ROOT_IMG);
				vh.cover1.setOnClickListener(new OnChannelItemClick(books.get(0).getId(), position));
				vh.bookName1.setVisibility(View.VISIBLE);
				vh.cover1.setVisibility(View.VISIBLE);
			} else {
				vh.bookName1.setVisibility(View.INVISIBLE);
				vh.cover1.setVisibility(View.INVISIBLE);
			}
			
			if (mList.get(position).getBooks().size() > 1 && books.get(1) != null) {
				vh.bookName2.setText(books.size() != 0 && books.get(1) != null ? books.get(1).getName() : "");
				vh.cover2.setImageResource(R.drawable.def_item);
				imageCache.loadImage(books.get(1).getCover(), vh.cover2, API.ROOT_IMG);
				vh.cover2.setOnClickListener(new OnChannelItemClick(books.get(1).getId(), position));
				vh.bookName2.setVisibility(View.VISIBLE);
				vh.cover2.setVisibility(View.VISIBLE);
			} else {
				vh.bookName2.setVisibility(View.INVISIBLE);
				vh.cover2.setVisibility(View.INVISIBLE);
			}
			
			if (mList.get(position).getBooks().size() > 2 && books.get(2) != null) {
				vh.bookName3.setText(books.size() != 0 && books.get(2) != null ? books.get(2).getName() : "");
				vh.cover3.setImageResource(R.drawable.def_item);
				imageCache.loadImage(books.get(2).getCover(), vh.cover3, API.ROOT_IMG);
				vh.cover3.setOnClickListener(new OnChannelItemClick(books.get(2).getId(), position));
				vh.bookName3.setVisibility(View.VISIBLE);
				vh.cover3.setVisibility(View.VISIBLE);
			} else {
				vh.bookName3.setVisibility(View.INVISIBLE);
				vh.cover3.setVisibility(View.INVISIBLE);
			}
			
			if (books.size() > 3  && books.get(3) != null) {
				vh.bookName4.setText(books.size() != 0 && books.get(3) != null ? books.get(3).getName() : "");
				vh.cover4.setImageResource(R.drawable.def_item);
				imageCache.loadImage(books.get(3).getCover(), vh.cover4, API.ROOT_IMG);
				vh.cover4.setOnClickListener(new OnChannelItemClick(books.get(3).getId(), position));
				vh.bookName4.setVisibility(View.VISIBLE);
				vh.cover4.setVisibility(View.VISIBLE);
			} else {
				vh.bookName4.setVisibility(View.INVISIBLE);
				vh.cover4.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	public void setFlagBusy(boolean busy){
		this.mBusy = busy;
	}
	
	/**
	 * Flinging sets the busy flag, idle and touch scrolling clear it, and notifyDataSetChanged
	 * then rebinds the visible rows.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			setFlagBusy(false);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			setFlagBusy(false);
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			setFlagBusy(true);
			break;
		}
		notifyDataSetChanged();
	}

	/**
	 * Slots 1 to 4 match book positions 0 to 3.
	 */
	class ViewHolder{
		//显示书籍的类别，栏目名称等信息
		private TextView title;
		//显示栏目下是否有新书发布
		private TextView isNew;
		//显示书籍名称
		private TextView bookName1;
		private TextView bookName2;
		private TextView bookName3;
		private TextView bookName4;
		//显示每个栏目下书籍的封面
		private ImageView cover1;
		private ImageView cover2;
		private ImageView cover3;
		private ImageView cover4;
		private Button more;
	}
	
	//监听Item点击事件
	private class OnChannelItemClick implements View.OnClickListener{
		//书籍的ID
		private int _id;
		//书籍在列表中的位置
		private int _position;
		
		/**
		 * Values are fixed when the row is bound; each rebind installs a new instance.
		 */
		public OnChannelItemClick(int id, int position){
			_id = id;
			_position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The id and position travel in arg1 and arg2, so the receiver needs no object cast
			// for CHANNEL_ITEMCLICK.
			Message msg = new Message();
			// 30: 查看书籍详情
			msg.what = Const.CHANNEL_ITEMCLICK;
			msg.arg1 = _id;
			msg.arg2 = _position;
			mHandler.sendMessage(msg);
		}

	}
	
}
