/*
 * Sends requests to the app's server endpoints and turns the replies into app objects: books,
 * categories, albums, users, purchase records, client version and notice info, plus news links
 * scraped from an HTML page. Most methods POST through HttpManager.getParseResult, parse the JSON
 * with org.json, and walk a "list" array into entities, running image names through the UrlUtil
 * from VelrelorApplication.getUriUtil(). The user-returning methods make a second POST to
 * API.VERSION_PAY_POST with the user id to fill in an end time. In most methods a parse error is
 * printed and becomes a null return, so callers must check for null. Every method is static and
 * keeps no state of its own; only getCDNHeader writes into an object shared through
 * VelrelorApplication.
 */
package com.velrelor.http;

import android.app.Activity;
import android.content.Context;

import com.velrelor.VelrelorApplication;
import com.velrelor.down.DownMode;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.entity.BuyRecordInfo;
import com.velrelor.entity.CDNEntity;
import com.velrelor.entity.Category;
import com.velrelor.entity.Client;
import com.velrelor.entity.Contains;
import com.velrelor.entity.Guide;
import com.velrelor.entity.News;
import com.velrelor.entity.Notice;
import com.velrelor.entity.User;
import com.velrelor.fragment.NewsFragment;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.SaveJsonManager;
import com.velrelor.util.HttpMode;
import com.velrelor.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * @类名称：ParseResultFromHttp
 * @类描述：解析服务器的返回字符串
 */
public class ParseResultFromHttp {

	private static final String TAG = "ParseResultFromHttp";

	/**
	 * 
	 * @方法名：getBooks
	 * @方法描述：获取书架列表
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static ArrayList<Book> getBooks(String url, List<NameValuePair> mParams) {
		// The request runs on the calling thread. A null reply skips all parsing, and the method
		// returns null.
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);
		UrlUtil urlUtil = VelrelorApplication.getUriUtil();
		if (result != null) {
			ArrayList<Book> list = new ArrayList<Book>();
			try
			{
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				int len;
				// An empty "list" array returns an empty list rather than null. Callers can
				// therefore tell an empty shelf (empty list) from a failed request or parse
				// (null).
				if ((len = array.length()) > 0){
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						Book book = new Book();
						// The key test searches the whole reply text, not this item. If "goodsid"
						// appears anywhere, every item is read by "goodsid". An item without that
						// key throws, and the catch below drops the whole list.
						if(result.contains("goodsid")){
							book.setId(obj.getInt("goodsid"));
						}else{
							book.setId(obj.getInt("id"));
						}
						if(result.contains("categoryid")){
							book.setCategoryId(obj.getInt("categoryid"));
						}
						if(result.contains("ccash")){
							book.setCategoryCash(obj.getInt("ccash"));
						}
						// Both image fields go through UrlUtil.getImgPath. The large image comes
						// from "img" and the cover from "thumb_img".
						book.setBigImg(urlUtil.getImgPath(obj.getString("img")));
						book.setCover(urlUtil.getImgPath((obj.getString("thumb_img"))));
						book.setName(obj.getString("name"));
						book.setAuther(obj.getString("producer"));
						book.setReader(obj.getString("spetcher"));
						book.setDescribe(obj.getString("description"));
						book.setTotalClick(obj.getInt("total_click"));
						book.setTotalGrade(obj.getInt("total_grade"));
						book.setGradeAdd(obj.getInt("grade_add"));
						book.setState(obj.getInt("isfinish"));
						// The eight price and cash fields are read only when "month_price" appears
						// somewhere in the reply. In that case all eight keys must be present on
						// every item, or the whole call returns null.
						if(result.contains("month_price")){
							book.setPrice_month(obj.getInt("month_price"));
							book.setPrice_season(obj.getInt("quarter_price"));
							book.setPrice_year(obj.getInt("year_price"));
							book.setPrice_lifetime(obj.getInt("buyout_price"));
							book.setCash_month(obj.getInt("month_cash"));
							book.setCash_season(obj.getInt("quarter_cash"));
							book.setCash_year(obj.getInt("year_cash"));
							book.setCash_lifetime(obj.getInt("buyout_cash"));
						}
						list.add(book);
					}
					return list;
				}
				return list;
			}
			catch (Exception e)
			{
				// Any failure lands here: malformed JSON, a missing key, or a value of the wrong
				// type. The partly built list is discarded and the method falls through to return
				// null.
				e.printStackTrace();
			} 
		}
		return null;
	}

	
	/**
	 * 
	 * @方法名：getCategoryList
	 * @方法描述：获取所有授权分类列表
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static ArrayList<Category> getCategoryList(String url,List<NameValuePair> mParams){
		// Each category also carries its "top" array of books, so one request yields categories
		// together with their featured books.
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);
		try
		{
			if(result!=null){
				ArrayList<Category> list = new ArrayList<Category>();
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				int len ;
				if ((len = array.length()) > 0) {
					UrlUtil urlUtil = VelrelorApplication.getUriUtil();
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						Category category = new Category();
						category.setId(obj.getInt("id"));
						category.setName(obj.getString("name"));
						category.setPrice_month(obj.getInt("month_price"));
						category.setPrice_season(obj.getInt("quarter_price"));
						category.setPrice_year(obj.getInt("year_price"));
						category.setPrice_lifetime(obj.getInt("buyout_price"));
						category.setCash_month(obj.getInt("month_cash"));
						category.setCash_season(obj.getInt("quarter_cash"));
						category.setCash_year(obj.getInt("year_cash"));
						category.setCash_lifetime(obj.getInt("buyout_cash"));
						// "top" is required on every category. An empty array still gives the
						// category an empty, non-null book list.
						JSONArray goods = obj.getJSONArray("top");	
						int lenGoods ;	
						ArrayList<Book> books = new ArrayList<Book>();
						if((lenGoods = goods.length()) > 0){
							for(int j=0; j < lenGoods; j++){
								JSONObject objItem = goods.getJSONObject(j);
								Book book = new Book();
								book.setId(objItem.getInt("goodsid"));
								// Featured books copy their category's id, plus whatever
								// category.getCash() returns once the eight cash fields above are
								// set. The book's own price fields are left unset.
								book.setCategoryId(category.getId());
								book.setCategoryCash(category.getCash());
								book.setName(objItem.getString("name"));
								book.setCover(urlUtil.getImgPath((objItem.getString("thumb_img"))));
								books.add(book);
							}
							
						}
						category.setBooks(books);
						list.add(category);
					}
					return list;
				}
				return list;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		// Reached on a null reply or on any exception; a partly filled list is never returned.
		return null;
	}
	
	/**
	 * 
	 * @方法名：getBookInfo
	 * @方法描述：获取书籍详情
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static Book getBookInfo(String url,List<NameValuePair> mParams) {
		// Only JSONException is caught here, so other runtime exceptions from the body reach the
		// caller.
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);
		
		try
		{
			if (result != null) {
				Book book = null;
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				int len;
				// A new Book is built for every item, but each one replaces the last. Only the
				// final item is returned. With an empty array, book stays null, so an empty reply
				// and a failure both give null.
				if ((len = array.length()) > 0){					
					for (int i = 0; i < len; i++) {
						book = new Book();
						JSONObject item = array.getJSONObject(i);
						UrlUtil urlUtil = VelrelorApplication.getUriUtil();
						book.setId(item.getInt("goodsid"));
						book.setCategoryId(item.getInt("categoryid"));
						book.setName(item.getString("name"));

						book.setAuther(item.getString("producer"));
						book.setReader(item.getString("spetcher"));
						book.setBigImg(urlUtil.getImgPath(item.getString("img")));
						book.setCover(urlUtil.getImgPath(item.getString("thumb_img")));
						book.setDescribe(item.getString("description"));
						book.setState(item.getInt("isfinish"));
						book.setTotalClick(item.getInt("total_click"));
						book.setTotalGrade(item.getInt("total_grade"));
						book.setGradeAdd(item.getInt("grade_add"));
						if(result.contains("month_price")){
							book.setPrice_month(item.getInt("month_price"));
							book.setPrice_season(item.getInt("quarter_price"));
							book.setPrice_year(item.getInt("year_price"));
							book.setPrice_lifetime(item.getInt("buyout_price"));
							book.setCash_month(item.getInt("month_cash"));
							book.setCash_season(item.getInt("quarter_cash"));
							book.setCash_year(item.getInt("year_cash"));
							book.setCash_lifetime(item.getInt("buyout_cash"));
						
							// 获取所属分类的价格
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// The category id for the second request is read from the caller's
							// parameter at index 2, so callers must put it in that position.
							params.add(new BasicNameValuePair("cid",mParams.get(2).getValue()));
							params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
							// A second POST to API.URL_CATE_INFO fetches the category's own prices
							// into the cate_ fields. It runs once for each item that has price
							// fields.
							String resultCate = new HttpManager().getParseResult(HttpMode.POST, API.URL_CATE_INFO, params);
							// A null category reply leaves the cate_ fields unset, but the book is
							// still returned.
							if (resultCate != null) {
								JSONObject objectCate = new JSONObject(resultCate);
								JSONArray arrayCate = objectCate.getJSONArray("list");
								int lenCate;
								if ((lenCate = arrayCate.length()) > 0){
									// If the category reply holds several entries, each overwrites
									// the cate_ fields, so the last entry's prices remain.
									for (int j = 0; j < lenCate; j++) {
										JSONObject itemCate = arrayCate.getJSONObject(j);
										book.setCate_price_month(itemCate.getInt("month_price"));
										book.setCate_price_season(itemCate.getInt("quarter_price"));
										book.setCate_price_year(itemCate.getInt("year_price"));
										book.setCate_price_lifetime(itemCate.getInt("buyout_price"));
										book.setCate_cash_month(itemCate.getInt("month_cash"));
										book.setCate_cash_season(itemCate.getInt("quarter_cash"));
										book.setCate_cash_year(itemCate.getInt("year_cash"));
										book.setCate_cash_lifetime(itemCate.getInt("buyout_cash"));
									}
								}
							}
						}
					}
					return book;
				}
				return book;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}  
		return null;  
	}
	
	/**
	 * 
	 * @方法名：getRecommentBars
	 * @方法描述：获取第一次加载界面推荐酒吧
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static Guide getRecommentBars(String url, List<NameValuePair> mParams) {
		// The reply uses short keys "gid", "gname", "cid" and "cname" instead of the longer book
		// keys used elsewhere.
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);
		if (result != null) {
			Guide guide = null;
			try
			{
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				int len;
				// guide is created only for a non-empty array. An empty list therefore returns
				// null, exactly like a failed request.
				if ((len = array.length()) > 0){
					guide = new Guide();
					ArrayList<Book> list = new ArrayList<Book>();
					for (int i = 0; i < len; i++) {
						JSONObject item = array.getJSONObject(i);
						Book book = new Book();
						book.setId(item.getInt("gid"));
						book.setName(item.getString("gname"));
						book.setCategoryId(item.getInt("cid"));
						book.setCategoryName(item.getString("cname"));
						// The cover is API.IMG_ROTATION_DIR joined directly to "img", without
						// going through UrlUtil.getImgPath.
						book.setCover(API.IMG_ROTATION_DIR+item.getString("img"));
						list.add(book);
					}
					guide.setBooks(list);
					return guide;
				}
				return guide;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			} 
		}
		return null;  
	}
	
	/**
	 * 
	 * @方法名：getUsers
	 * @方法描述：获取绑定或者忘记密码接口
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static User getUsers(String url, List<NameValuePair> mParams) {
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);
		if (result != null) {
			// The failure test is a plain substring search on the raw text. It matches only the
			// exact spelling "result":0 with no space after the colon. That case returns a user
			// holding nothing but return code 0.
			if(result.contains("\"result\":0"))
			{
				User user = new User();
				user.setReturnCode(0);
				return user; 
			}	
			else
			{
				UrlUtil urlUtil = VelrelorApplication.getUriUtil();
				try {
					JSONObject object = new JSONObject(result);
					// A reply without "userid" skips the block below and ends in a null return.
					if (object != null && object.has("userid")) {
						User user = new User();
						user.setId(object.getInt("userid"));

						if (object.has("username")) {
							user.setName(object.getString("username"));
						} else {
							// "username" is optional and defaults to an empty string. The other
							// user fields are required, and a missing one throws into the catch,
							// giving null.
							user.setName("");
						}
						user.setEmail(object.getString("email"));
						user.setBalance(object.getInt("balance"));
						user.setMid(object.getString("mid"));
						user.setHead(urlUtil.getImgPath(object.getString("img")));
						user.setNickname(object.getString("nickname"));
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("uid",""+object.getInt("userid")));
						params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
						// The end time is fetched by a second POST keyed by the user id. The whole
						// method waits for both replies.
						String result_end = new HttpManager().getParseResult(HttpMode.POST, API.VERSION_PAY_POST, params);
						JSONObject object_end = new JSONObject(result_end);
						if(object_end != null && object_end.has("uid")){
							// "end_time" is read only when the second reply contains "uid".
							// Otherwise the end time is set to the marker "x", which callers can
							// test for.
							user.setEndTime(object_end.getString("end_time"));
						}else{
							user.setEndTime("x");
						}
						// Return code 1 marks a fully filled user. Code 0 is reserved for the
						// early failure branch above.
						user.setReturnCode(1);
						return user;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}  
			}
		}
		// Reached on a null reply, a reply with no "userid", or any exception.
		return null;  
	}
	
	/**
	 * 
	 * @方法名：getAlbums
	 * @方法描述：获取下载专辑信息列表
	 * @param url
	 * @param mParams
	 * @param book
	 * @return
	 */
	public static ArrayList<Album> getAlbums(String url, List<NameValuePair> mParams,Book book) {
		// The Book passed in is attached to every album, so all albums in the result share that
		// same Book object.
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);
		
		if (result != null) {
			ArrayList<Album> list = new ArrayList<Album>();
			try
			{
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				int len;
				if ((len = array.length()) > 0){
		
					VelrelorApplication.getUriUtil();
					VelrelorApplication.getCDNHeader();
					for (int i = 0; i < len; i++) {

						JSONObject item = array.getJSONObject(i);
						Album album = new Album();
						album.setId(item.getInt("id"));
						album.setName(item.getString("name"));
						album.setPeriod(item.getInt("period"));
						album.setSort(item.getInt("sort"));
						album.setVolume(item.getString("volume"));
						album.setBook(book);
						// Each album starts with zero file and read sizes and status
						// DownMode.WAIT. The download code then updates these as it works.
						album.setFileSize(0);
						album.setReadSize(0);
						album.setStatus(DownMode.WAIT);
						list.add(album);
					}
					return list;
				}
				return list;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}  
		}
		// Only JSONException is caught. On that exception, or on a null reply, the method returns
		// null.
		return null;  
	}

	/**
	 * 
	 * @方法名：getRegisters
	 * @方法描述：获取注册接口返回参数
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static User getRegisters(String url, List<NameValuePair> mParams) {
		
		String result = new HttpManager().getParseResult(HttpMode.POST, API.URL_REGISTER, mParams);
		
		try
		{
			if (result != null) {
				JSONObject object = new JSONObject(result);
				if (object != null){

					User user = new User();
					UrlUtil urlUtil = VelrelorApplication.getUriUtil();
					// When the reply has "result", the return code is first taken from it and
					// later replaced by 1 once every field parses. Without "result", the code
					// stays -1 through the else branch.
					if(object.has("result")){
						int code = object.getInt("result");
						user.setReturnCode(code);
						// With no "userid", the user returns at once with id -1. Its return code
						// is the server's code in this branch and -1 in the other.
						if(object.has("userid")){
							user.setId(object.getInt("userid"));
						}else{
							user.setId(-1);
							return user;
						}
						if (object.has("username")) {
							user.setName(object.getString("username"));
						} else {
							user.setName("");
						}
						user.setEmail(object.getString("email"));
						user.setBalance(object.getInt("balance"));
						user.setHead(urlUtil.getImgPath(object.getString("img")));
						user.setNickname(object.getString("nickname"));
						user.setMid(object.getString("mid"));
						// The VIP flag is true only when "status" equals 1. Any other number gives
						// false.
						user.setVip(object.getInt("status") == 1);
						user.setReturnCode(1);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("uid",""+object.getInt("userid")));
						params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
						// The same end-time lookup as in getUsers. A second reply without "uid"
						// leaves the end time as "x".
						String result_end = new HttpManager().getParseResult(HttpMode.POST, API.VERSION_PAY_POST, params);
						JSONObject object_end = new JSONObject(result_end);
						if(object_end != null && object_end.has("uid")){
							user.setEndTime(object_end.getString("end_time"));
						}else{
							user.setEndTime("x");
						}
					}else{
						user.setReturnCode(-1);
						if(object.has("userid")){
							user.setId(object.getInt("userid"));
						}else{
							user.setId(-1);
							return user;
						}
						if (object.has("username")) {
							user.setName(object.getString("username"));
						} else {
							user.setName("");
						}
						user.setEmail(object.getString("email"));
						user.setBalance(object.getInt("balance"));
						user.setHead(urlUtil.getImgPath(object.getString("img")));
						user.setNickname(object.getString("nickname"));
						user.setMid(object.getString("mid"));
						user.setNickname(object.getString("nickname"));
						user.setVip(object.getInt("status") == 1);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("uid",""+object.getInt("userid")));
						params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
						String result_end = new HttpManager().getParseResult(HttpMode.POST, API.VERSION_PAY_POST, params);
						JSONObject object_end = new JSONObject(result_end);
						if(object_end != null && object_end.has("uid")){
							user.setEndTime(object_end.getString("end_time"));
						}else{
							user.setEndTime("x");
						}
					}
					// Both branches end here with a filled user. An exception thrown anywhere
					// above instead returns null.
					return user;
				}  
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * @方法名：getCollects
	 * @方法描述：获取收藏夹列表
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static ArrayList<Book> getCollects(String url, List<NameValuePair> mParams) {
		// The collection is fetched with a GET through LoadResultFromHttp, not with HttpManager's
		// POST.
		String result = LoadResultFromHttp.getResultFromNetWork(HttpMode.GET, url, null);

		if (result != null) {
			ArrayList<Book> list = new ArrayList<Book>();
			try
			{
				JSONObject object = new JSONObject(result);	
				JSONArray array = object.getJSONArray("list");
				int len;
				if ((len = array.length()) > 0){
					UrlUtil urlUtil = VelrelorApplication.getUriUtil();
					
					for (int i = 0; i < len; i++) {
						JSONObject item = array.getJSONObject(i);
						Book book = new Book();
						book.setId(item.getInt("id"));
						book.setName(item.getString("name"));
						book.setCover(urlUtil.getImgPath(item.getString("thumb_img")));
						book.setAuther(item.getString("producer"));
						book.setReader(item.getString("spetcher"));
						// The price comes from the "cash" key, not from the month/season/year
						// fields used elsewhere.
						book.setPrice(item.getInt("cash"));
						// Every collected book gets the same fixed score string. No score is read
						// from the reply.
						book.setScore("9.8");
						book.setDescribe(item.getString("description"));
						list.add(book);
					}
					return list;
				}
				return list;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}  
		}
		return null;  
	}
	
	/**
	 * 
	 * @方法名：getSearchTitle
	 * @方法描述：获取搜索关键字提示框关键字
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static String[] getSearchTitle(String url, List<NameValuePair> mParams) {
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);
		
		try
		{
			if (result != null) {
				// This reply is a bare top-level JSON array, not an object with "list". Each
				// element is turned into text with toString, so numbers and nested values appear
				// in their string form.
				JSONArray arr = new JSONArray(result);
				// An empty array gives a zero-length array, not null. Only a null reply or a parse
				// error returns null.
				String[] Keyword = new String[arr.length()];
				for(int i = 0; i < arr.length(); i++){
					Keyword[i] = arr.get(i).toString();
				}
				return Keyword;
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * @方法名：getPaidList
	 * @方法描述：获取充值记录
	 * @param url
	 * @param mParams
	 * @param mActivity
	 * @return
	 */
	
	public static ArrayList<BuyRecordInfo> getPaidList(String url, List<NameValuePair> mParams,Activity mActivity) {
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);
		// The list exists before the try, but a null reply or an exception still returns null, not
		// this empty list.
		ArrayList<BuyRecordInfo> BuyRecordInfos = new ArrayList<BuyRecordInfo>();
		try
		{	
			if(result != null){
			    	JSONObject jsonObject = new JSONObject(result);
		         	JSONArray array = jsonObject.getJSONArray("list");
		            int len;
		            if ((len = array.length()) > 0){
		            	VelrelorApplication.getUriUtil();
		                for (int i = 0; i< len; i++) {
		                	JSONObject item = array.getJSONObject(i);
		                	BuyRecordInfo buyRecordInfo = new BuyRecordInfo();
		                	buyRecordInfo.setId(item.getInt("id"));
		                	// The record name is read from "name_cht", and the aid field from the
		                	// "mid" key.
		                	buyRecordInfo.setName(item.getString("name_cht"));
		                	buyRecordInfo.setOrder(item.getString("order"));
		                	buyRecordInfo.setAid(item.getInt("mid"));
		                	buyRecordInfo.setCid(item.getInt("cid"));
		                	buyRecordInfo.setGid(item.getInt("gid"));
		                	buyRecordInfo.setType(item.getInt("type"));
		                	buyRecordInfo.setCash(item.getInt("cash"));
		                	buyRecordInfo.setCurrency(item.getString("currency"));
		                	buyRecordInfo.setCreatetime(item.getString("create_time"));
		                	buyRecordInfo.setProductid(item.getString("productid"));
		                	BuyRecordInfos.add(buyRecordInfo);
		                }
		                // An empty array returns the empty list, which separates "no records" from
		                // the null failure result.
		                return BuyRecordInfos;
		            }
		            return BuyRecordInfos;
			    }
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }  
	    return null;
	}
	
	/**
	 * 
	 * @方法名：getVersion
	 * @方法描述：获取客户端版本及更新下载信息
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static Client getVersion(String url, List<NameValuePair> mParams) {
		// This reply is one flat object rather than a "list" array, so all five keys are read
		// straight from it.
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);

		if (result != null) {
			Client client = null;
			try
			{
				client = new Client();
				JSONObject json=new JSONObject(result);
				client.setId(json.getInt("id"));
				client.setContent(json.getString("content"));
				// The download address is API.UPDATEFILE_URL joined directly to the relative "url"
				// value.
				client.setUrl(API.UPDATEFILE_URL+json.getString("url"));
				client.setVersion(json.getString("version"));
				// "create_time" must be a JSON number that fits an int, or the whole call returns
				// null.
				client.setCreate_time(json.getInt("create_time"));
				    
	            return client;
	             
			}  
			catch (Exception e)
			{
				e.printStackTrace();
			} 
		}
		return null;  
	}
	
	/**
	 * 
	 * @方法名：getNotice
	 * @方法描述：获取客户端系统升级相关公告
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static Notice getNotice(String url, List<NameValuePair> mParams) {
		// Like getVersion, this reads a single flat object. Only "content" and "create_time" are
		// used, and both are required.
		String result = new HttpManager().getParseResult(HttpMode.POST, url, mParams);

		if (result != null) {
			Notice notice = null;
			try
			{
				notice = new Notice();
				JSONObject json=new JSONObject(result);
				notice.setContent(json.getString("content"));
				notice.setCreate_time(json.getInt("create_time"));
				    
	            return notice;
	             
			}  
			catch (Exception e)
			{
				e.printStackTrace();
			} 
		}
		return null;  
	}
	
	//获取私享酒吧列表
	private static ArrayList<Book> getExclusiveBarList(){
		
		// The parameters are fixed rather than supplied by a caller, so this method always asks
		// for the same list.
		String url = VelrelorApplication.getUriUtil().getExclusiveBarUrl();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("language","cht"));
		params.add(new BasicNameValuePair("type","2"));
		String result = new HttpManager().getParseResult(HttpMode.POST, url, params);
		if (result != null) {
			ArrayList<Book> list = new ArrayList<Book>();
			try
			{
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				int len;
				if ((len = array.length()) > 0){
					UrlUtil urlUtil = VelrelorApplication.getUriUtil();
					for (int i = 0; i < len; i++) {
						JSONObject item = array.getJSONObject(i);
						Book book = new Book();
						// As in getBooks, the optional category keys are detected from the whole
						// reply text, so every item must carry a key that appears anywhere in it.
						if(result.contains("categoryid")){
							book.setCategoryId(item.getInt("categoryid"));
						}
						if(result.contains("ccash")){
							book.setCategoryCash(item.getInt("ccash"));
						}
						book.setId(item.getInt("goodsid"));
						book.setName(item.getString("name"));
						book.setReader(item.getString("spetcher"));
						book.setAuther(item.getString("producer"));
						// The cover here comes from "img" rather than "thumb_img". The large image
						// field is never set.
						book.setCover(urlUtil.getImgPath(item.getString("img")));
						book.setState(item.getInt("isfinish"));
						book.setDescribe(item.getString("description"));
						book.setTotalClick(item.getInt("total_click"));
						book.setTotalGrade(item.getInt("total_grade"));
						book.setGradeAdd(item.getInt("grade_add"));
						list.add(book);
					}
					return list;
				}
				return list;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			} 
		}
		return null;
	}
	
	//私享专区
	private static ArrayList<Category> getExclusiveList(){
		// The request uses fixed parameters only, with no type value, unlike the bar list above.
		String url = VelrelorApplication.getUriUtil().getExclusiveListUrl();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("language","cht"));
		String result = new HttpManager().getParseResult(HttpMode.POST, url, params);
		VelrelorApplication.getUriUtil();
		if (result != null) {
			ArrayList<Category> list = new ArrayList<Category>();
			try
			{
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				int len;
				if ((len = array.length()) > 0){
					for (int i = 0; i < len; i++) {
						JSONObject item = array.getJSONObject(i);
						Category category = new Category();
						category.setId(item.getInt("id"));
						category.setName(item.getString("name"));
						// The cover is API.IMG_EXCLUSIVE_DIR joined directly to "img", without
						// UrlUtil.getImgPath.
						category.setCover(API.IMG_EXCLUSIVE_DIR+item.getString("img"));
						category.setPrice_month(item.getInt("month_price"));
						category.setPrice_season(item.getInt("quarter_price"));
						category.setPrice_year(item.getInt("year_price"));
						category.setPrice_lifetime(item.getInt("buyout_price"));
						category.setCash_month(item.getInt("month_cash"));
						category.setCash_season(item.getInt("quarter_cash"));
						category.setCash_year(item.getInt("year_cash"));
						category.setCash_lifetime(item.getInt("buyout_cash"));
						list.add(category);
					}
					return list;
				}
				return list;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			} 
		}
		return null;
	}
	
	//私享专区
	public static Contains getExclusiveContains(){
		// Two requests run one after the other. Either list may be null on its own, but the
		// returned Contains object itself is never null.
		Contains contains = new Contains();
		contains.setBooks(getExclusiveBarList());
		contains.setCategorys(getExclusiveList());
		
		return contains;
		
		
	}
	
	
	/**
	 * 
	 * @Function:com.velrelor.http.ParseResultFromHttp.getListFromHtml()
	 * @Description:获取tudou.com新闻+图片链接
	 *
	 * @param url
	 * @return
	 */
	public static ArrayList<News> getListFromHtml(String url,NewsFragment.NewsType newsType) {
		// The page is fetched and parsed with Jsoup. The list starts empty and is returned even
		// when the fetch fails, so this method never returns null.
		ArrayList<News> list = new ArrayList<News>();
		News info = null;
		String s_url="";
		String v_url="";
		int i=0,s=0;
		HashMap<String, String> imgMap = new HashMap<String, String>();
		ArrayList<String> urls = new ArrayList<String>();
		Document doc;
		try {
			doc = Jsoup.connect(url).get();
		    Elements Textlinks = doc.select("a[href]");
		    Elements Imglinks = doc.getElementsByTag("img");
			    //获取视频链接地址和文字
						    for (Element link : Textlinks) {
						    	info = new News();
						    	v_url = link.attr("abs:href");
						    	// Links with no text of their own are skipped, as are any whose
						    	// absolute href was already seen. A link's address is recorded
						    	// even if it later fails the prefix tests below.
						    	if(link.ownText().length() == 0 || urls.contains(v_url)) {
						    		continue;
						    	} 
						    	urls.add(v_url);
						    	// For NewsType.TuDou, links whose address starts with either of
						    	// two fixed prefixes are kept. Any other link is dropped, leaving
						    	// its unused News object behind.
						    	if(newsType == NewsFragment.NewsType.TuDou){
								    if(v_url.startsWith("http://www.tudou.com/programs/view/")) {	
								    	s_url = link.attr("abs:href");
								    	System.out.println(s_url+"-"+link.ownText());				    
								    	info.setName(link.ownText());
								    	info.setUrl(v_url);
				
								    	list.add(info);
						            	s++;
								    }	
								    if(v_url.startsWith("http://www.tudou.com/listplay/")) {	
								    	s_url = link.attr("abs:href");
								    	System.out.println(s_url+"-"+link.ownText());				    
								    	info.setName(link.ownText());
								    	info.setUrl(v_url);
			
								    	list.add(info);
					            		s++;
								    }
						    	}else if(newsType == NewsFragment.NewsType.YouKu) {

						    		// For NewsType.YouKu only one prefix is kept. A link is also
						    		// skipped when it matches the last address already added.
						    		if(v_url.startsWith("http://v.youku.com/v_show/"))   {
						    			try {
						    				if (list.size()>0) {
						    					String last = list.get(list.size()-1).getUrl();
												if(last.equals(v_url)) {
													continue;
												}
											}
						    				info.setName(link.ownText());
						    		    	info.setUrl(v_url);
						         		
						    		    	list.add(info);
						    		} catch (Exception e) {
						    			e.printStackTrace();
						    		}  	
						    }			
						    	} 
						}			    	//获取视频图片链接地址
						    // Image sources are numbered "img0", "img1" and so on in page order.
						    // Sources containing either filter word are skipped and do not use up
						    // a number.
						    for (Element _link : Imglinks){
						    	v_url = _link.attr("src");
						    	if(!v_url.contains("youkulogo")) {
						    	System.out.println("no!"+v_url);
						    	if(!v_url.contains("audio")) {
						    	imgMap.put("img" + i, v_url);
						    	
						    	i++;
						    	}
				    
						    	} 	
						    }
						    try {	
							    int len = list.size();
								if(len > 0) {
									// Covers are paired by position: the news item at index j
									// takes "img"+j. For example, the third item (j = 2) gets the
									// third kept image, "img2".
									for(int j = 0; j < len; j++) {
										info = list.get(j);
										if(info != null) {
											// If there are fewer kept images than news items, the
											// lookup yields null and toString throws. The catch
											// then ends the pairing, and later items keep no
											// cover.
											info.setCover((imgMap.get("img" + j)).toString());
											}	
									}
						        	 return list;
						        	} 
						    }
							catch (Exception e)
				            {
				            	e.printStackTrace();
				            }  
			} catch (IOException e) {
				e.printStackTrace();
			} 	
		// Reached after an IOException or a pairing failure. Items added before the error are
		// still returned.
		return list;
	}
	
	//获取历史阅读记录列表
	public static Object getHistoryBooks(Context mContext){
		// Reads from local storage through SaveJsonManager, with no network request. The result is
		// typed as Object, so callers must cast it.
		return new SaveJsonManager(mContext).getBooksByJson();
	}
	
	/**
	 * 
	 * @方法名：getLogin
	 * @方法描述：获取登录
	 * @param url
	 * @param mParams
	 * @return
	 */
	public static User getLogin(String url, List<NameValuePair> mParams) {
		// Posts to API.URL_LOGIN and follows the same flow as getUsers: an early return code 0 on
		// the failure marker, a full user with code 1, and an end time from a second request.
		String result = new HttpManager().getParseResult(HttpMode.POST, API.URL_LOGIN, mParams);
		if (result != null) {
			if(result.contains("\"result\":0"))
			{
				User user = new User();
				user.setReturnCode(0);
				return user; 
			}	
			else
			{
				UrlUtil urlUtil = VelrelorApplication.getUriUtil();
				try {
					JSONObject object = new JSONObject(result);
					if (object != null && object.has("userid")) {
						User user = new User();
						user.setId(object.getInt("userid"));
						if (object.has("username")) {
							user.setName(object.getString("username"));
						} else {
							user.setName("");
						}
						user.setEmail(object.getString("email"));
						user.setBalance(object.getInt("balance"));
						user.setMid(object.getString("mid"));
						user.setHead(urlUtil.getImgPath(object.getString("img")));
						user.setNickname(object.getString("nickname"));
						// The return code is set before the end-time request. If that request
						// throws, the catch still discards the user and null is returned.
						user.setReturnCode(1);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("uid",""+object.getInt("userid")));
						params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
						String result_end = new HttpManager().getParseResult(HttpMode.POST, API.VERSION_PAY_POST, params);
						JSONObject object_end = new JSONObject(result_end);
						if(object_end != null && object_end.has("uid")){
							user.setEndTime(object_end.getString("end_time"));
						}else{
							user.setEndTime("x");
						}
						return user;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}  
			}
		}
		return null;  
	}
	
	/*
	 * @方法名：getShareUrl
	 * @方法描述：获取用户分享赠送金额金额参数
	 * @param url
	 * @param mParams
	 * @param mActivity
	 * @return
	 */
	public static User getShareUrl(String url, List<NameValuePair> mParams,Activity mActivity) {
		// Posts to API.URL_SHARE and reads the same user shape as getLogin. The returned balance
		// reflects the server's reply to the share request.
		String result = new HttpManager().getParseResult(HttpMode.POST, API.URL_SHARE, mParams);
		if (result != null) {
			if(result.contains("\"result\":0"))
			{
				User user = new User();
				user.setReturnCode(0);
				return user; 
			}	
			else
			{
				UrlUtil urlUtil = VelrelorApplication.getUriUtil();
				try {
					JSONObject object = new JSONObject(result);
					if (object != null && object.has("userid")) {
						User user = new User();
						user.setId(object.getInt("userid"));
						if (object.has("username")) {
							user.setName(object.getString("username"));
						} else {
							user.setName("");
						}
						user.setEmail(object.getString("email"));
						user.setBalance(object.getInt("balance"));
						user.setHead(urlUtil.getImgPath(object.getString("img")));
						user.setMid(object.getString("mid"));
						user.setNickname(object.getString("nickname"));
						user.setReturnCode(1);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("uid",""+object.getInt("userid")));
						params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
						String result_end = new HttpManager().getParseResult(HttpMode.POST, API.VERSION_PAY_POST, params);
						JSONObject object_end = new JSONObject(result_end);
						if(object_end != null && object_end.has("uid")){
							user.setEndTime(object_end.getString("end_time"));
						}else{
							user.setEndTime("x");
						}

						return user;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}  
			}
		}
		return null;
	}

	/**
	 * 
	 * @方法名：getCDNHeader
	 * @方法描述：以GET方式获取分平接口
	 * @param url
	 * @return
	 */
	public static CDNEntity getCDNHeader(String url){

		// This is the application's shared CDNEntity, not a new one. The setters below therefore
		// change what the rest of the app reads from it.
		CDNEntity mCDN = VelrelorApplication.getCDNHeader();

		// Fetched with a GET through LoadResultFromHttp, without form parameters.
		String result = LoadResultFromHttp.getResultFromNetWork(HttpMode.GET, url, null);
		
		if(result != null){
			try {
				JSONObject object = new JSONObject(result);
				// These setters write into the object from VelrelorApplication.getCDNHeader() before
				// any check. If a later step fails, that object keeps whatever was already set,
				// even though null is returned.
				mCDN.setImageHeader(object.getString("imges_url"));
				mCDN.setMp3Header(object.getString("content_url"));
				// On success the shared instance itself is returned, so the caller and
				// VelrelorApplication hold the same object.
				if(mCDN.getImageHeader() != null && mCDN.getMp3Header() != null){
					return mCDN;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
		return null;
	}
	
	/**
	 * 
	 * @方法名：getOrder
	 * @方法描述：获取下订单
	 * @param url
	 * @param mParams
	 * @param mActivity
	 * @return
	 */
	public static User getOrder(String url, List<NameValuePair> mParams,Activity mActivity) {
		// Posts the order to API.URL_ORDER and reads the user fields the other user methods read,
		// except "mid", which is not set here.
		String result = new HttpManager().getParseResult(HttpMode.POST, API.URL_ORDER, mParams);
		if (result != null) {
			if(result.contains("\"result\":0"))
			{
				User user = new User();
				user.setReturnCode(0);
				return user; 
			}	
			else
			{
				UrlUtil urlUtil = VelrelorApplication.getUriUtil();
				try {
					JSONObject object = new JSONObject(result);
					if (object != null && object.has("userid")) {
						User user = new User();
						user.setId(object.getInt("userid"));
						if (object.has("username")) {
							user.setName(object.getString("username"));
						} else {
							user.setName("");
						}
						user.setEmail(object.getString("email"));
						user.setBalance(object.getInt("balance"));
						user.setHead(urlUtil.getImgPath(object.getString("img")));
						user.setNickname(object.getString("nickname"));
						user.setReturnCode(1);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("uid",""+object.getInt("userid")));
						params.add(new BasicNameValuePair("mainkey","YOUR_MAIN_KEY"));
						String result_end = new HttpManager().getParseResult(HttpMode.POST, API.VERSION_PAY_POST, params);
						JSONObject object_end = new JSONObject(result_end);
						if(object_end != null && object_end.has("uid")){
							user.setEndTime(object_end.getString("end_time"));
						}else{
							user.setEndTime("x");
						}
						return user;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}  
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @方法名：getKeycodeVerifyResult
	 * @方法描述：获取兑换礼品码-结果参数
	 * @param url
	 * @param mParams
	 * @param mActivity
	 * @return
	 */
	public static int getKeycodeVerifyResult(String url, List<NameValuePair> mParams,Activity mActivity) {
		// The result is a single code read from the raw reply. A null reply, or one matching no
		// pattern, gives 0, the same as an explicit "result":0.
		String result = new HttpManager().getParseResult(HttpMode.POST, API.URL_KEYCODE, mParams);
		int returncode = 0;
		if (result != null) {
			// The codes are tested in order from 0 to 9 as substrings, and the first match wins.
			// For example, a reply containing "result":3 returns 3, while a two-digit "result":10
			// already matches "result":1 and returns 1.
			if(result.contains("\"result\":0"))
			{
				returncode = 0;
			}	
			else if(result.contains("\"result\":1"))
			{
				returncode = 1;
			}
			else if(result.contains("\"result\":2"))
			{
				returncode = 2;
			}	
			else if(result.contains("\"result\":3"))
			{
				returncode = 3;
			}
			else if(result.contains("\"result\":4"))
			{
				returncode = 4;
			}	
			else if(result.contains("\"result\":5"))
			{
				returncode = 5;
			}
			else if(result.contains("\"result\":6"))
			{
				returncode = 6;
			}	
			else if(result.contains("\"result\":7"))
			{
				returncode = 7;
			}
			else if(result.contains("\"result\":8"))
			{
				returncode = 8;
			}
			else if(result.contains("\"result\":9"))
			{
				returncode = 9;
			}
		}
		return returncode;
	}

}
