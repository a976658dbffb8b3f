package com.velrelor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrelor.DB.DBHelper;
import com.velrelor.entity.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * BOOKCOLLECT book collect table manager use to manager the user collect
 * add,get,remove,close
 */
public class CollectManager {
	private String TABLE_NAME = "BOOKCOLLECT";
	private SQLiteDatabase db;
	private DBHelper helper;
	
	public CollectManager() {
		
	}
	/**
	 * Only this constructor sets helper, and every method that opens the database needs it.
	 */
	public CollectManager(Context context) {
		helper = new DBHelper(context); 
	}
	/**
	 * add book(item) by id, prevent insert complex data
	 * @param book
	 * @return true if success otherwise false
	 */
	public boolean addBook(Book book) {
		// Duplicates are refused by a lookup first. getBook closes and nulls db (outside a
		// transaction), so the writable database must be reopened afterwards.
		if(getBook(book.getId()) == null) {
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("id", book.getId());
			cv.put("name", book.getName());
			cv.put("cover", book.getCover());
			cv.put("auther", book.getAuther());
			cv.put("reader", book.getReader());
			cv.put("score", book.getScore());
			cv.put("desc", book.getDescribe());
			cv.put("cid", book.getCategoryId());
			cv.put("ccash", book.getCategoryCash());
			long code = db.insert(TABLE_NAME, null, cv);
			close();
			// insert returns the new row id, or -1 when the insert fails.
			return code > 0 ? true : false;
		}else {
			return false;
		}
	}
	
	/**
	 * All inserts run in one transaction. If any exception is thrown, the transaction is never
	 * marked successful, so endTransaction rolls it back.
	 */
	public void addBooks(List<Book> books) {
		db = helper.getWritableDatabase(); 
		db.beginTransaction();
		try{
			for(Book book : books) {
				addBook(book);
			}
			db.setTransactionSuccessful();
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			db.endTransaction();
		}
		close();
	}
	
	/**
	 * get book by id, book_id equals id
	 * @param book_id
	 * @return Book
	 */
	public Book getBook(int book_id) {
		db = helper.getWritableDatabase();
		String sql = "select * from "+TABLE_NAME+" where id=?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(book_id)});
		Book book = null;
		// Columns are read by position, so the table's column order must stay id, name, cover,
		// auther, reader, score, desc, cid, ccash. Returns null when no row matches.
		while(c.moveToNext()) {
			book = new Book();
			book.setId(c.getInt(0));
			book.setName(c.getString(1));
			book.setCover(c.getString(2));
			book.setAuther(c.getString(3));
			book.setReader(c.getString(4));
			book.setScore(c.getString(5));
			book.setDescribe(c.getString(6));
			book.setCategoryId(c.getInt(7));
			book.setCategoryCash(c.getInt(8)); 
		}
		c.close();
		close();
		return book;
	}
	
	/**
	 * get all collect books
	 * @return ArrayList<Book>
	 */
	public ArrayList<Book> getBooks() {
		db = helper.getWritableDatabase();
		ArrayList<Book> books = new ArrayList<Book>();
		Cursor c = db.rawQuery("select * from "+TABLE_NAME, null);
		while(c.moveToNext()) {
			Book book = new Book();
			book.setId(c.getInt(0));
			book.setName(c.getString(1));
			book.setCover(c.getString(2));
			book.setAuther(c.getString(3));
			book.setReader(c.getString(4));
			book.setScore(c.getString(5));
			book.setDescribe(c.getString(6));
			book.setCategoryId(c.getInt(7));
			book.setCategoryCash(c.getInt(8)); 
			books.add(book);
		}
		c.close();
		close();
		return books;
	}
	
	/**
	 * remove from collect table by id
	 *  */
	public boolean removeBook(int book_id) {
		db = helper.getWritableDatabase();
		// delete returns the number of rows removed, so an id that was never collected gives
		// false.
		int code = db.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(book_id)});
		close();
		return code > 0 ? true : false;
	}
	
	public void removeBookAll() {
		db = helper.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_NAME;
		db.execSQL(sql);
		close();
	}
	
	/**
	 * close the database stream when not use
	 * to prevent memory leak
	 */
	public void close() {
		// db is nulled so that a second close, or a close after another method's close, does
		// nothing. Inside addBooks' transaction the inner calls leave it open for addBooks.
		if(db != null && !db.inTransaction()) {
			db.close();
			db = null;
		}
	}
}
