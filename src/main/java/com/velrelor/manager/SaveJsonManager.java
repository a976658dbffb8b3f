/*
 * Keeps a listening history in two stores: a SQLite table named HISTORY keyed by book id, and a
 * JSON cache file whose "list" array holds album entries with Unicode-escaped text.
 * getJsonFromAlbum produces the file entries, the read methods parse them back, and the SD save
 * edits the file text by string splicing. Both save paths cap the history's size. Each database
 * method opens the handle at its start and calls close() at its end, so no connection stays open
 * between calls.
 */
package com.velrelor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrelor.DB.DBHelper;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.util.Common;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveJsonManager {
	/**
	 * Cache file inside API.DIR_SAVEFILE, shared by the SD history methods and getBooksByJson.
	 */
	private static final String SAVENAME = "BookCaches.ibo";
	private DBHelper mHelper;
	private SQLiteDatabase db;
	
	public SaveJsonManager(Context context) {
		this.mHelper = new DBHelper(context);
		db = mHelper.getWritableDatabase();
		String create_history = "CREATE TABLE IF NOT EXISTS HISTORY( id integer primary key autoincrement,contentid integer,bookid integer,cateid integer,name text,bookname text,cover text,auther text,start integer,url text,desc text,createtime number);";
		db.execSQL(create_history);
		this.close();
	}
	
	/**
	 * Writes "id" as the first key, which saveHistoryAlbumsToSD relies on when it searches the
	 * text for "id":<n>,. Returns an empty string for a null album or on any exception, such as a
	 * null book.
	 */
	public String getJsonFromAlbum(Album album){
		if(album !=null){
			try {
				JSONObject object = new JSONObject();
				object.put("id", album.getId());
				object.put("bookid", album.getBook().getId());
				object.put("cateid", album.getBook().getCategoryId());
				object.put("name",strToUnicode(album.getName()));
				object.put("cover", album.getBook().getCover());
				object.put("auther", strToUnicode(album.getBook().getAuther()));
				object.put("url", album.getUrl());
				object.put("start", album.getStartPosition());
				object.put("bookname", strToUnicode(album.getBook().getName()));
				object.put("desc", strToUnicode(album.getBook().getDescribe()));
				return object.toString().replace("\\\\", "\\");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public Album getAlbumFromJson(String jsonString){
		// Returns null for null, blank or unparsable input. Only the album id, name, url and
		// start, and the book's name, author, cover and description are restored. start and desc
		// are optional.
		if(jsonString != null && !jsonString.trim().equals("")){
			try {
				JSONObject object = new JSONObject(jsonString);
				Album album = new Album();
				album.setId(object.getInt("id"));
				album.setName(object.getString("name"));
				album.setUrl(object.getString("url"));
				if(object.has("start"))
					album.setStartPosition(object.getInt("start"));
				
				Book book = new Book();
				book.setName(object.getString("bookname"));
				book.setAuther(object.getString("auther"));
				book.setCover(object.getString("cover"));
				if(object.has("desc"))
					book.setDescribe(object.getString("desc"));
				
				
				album.setBook(book);
				return album;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}
	
	/**
	 * Serializes at most the first ten books into {list:[...]} with an unquoted key, which
	 * org.json's lenient parser accepts. A null list or a JSON error gives null, and an empty list
	 * gives {list:[]}.
	 */
	public String pareseBookToJson(ArrayList<Book> bookList) {
		if(bookList==null)
			return null;

		int size = 0;
		
		JSONObject object;
		StringBuffer jsonResp = new StringBuffer();
		jsonResp.append("{list:[");
		
		try {
			size = bookList.size();
			for (int i = 0; i < size&&i<10; i++) {
				object = new JSONObject();
				object.put("id", bookList.get(i).getId());
				object.put("name",strToUnicode(bookList.get(i).getName()));
				object.put("auther", strToUnicode(bookList.get(i).getAuther()));
				object.put("desc", strToUnicode(bookList.get(i).getDescribe()));
				if(i!= 0)
					jsonResp.append(",");
				jsonResp.append(object.toString());
			}
			jsonResp.append("]}");
			return jsonResp.toString().replace("\\\\", "\\");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * With isFromSD the albums come from the cache file in file order. Otherwise they come from
	 * the table, one per book through the GROUP BY on bookid, newest createtime first. If the
	 * whole file fails to parse, the result is an empty list.
	 */
	public ArrayList<Album> getHistoryAlbums(boolean isFromSD){
		ArrayList<Album> albumList = new ArrayList<Album>();
		try {
			if(isFromSD){
				File file = FileManager.getFile(API.DIR_SAVEFILE, SAVENAME);
				String jsonString = FileManager.readFile(file);
				if(jsonString != null && !jsonString.trim().equals("")){
					JSONObject jsonObject = new JSONObject(jsonString);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						
						// Each entry is parsed on its own, so an entry missing a required key such
						// as start, bookid or desc is skipped without losing the rest.
						try {
							JSONObject object = jsonArray.getJSONObject(i);;
							Album album = new Album();
							album.setId(object.getInt("id"));
							album.setName(object.getString("name"));
							album.setUrl(object.getString("url"));
							album.setStartPosition(object.getInt("start"));
							
							Book book = new Book();
							book.setId(object.getInt("bookid"));
							book.setCategoryId(object.getInt("cateid"));
							book.setName(object.getString("bookname"));
							book.setAuther(object.getString("auther"));
							book.setCover(object.getString("cover"));
							book.setDescribe(object.getString("desc"));
							
							album.setBook(book);
							albumList.add(album);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			}else{
				db = mHelper.getWritableDatabase();
				Cursor cursor = db.query("HISTORY", null, null, null, "bookid", null, "createtime desc");
				if(cursor !=null && !cursor.isClosed()){
					while (cursor.moveToNext()) {
						Album album = new Album();
						Book book = new Book();
						album.setId(cursor.getInt(cursor.getColumnIndex("contentid")));
						
						book.setId(cursor.getInt(cursor.getColumnIndex("bookid")));
						book.setCategoryId(cursor.getInt(cursor.getColumnIndex("cateid")));
						album.setStartPosition(cursor.getInt(cursor.getColumnIndex("start")));
						
						album.setName(cursor.getString(cursor.getColumnIndex("name")));
						book.setCover(cursor.getString(cursor.getColumnIndex("cover")));
						book.setAuther(cursor.getString(cursor.getColumnIndex("auther")));
						album.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						
						book.setName(cursor.getString(cursor.getColumnIndex("bookname")));
						book.setDescribe(cursor.getString(cursor.getColumnIndex("desc")));
						
						album.setBook(book);
						albumList.add(album);
					}
				}
				
				cursor.close();
				this.close();
				
			}
		} catch (JSONException e) {
		}
		
		return albumList;
	}
 /**
  * 从数据库中获取历史记录
  */
 public Album getHistoryAlbumById(int bookid) {
	 // Returns null when no row has this book id, and keeps the last row read when several match.
	 // Only the album id and start position are filled.
	 Album album = null;
	 db = mHelper.getWritableDatabase();
	 Cursor cursor = db.rawQuery("select contentid,start from HISTORY where bookid=?", new String[]{bookid+""});
	 if(cursor !=null && !cursor.isClosed()){
			while (cursor.moveToNext()) {
				album = new Album();
				album.setId(cursor.getInt(cursor.getColumnIndex("contentid")));
				album.setStartPosition(cursor.getInt(cursor.getColumnIndex("start")));
			}
	 }
     cursor.close();
	 this.close();
	 return album;
 }
	
	//json格式写入文件
	public void saveHistoryAlbumsToSD(Album album){
		// An empty file gets a new list holding just this album. Otherwise an entry with the same
		// album id is replaced where it stands, and a new album is appended at the end. Once the
		// list already has 11 entries, the first one is dropped before appending.
		if(album !=null){
			int i=0;
			StringBuffer jsonBuffer = new StringBuffer();
			File file = FileManager.getFile(API.DIR_SAVEFILE, SAVENAME);
			
			String jsonString=null;
			if(file.length() == 0){
				jsonBuffer.append("{list:[");
				jsonBuffer.append(getJsonFromAlbum(album));
				jsonBuffer.append("]}");
				jsonString = jsonBuffer.toString().replace("\\\\", "\\");
			}else{
				jsonString = FileManager.readFile(file);
				// The trailing comma keeps id 5 from matching "id":55. Keys such as "bookid"
				// cannot match because the search needs a quote right before id.
				String albumString = "\"id\":"+album.getId()+",";
				if(jsonString.contains(albumString)){
					int index=jsonString.indexOf(albumString);
					// index points at "id" just after the entry's opening brace, so index-1 cuts
					// the text right before that brace.
					jsonBuffer.append(jsonString.substring(0, index-1));
					if(jsonString != null && !jsonString.trim().equals("")){
						int size = jsonString.length();
						for (int j = index; j < size; j++) {
							if(jsonString.charAt(j)=='}'){
								i = j;
								break;
							}
						}
						
					}
					jsonBuffer.append(getJsonFromAlbum(album));
					jsonBuffer.append(jsonString.substring(i+1));
					jsonString = jsonBuffer.toString().replace("\\\\", "\\");
				}else{
					// size stays 0 if the text cannot be parsed, so the old content is dropped and
					// only the new entry is written.
					int size=0;
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						size = jsonArray.length();
					} catch (JSONException e) {
					}
					// With 10 entries the text is cut before its last ] and the new entry is
					// appended, giving 11. With 11, the branch below drops one first, so the count
					// stays 11.
					if(size<11){
						if(size>0){
							int end = jsonString.lastIndexOf("]");
							jsonString = jsonString.substring(0,end);
							jsonBuffer.append(jsonString+",");
						}else{
							jsonBuffer.append("{list:[");
						}
					}else{
						// 记录已满，去掉最早的一条
						jsonBuffer.append("{list:[");
						if(jsonString != null && !jsonString.trim().equals("")){
							int size2 = jsonString.length();
							for (int j = 0; j < size2; j++) {
								if(jsonString.charAt(j)=='}'){
									i = j;
									break;
								}
							}
						}
						int lastPosition = jsonString.lastIndexOf("]");
						// i is the brace that ends the first entry. i+2 skips that brace and the
						// comma after it, and lastPosition cuts off the closing ]}.
						jsonString = jsonString.substring(i+2,lastPosition);
						jsonBuffer.append(jsonString+",");
					}
					
					Common.traceLog('d',"historylog","i="+i+" id="+album.getId());
					jsonBuffer.append(getJsonFromAlbum(album));
					jsonBuffer.append("]}");
					jsonString = jsonBuffer.toString().replace("\\\\", "\\");
				}
			}
			if(jsonString !=null)
				FileManager.writeFile(jsonString, 0, file);
		}
		
	}
	
	/**
	 * Ignored unless the album has a book with a non-zero id. A book already in the table has its
	 * row updated with a fresh createtime, which moves it to the top of the newest-first history.
	 * Otherwise a row is inserted.
	 */
	public void saveHistoryAlbumsToDB(Album album){
		if(album !=null && album.getBook() !=null && album.getBook().getId()!=0){
			int count=0;
			String sql="select id from HISTORY";
			db = mHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor.moveToNext()){
				count = cursor.getCount();
			}
			cursor.close();
			
			sql=sql+" where bookid= ?";
			Cursor cursor1 = db.rawQuery(sql, new String[]{album.getBook().getId()+""});
			boolean isNeedupdate = false;
			if(cursor1.moveToNext()){
				if(cursor1.getCount()>0){
					isNeedupdate=true;
				}else{
					isNeedupdate=false;
				}
			}
			cursor1.close();
			
			ContentValues cv = new ContentValues();  
			cv.put("contentid", album.getId());
			cv.put("bookid", album.getBook().getId());
			cv.put("cateid", album.getBook().getCategoryId());
			cv.put("name", album.getName());
			cv.put("cover", album.getBook().getCover());
			cv.put("auther", album.getBook().getAuther());
			cv.put("url", album.getUrl());
			cv.put("desc", album.getBook().getDescribe());
			cv.put("bookname", album.getBook().getName());
			cv.put("start", album.getStartPosition());
			cv.put("createtime", System.currentTimeMillis());
			
			if(isNeedupdate){
				db.update("HISTORY", cv, "bookid=?", new String[]{album.getBook().getId()+""});
			}else{
				db.insert("HISTORY", null, cv);
				// count holds the row total before this insert, so a row is deleted only when it
				// was exactly 10. The subquery has no ORDER BY, so SQLite picks which row is
				// removed.
				if(count == 10){
					sql="delete from HISTORY where id=(select id from HISTORY limit 1)";
					db.execSQL(sql);
				}
			}
			
			this.close();
		}
	}
	
	private void close() {
		if(db != null){
			db.close();
		}
		db=null;
	}
	
	//从json文件读取书籍列表
	public ArrayList<Book> getBooksByJson(){
		// Reads the same cache file as Book objects. A missing bookid, bookname, auther, cover or
		// desc stops the loop and keeps the books read so far. reader and the three counters
		// default to empty and 0.
		ArrayList<Book> bookList = new ArrayList<Book>();
		File file = FileManager.getFile(API.DIR_SAVEFILE, SAVENAME);
		
		
		if(file.length() != 0){
			String jsonString = FileManager.readFile(file);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Book book = new Book();
						book.setId(object.getInt("bookid"));
						book.setName(object.getString("bookname"));
						book.setAuther(object.getString("auther"));
						book.setReader(object.optString("reader"));
						book.setCover(object.getString("cover"));
						book.setDescribe(object.getString("desc"));
						book.setTotalClick(object.optInt("totalclick"));
						book.setTotalGrade(object.optInt("totalgrade"));
						book.setGradeAdd(object.optInt("gradeadd"));
						
						bookList.add(book);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		return bookList;
	}
	
	//移除历史记录
	public boolean removeHistoryById(int id){
		db = mHelper.getWritableDatabase();
		// Matches contentid, the album id, and returns true if any row was removed.
		int i = db.delete("HISTORY", "contentid=?", new String[]{String.valueOf(id)});
		this.close();
		if(i>0)
		return true;
		else
		return false;
	}
	
	//移除所有历史记录
	public void removeHistoryAll(){
		// Clears only the table and leaves the JSON cache file untouched.
		db = mHelper.getWritableDatabase();
		String sql="DELETE FROM HISTORY";
		db.execSQL(sql);
		this.close();
	}
	
	  public String strToUnicode(String strInput)
	   {
	      if (strInput == null) strInput = "";
	      StringBuffer sb = new StringBuffer (1000);
	      sb.setLength (0);
	      for (int i = 0; i < strInput.length (); i ++)
	      {
	         char c = strInput.charAt (i);
	         sb.append ("\\u");
	         int j = c >>> 8;
	         String tmp = Integer.toHexString (j);
	         if (tmp.length () == 1)
	            sb.append ("0");
	         sb.append (tmp);
	         j = c & 0xFF;
	         tmp = Integer.toHexString (j);
	         if (tmp.length () == 1)
	            sb.append ("0");
	         sb.append (tmp);
	      }
	      return (new String (sb));
	   }
}
