/*
 * Declares two callback interfaces that callers implement to receive chapter-list, payment and
 * item-click events; the nested types hold no state, so each method's effect is set entirely by
 * the implementer.
 */
package com.velrelor.manager;

import android.os.Handler;
import android.view.View;

import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.util.FragmentUri;

import java.util.ArrayList;

public class ClickListenManager {
	
	public interface OnVelrelorChapterListListen {
		public void setOnChapterClick(ArrayList<Album> mChapters, int position);

		public void setOnPlayList(ArrayList<Album> mChapters, int position);

		public void setNeedlogin(int layoutId);
		
		public void showCommentPage(Book book);
		
		public void setOnShowChapters(int bookId, boolean hasBought , Book book ,FragmentUri uri);
		
		public void setOnUpdateUserInfo();
		 
		/**
		 * The two setOnPayClick overloads differ only by the int mBookId placed between fromwhere
		 * and key.
		 */
		public void setOnPayClick(float paycash , int cashId , int fromwhere , int mBookId , String key ,int cashTimes, Handler mHandler );
		
		public void setOnPayClick(float paycash , int cashId ,int fromwhere ,String key , int cashTimes, Handler mHandler );

	}
	public interface OnVelrelorItemClickListen {
		public void setOnVelrelorItemClick(FragmentUri item, int bookId,
				int categoryId, int categoryCash, boolean isSendBook);
		
		/**
		 * Same as the method above, with an extra hotQueryWords string.
		 */
		public void setOnVelrelorItemClick(FragmentUri item, int bookId,
				int categoryId, int categoryCash, boolean isSendBook , String hotQueryWords);
		
		public void setOnButtonClickListen(FragmentUri item);
		/**
		 * These four overloads take one to four int arguments after item, so a call picks its
		 * overload by argument count alone.
		 */
		public void setOnListItemClickListen(FragmentUri item ,int book_id);
		public void setOnListItemClickListen(FragmentUri item, int chapter_id, int chapter_list);
		public void setOnListItemClickListen(FragmentUri item ,int categoryId ,int category_cashId,int user_id);
		public void setOnListItemClickListen(FragmentUri item ,int bookId,int categoryId ,int categoryCash, int type);
		public void setOnOfflineItemClickListen(View book_btn, View chapter_btn);
		
	}

}
