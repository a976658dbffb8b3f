package com.velrelor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.velrelor.DB.DBHelper;
import com.velrelor.VelrelorApplication;
import com.velrelor.down.DownEngine;
import com.velrelor.down.DownMode;
import com.velrelor.down.DownUpdateListen;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.entity.DownEntry;
import com.velrelor.http.API;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * BOOKDOWN table to manager all the book's chapter you want to download.
 * a. add the chapter(constraint id primary)
 * b. get book detail by id
 * c. get all downloaded books
 * d. remove a chapter from sdcard
 * e. remove a book from sdcard
 * f. remove all the book from sdcard
 * g. delete all the downloading chapters
 * h. update chapter container key info
 */
public class DownManager {
	private static final String TABLE_NAME = "BOOKDOWN";
	
	public DownUpdateListen mUpdateListen;
	
	/**
	 * Finish and retry steps are posted here after a delay. setHandler replaces it.
	 */
	Handler mHandler = new Handler();
	
	public static final int DOWNLIMIT = 20;
	
	private Context mContext;
	
	private SQLiteDatabase db;  //db operator
	
	private DBHelper mHelper;
	
	public static boolean isLoading = false;
	
	private boolean mIsRemove = false;
	
	public void setIsRemove(boolean mIsRemove){
		this.mIsRemove = mIsRemove;
	}
	
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	public Handler getHandler(){
		return this.mHandler;
	}
	

	
	/**
	 *  get downloading list something like this :
	 *  -----------
	 *  book1,chapter1
	 *  book1,chapter2
	 *  book1,chapter3
	 *  book2,chapter1
	 *  book3,chapter2
	 *  book3,chapter4
	 *  .... and so on
	 * */
	public DownEntry getDownEntrys(){
		// The queue lives in the application singleton, so every DownManager instance shares the
		// same entries and current index.
		return VelrelorApplication.getInstance().getDownEntry();
	}
	
	
	final ArrayList<Album> getCheckedList(){
		return VelrelorApplication.getInstance().getCheckedList();
	} 
	
	public void setUpdateListen(DownUpdateListen UpdateListen){
		this.mUpdateListen = UpdateListen;
	}
	
	/**
	 * constructor
	 * init the database'helper
	 */  
	public DownManager(Context context) {
		mHelper = new DBHelper(context); 
		mContext = context;
	}
	
	/**
	 * when construct add it to the downloading list
	 * */
	public synchronized void addItem(Album chapter){
		DownEngine task = new DownEngine();
		task.setAlbum(chapter);
		chapter.setIsNext(true);
		task.setCallBack(mAjaxCallBack);
		insert(chapter);
		getDownEntrys().addDownEngine(task);
	}
	
	/**
	 * start load the chapter begin with the first chapter
	 * */
	public void beginLoad(){
		// The application-wide flag guards against starting twice. This method sets it but never
		// clears it.
		if(!VelrelorApplication.mIsLoading){
			getDownEntrys().getCurrentEngine().startLoad();
			VelrelorApplication.mIsLoading = true;
		}
	}
	/**
	 * pause the chapter which is being downloaded
	 * and mark it as paused in the db.
	 * */
	public void pauseLoad(){
		// A current engine must exist. The paused state is written to the database so it survives
		// a restart.
		getDownEntrys().getCurrentEngine().pause();
		updateStatus(getDownEntrys().getCurrentEngine().getAlbum().getId(), DownMode.PAUSE);
	}
	
	/**
	 * start load the first waiting item in the downloading list
	 * and make it the current one.
	 * */
	public synchronized void nextLoad(){
		// Picks the first WAIT entry in queue order and makes it current. For statuses [FINISH,
		// PAUSE, WAIT], index 2 starts. If there is no WAIT entry, nothing starts and the current
		// index stays as it was.
		int current = -1 ;
		if(getDownEntrys().getSize() > 0){
			for(int i = 0; i < getDownEntrys().getSize(); i++){
				Album album = getDownEntrys().getEngine(i).getAlbum();
				DownMode status = album.getStatus();
				if(status == DownMode.WAIT ){
					current = i;
					getDownEntrys().setCurrent(i);
					break;
				}
			}
		}
		if(getDownEntrys().getSize() > 0 && current >= 0)
			getDownEntrys().getCurrentEngine().startLoad();
	}
	
	
	/**
	 * insert the chapter if is not exist
	 * */
	public synchronized void insert(Album album){
		// isExist may close db, so the writable database is opened again here.
		if(!isExist(album.getId())){
			db = mHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("contentid", album.getId());
			cv.put("bookid", album.getBook().getId());
			cv.put("name", album.getName());
			cv.put("cover", album.getBook().getCover());
			cv.put("auther", album.getBook().getAuther());
			cv.put("url", album.getUrl());
			cv.put("filesize", album.getFileSize());
			// The status is stored as the enum name and read back with DownMode.valueOf, so
			// renaming a DownMode constant makes stored rows unreadable.
			cv.put("status", album.getStatus().name());
			cv.put("bookname", album.getBook().getName());
			cv.put("readsize", 0);
			db.insert(TABLE_NAME, null, cv) ;
			close();
		}
	}
	
	/**
	 * update chapter status
	 * @param contentId
	 * @param status
	 */
	public synchronized void updateStatus(int contentId,DownMode status){
		db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("status", status.name());
		db.update(TABLE_NAME, cv, "contentid=?",new String[]{String.valueOf(contentId)});
		close();
	}
	
	/**
	 * update chapter info
	 * @param contentId
	 * @param filesize
	 * @param readsize
	 * @param status
	 * @return boolean
	 * */
	public synchronized boolean updateFile(int contentId, long filesize, long readsize ,DownMode status){
		db = mHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("filesize", filesize);
		cv.put("readsize", readsize);
		cv.put("status", status.name());
		int code = db.update(TABLE_NAME, cv, "contentid=?",new String[]{String.valueOf(contentId)});
		close();
		return code > 0 ? true : false;
	}
	
	/**
	 * remove load at a queue index
	 * remove from the db
	 * verify the index
	 * */
	public synchronized boolean removeLoadingAt(int position){
		// The queue entry is removed only after removeChapter reports success.
		if(getDownEntrys().getSize() > 0 && getDownEntrys().getSize() > position){
			boolean isDel = removeChapter(getDownEntrys().getEngine(position).getAlbum());
			if(isDel){
				getDownEntrys().remove(position);
				return true;
			}
		}
		return false;
	}
	/**
	 * get load by id chapters, chapter belong to book_id
	 * @param book_id
	 * @return
	 */
	public ArrayList<Album> getLoadedChaptersById(int book_id) {
		ArrayList<Album> albums = new ArrayList<Album>();
		db = mHelper.getWritableDatabase();
		// Only finished chapters are returned, and their url is replaced by the local file path.
		Cursor c = db.rawQuery("select contentid,bookname,name,url,cover,auther from "+TABLE_NAME+" where bookid=? and status=?", new String[]{String.valueOf(book_id),DownMode.FINISH.name()});
		if(c != null && !c.isClosed()){
			Album album = null;
			Book book = null;
			while(c.moveToNext()) {
				album = new Album();
				book = new Book();
				album.setId(c.getInt(0));
				book.setName(c.getString(1));
				book.setCover(c.getString(4));
				book.setAuther(c.getString(5));
				album.setBook(book);
				album.setName(c.getString(2));
				StringBuffer store_path = new StringBuffer();
                
                // The path is DOWN_FILEDIR/<hash of book name>/<hash of url>.mp3. If the book name
                // is "abc", the folder is 96354. This must match the rename in onLoading and the
                // .ibo path built in removeAllLoading.
                store_path.append(API.DOWN_FILEDIR)
                          .append("/")
                          .append(String.valueOf(c.getString(1).hashCode()));
                StringBuffer name = new StringBuffer();
                name.append(String.valueOf(c.getString(3).hashCode()))
                    .append(".mp3");
				String url  = FileManager.getFile(store_path.toString(), name.toString()).getAbsolutePath();
				album.setUrl(url);
				albums.add(album);
			}
		}
		c.close();
		close();
		return albums;
	}
	/**
	 * get load chapters
	 * @return ArrayList<Album>
	 * */ 
	public ArrayList<Album> getLoadingAlbums(){
		ArrayList<Album> albums = new ArrayList<Album>();
		db = mHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from "+TABLE_NAME+" where status <>?", new String[]{DownMode.FINISH.name()});
		if(c != null && !c.isClosed()){
			Album album = null;
			Book book = null;
			while(c.moveToNext()) {
				album = new Album();
				book = new Book();
				album.setId(c.getInt(c.getColumnIndex("contentid")));
				book.setId(c.getInt(c.getColumnIndex("bookid")));
				album.setName(c.getString(c.getColumnIndex("name")));
				book.setCover(c.getString(c.getColumnIndex("cover")));
				book.setAuther(c.getString(c.getColumnIndex("auther")));
				album.setUrl(c.getString(c.getColumnIndex("url")));
				album.setFileSize(c.getInt(c.getColumnIndex("filesize")));
				album.setStatus(DownMode.valueOf(c.getString(c.getColumnIndex("status"))));
				book.setName(c.getString(c.getColumnIndex("bookname")));
				album.setReadSize(c.getInt(c.getColumnIndex("readsize")));
				// Percent is computed from the stored sizes, and a zero filesize gives 0. For
				// example, readsize 300 and filesize 1200 give 25.
				album.setProgress((c.getInt(c.getColumnIndex("filesize")) == 0) ? 0 : (int) (c.getLong(c.getColumnIndex("readsize")) * 100 / c.getInt(c.getColumnIndex("filesize"))));
				album.setBook(book);
				albums.add(album);
			}
		}
		c.close();
		close();
		return albums;
	}
	
	/**
	 * get all book that download 
	 * @return ArrayList<Book>
	 * */
	public synchronized ArrayList<Book> getLoadedBooks() {
		ArrayList<Book> books = new ArrayList<Book>();
		db = mHelper.getWritableDatabase();
		// One row per book. The cover, auther and bookname columns come from one of that book's
		// finished rows.
		Cursor c = db.rawQuery("select bookid,cover,auther,bookname from "+TABLE_NAME+" where status=?  group by bookid", new String[]{DownMode.FINISH.name()});
		if(c != null && !c.isClosed()){
			Book book = null;
			while(c.moveToNext()) {
				book = new Book();
				book.setId(c.getInt(c.getColumnIndex("bookid")));
				book.setCover(c.getString(c.getColumnIndex("cover")));
				book.setAuther(c.getString(c.getColumnIndex("auther")));
				book.setName((c.getString(c.getColumnIndex("bookname"))));
				books.add(book);
			}
		}
		c.close();
		return books;
	}
	
	/**
	 * select the count of the download book from db
	 * */
	public int getLoadedCount(){
		int count = 0;
		db = mHelper.getWritableDatabase();
		// getCount counts the groups, which is the number of distinct books with at least one
		// finished chapter. It returns 0 when there are none.
		Cursor c = db.rawQuery("select id from "+TABLE_NAME+" where status=? group by bookid" , new String[]{DownMode.FINISH.name()});
		if(c != null && c.moveToNext()){
			count = c.getCount();
		}
		c.close();
		return count;
	}
	
	/**
	 * remove one chapter also remove the file from sdcard
	 * @param album
	 * @return boolean
	 * */
	public boolean removeChapter(Album album){
		db = mHelper.getWritableDatabase();
		int size = db.delete(TABLE_NAME, "contentid=?", new String[]{String.valueOf(album.getId())});
		close();
		String path = album.getUrl();
		FileManager.removeFile(path);
		
		return size > -2 ? true : false;
	}
	/**
	 * remove one chapter from the db only, the file stays on sdcard
	 * @param album
	 * @return boolean
	 * */
	public boolean removeChapterById(Album album){
		db = mHelper.getWritableDatabase();
		int size = db.delete(TABLE_NAME, "contentid=?", new String[]{String.valueOf(album.getId())});
		close();
		return size > -2 ? true : false;
	}
	/**
	 * remove a book by id from the db also remove its files from sdcard
	 *  1- delete the book's chapters from db
	 *  2- delete the files in the book's folder
	 * */
	public boolean removeBook(Book book){
		db = mHelper.getWritableDatabase();
		int size = db.delete(TABLE_NAME, "bookid=?", new String[]{String.valueOf(book.getId())});
		close();
		StringBuffer store_path = new StringBuffer();
		store_path.append(API.DOWN_FILEDIR)
		          .append("/").append(String.valueOf(book.getName().hashCode()));
		File file = FileManager.getDirFile(store_path.toString());
		File[] files = file.listFiles();
		int length = 0;
		if( files != null )
			length = files.length;
		for(int i = 0; i < length; i++){
			files[i].delete();
		}
		file.deleteOnExit();
		return size > -2 ? true : false;
	}
	/**
	 * delete load (waiting or stop) from db
	 * */
	public void removeAllLoadingFromDB(){
		db = mHelper.getWritableDatabase();
		// Removes every row whose status is not FINISH.
		db.delete(TABLE_NAME, "status<>?", new String[]{DownMode.FINISH.name()});
		close();
	}
	/**
	 * delete load from db
	 * */
	public void removeAllLoadedFromDB(){
		db = mHelper.getWritableDatabase();
		db.delete(TABLE_NAME, "status=?", new String[]{DownMode.FINISH.name()});
		close();
	}
	/**
	 * remove all the downloading book
	 * remove from sdcard
	 * remove from downloading list
	 * remove from db
	 * @return boolean
	 * */
	public synchronized boolean removeAllLoading(){
		// isNext is cleared before pausing. Otherwise the failure callback that the pause triggers
		// would post nextLoad. Partial files carry the .ibo suffix, named by the url hash.
		getCheckedList().clear();
		if(getDownEntrys().getSize() == 0){
			return true;
		}else{
			getDownEntrys().getCurrentEngine().getAlbum().setIsNext(false);
			getDownEntrys().getCurrentEngine().pause();
			int length = getDownEntrys().getSize();
			if(length > 0){
				for(int i = 0; i < length; i++){
					getDownEntrys().getEngine(i).pause();
					String fileName = getDownEntrys().getEngine(i).getAlbum().getUrl();
					StringBuffer store_path = new StringBuffer();
					store_path.append(API.DOWN_FILEDIR).append("/")
                    .append(String.valueOf(getDownEntrys().getEngine(i).getAlbum().getBook().getName().hashCode()));
					StringBuffer name = new StringBuffer();
					name.append(String.valueOf(fileName.hashCode())).append(".ibo");
					FileManager.removeFile(store_path.toString(), name.toString());
				}
			}
			getDownEntrys().getDownEngines().clear();
			getDownEntrys().setCurrent(0);
			removeAllLoadingFromDB();
		}
		return true;
	}
	/**
	 * remove all the downloaded books
	 * remove the mp3 files from sdcard
	 * remove from db
	 * @return boolean
	 * */
	public synchronized boolean removeAllLoaded(ArrayList<Book> books){
		// Returns false for an empty list and leaves the database untouched. Only files whose path
		// contains "mp3" are deleted.
		int size = books.size();
		if(size > 0){
			for(int i = 0; i < size; i++){
				String bookname = books.get(i).getName();
				StringBuffer store_path = new StringBuffer();
                store_path.append(API.DOWN_FILEDIR)
                          .append("/")
                          .append(String.valueOf(bookname.hashCode()));
                File file = FileManager.getDirFile(store_path.toString());
                File[] files = file.listFiles();
                int length = 0;
                if( files != null )
                	length = files.length;
                for (int j = 0; j < length; j++) {
					if(files[j].getAbsolutePath().toLowerCase().contains("mp3") ){
						files[j].delete();
					}
				}
			}
			removeAllLoadedFromDB();
			return true;
		}
		return false;
	}
	/**
	 * check if the chapter is already exist in the db.
	 * @param contentId
	 * @return
	 */
	public synchronized boolean isExist(int contentId){
		// True when a row with this contentId exists.
		boolean isOk = true;
		db = mHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select contentid from "+TABLE_NAME+" where contentid=?",new String[]{String.valueOf(contentId)} );
		if(c.moveToNext()){
			c.close();
		}else{
			isOk = false;
			c.close();
			close();
		}
		return isOk;
	}

	/**
	 * close the database stream when not use
	 * to prevent memory leak
	 */
	public void close() {
		if(db != null) {
			db.close();
			db = null;
		}
	}
	
	/**
	 * One callback is shared by every engine. album is taken from the current engine in onStart
	 * and used by the later calls.
	 */
	private AjaxCallBack<File> mAjaxCallBack = new AjaxCallBack<File>(){
		
		Album album;
		
		@Override
		public void onStart() {
			
			if(getDownEntrys().getSize() > 0)
				album = getDownEntrys().getCurrentEngine().getAlbum();
			if (album!=null) {
				album.setStatus(DownMode.START);
				if(mUpdateListen != null){
					int progress = (album.getFileSize() > 0)?(int) (album.getReadSize() * 100 / album.getFileSize()) : 0;
					mUpdateListen.updateProgress(progress);
				}
			}
		}
		

		@Override
		public void onLoading(long count, long current) {
			// A total of 0 means the size is unknown, so the queue moves on to the next waiting
			// entry.
			if(count == 0){
				nextLoad();
			}else if(album != null){
					// For example, current 512000 of count 1024000 gives 50.
					int progress = (int) (current * 100 / count);
					album.setProgress(progress);
					album.setReadSize(current);
					album.setFileSize(count);
					// At 100 the row is marked FINISH at once. After 500 ms the .ibo file becomes
					// .mp3, the entry leaves the queue and, if isNext is set, the next one starts.
					if(progress == 100){
						if(mUpdateListen != null){
							mUpdateListen.updateProgress(progress);
						}
						updateFile(album.getId() , count ,current , DownMode.FINISH);
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// the finished .ibo file becomes a playable .mp3
								StringBuffer dirPath = new StringBuffer();
								dirPath.append(FileManager.getRootFilePath())
						           .append(API.DOWN_FILEDIR)
						           .append("/");
								StringBuffer fileBase = new StringBuffer();
								fileBase.append(String.valueOf(album.getBook().getName().hashCode()))
								   .append("/")
								   .append(String.valueOf(album.getUrl().hashCode()));
								String oldName = dirPath.toString() + fileBase.toString() + ".ibo";
								String newName = dirPath.toString() + fileBase.toString() + ".mp3";
								FileManager.rename(oldName, newName);
								if(getDownEntrys().getSize() > 0 && getDownEntrys().getSize() > getDownEntrys().getCurrentIndex()){
									Album alb = getDownEntrys().getEngine(getDownEntrys().getCurrentIndex()).getAlbum();
									int size = getCheckedList().size();
									if(size > 0){
										int index = getCheckedList().indexOf(alb);
										if(index >= 0){
											getCheckedList().remove(index);
										}
									}
									getDownEntrys().remove(getDownEntrys().getCurrentIndex());
								}
								if(mUpdateListen != null){
									mUpdateListen.finish(getDownEntrys().getCurrentIndex());
								}
								if(album.getIsNext()){
									nextLoad();
								}
							}
						}, 500);

					}else{
						if(mUpdateListen != null){
							mUpdateListen.updateProgress(progress);
						}
					}
				}
		}

		@Override
		public synchronized void onFailure(Throwable t, int errorNo, String strMsg) {
			DownMode status = DownMode.WAIT;
			if(strMsg != null){
				// The status depends on substrings of the failure message. A user stop becomes
				// PAUSE, or WAIT while everything is being removed. A completed file is treated as
				// FINISH and dropped from the queue.
				if(strMsg.contains("user stop download thread")){
					if(!VelrelorApplication.mIsRemoving)
						status = DownMode.PAUSE;
					else
						status = DownMode.WAIT;
				}else if(strMsg.contains("maybe you have download complete")){
					status = DownMode.FINISH;
					
					int size = getCheckedList().size();
					if(size > 0){
						int index = getCheckedList().indexOf(album);
						if(index >= 0){
							getCheckedList().remove(index);
						}
					}
					
					if(getDownEntrys().getSize() > 0){
						getDownEntrys().remove(getDownEntrys().getCurrentIndex());
					}
					if(mUpdateListen != null){
						mUpdateListen.finish(0);
					}
				}
			}
			// A fully read file counts as finished, whatever the message said.
			if(album.getFileSize() == album.getReadSize() && album.getFileSize() > 0){
				status = DownMode.FINISH;
			}
			album.setStatus(status);
			boolean isUpdated = updateFile(album.getId() , album.getFileSize() , album.getReadSize() , status);
			// The next download is chained only when the row still exists and was updated.
			if(isUpdated){
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(album.getIsNext()){
							nextLoad();
						}
					}
				}, 100);
			}
		}
		
	};
}
