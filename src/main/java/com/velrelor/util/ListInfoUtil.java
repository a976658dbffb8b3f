/*
 * Downloads a JSON listing with HttpManager and turns each element of its "list" array into a
 * Book. Any failure discards the whole list instead of returning the books parsed so far.
 */
package com.velrelor.util;

import android.content.Context;

import com.velrelor.VelrelorApplication;
import com.velrelor.entity.Book;
import com.velrelor.manager.HttpManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListInfoUtil {
	
	private HttpManager httpManager = new HttpManager();
	public ListInfoUtil(Context context) {
	}

	/**
	 * Returns null when the fetch yields null or any parsing step throws. It returns an empty list
	 * when the array has no elements.
	 */
	public ArrayList<Book> getBooks(String url) {
		ArrayList<Book> list= new ArrayList<Book>();
		String result = httpManager.getParseResult(HttpMode.GET, url, null);
		JSONObject jsonObject;
		try {
			if (result == null) {
				return null;
			}
			jsonObject = new JSONObject(result);
			JSONArray jsonArray=null;
			jsonArray = jsonObject.getJSONArray("list");
			int length = jsonArray.length();
			if (length > 0) {
				// Only the cover is passed through UrlUtil.getImgPath; "img" is stored exactly as
				// received.
				UrlUtil uriUtil = VelrelorApplication.getUriUtil();
				for (int i = 0; i < length; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Book book = new Book();
					// Each field is read with a strict getter, so one element missing any of these
					// keys throws, and the whole method returns null.
					book.setId(jsonObject.getInt("id"));
					book.setBigImg(jsonObject.getString("img"));
					book.setCover(uriUtil.getImgPath(jsonObject.getString("thumb_img")));
					book.setName(jsonObject.getString("name"));
					book.setAuther(jsonObject.getString("producer"));
					book.setPrice(jsonObject.getInt("cash"));
					book.setReader(jsonObject.getString("spetcher"));
					book.setDescribe(jsonObject.getString("description"));
					book.setTotalClick(jsonObject.getInt("total_click"));
					book.setTotalGrade(jsonObject.getInt("total_grade"));
					book.setGradeAdd(jsonObject.getInt("grade_add"));
					book.setState(jsonObject.getInt("isfinish"));
					list.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
