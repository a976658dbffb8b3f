/*
 * Builds the server endpoint URLs the app calls. Most methods either append a fixed path segment
 * to API.SOURCE_DIR (through getBaseUrl) or API.SOURCE_DIR_COLLECT, or return a complete API
 * constant, and a few append id, username or hashed-password path parameters. Each method creates
 * its own StringBuffer and the class holds no fields, so any instance gives the same results.
 * getImgPath alone does network I/O: when the app-wide CDNEntity has no image header, it requests
 * getCDNAddress, lets setHeader store the parsed image and mp3 prefixes into that shared entity,
 * then prefixes the given path.
 */
package com.velrelor.util;

import com.velrelor.VelrelorApplication;
import com.velrelor.entity.CDNEntity;
import com.velrelor.http.API;
import com.velrelor.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtil{
	
	/**
	 * Segments are appended to this with no separator inserted, so how they join depends only on
	 * the text of API.SOURCE_DIR.
	 */
	private String getBaseUrl(){
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(API.SOURCE_DIR);
		return sBuffer.toString();
	}
	
	public String getRegisterUrl(){
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(API.URL_REGISTER);
		return sBuffer.toString();
	}

	/**
	 * 获取分类url
	 */
	public String getCategoryUrl(){
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(getBaseUrl());
		sBuffer.append(API.DIR_CATEGORY);
		return sBuffer.toString();
	}
	
	
	/**
	 * Resolves src against the CDN image prefix held in the shared CDNEntity; the prefix is
	 * requested only while it is still null, after which the cached value is reused.
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	public String getImgPath(String src) {
		StringBuffer sb= new StringBuffer();
		String path=VelrelorApplication.getCDNHeader().getImageHeader();
		// If the fetch returns null or the JSON lacks imges_url, path stays null and
		// StringBuffer.append writes the text "null", so src "a.jpg" yields "nulla.jpg", and the
		// next call requests again.
		if (path==null) {
			setHeader(new HttpManager().getParseResult(HttpMode.GET, getCDNAddress(),null));
			path=VelrelorApplication.getCDNHeader().getImageHeader();
		}
		sb.append(path).append(src);
		
		return sb.toString();
	}

		
		/**
		 * 设置头地址逻辑
		 * @param result
		 */
		private void setHeader(String result){
			// A null response leaves the shared entity untouched.
			if(result!=null){
				CDNEntity entity=VelrelorApplication.getCDNHeader();
				try {
					// getString throws JSONException for a missing key, caught below: without
					// imges_url neither prefix changes, while with only content_url missing the
					// image prefix is still set.
					JSONObject jsonObject=new JSONObject(result);
					entity.setImageHeader(jsonObject.getString("imges_url"));
					entity.setMp3Header(jsonObject.getString("content_url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	public String getBooksUrl() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(getBaseUrl());
		sBuffer.append(API.DIR_BOOKS);
		return sBuffer.toString();
	}
	
	public String getBookUrl(){
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(getBaseUrl());
		
		sBuffer.append("Index/Categorygoods");
		return sBuffer.toString();
	}
	
	/*
	 * 获取新品推荐-URL
	 */
	public String getRotationBarUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("Index/viewrotation");
		return sb.toString();
	}
	
	/**
	 * Produces the same URL as getExclusiveBarUrl.
	 */
	public String getRotationListUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("Index/recommend");
		return sb.toString();
	}
	
	/**
	 * 独家专属
	 * @return
	 */
	public String getExclusiveBarUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("Index/recommend");
		return sb.toString();
	}
	
	public String getExclusiveListUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("Index/exclusive");
		return sb.toString();
	}
	
	/**
	 * 新品推荐/独家专属列表书籍
	 * @return
	 */
	public String getExclusiveBooksUrl(){
		StringBuffer sb= new StringBuffer();
		sb.append(getBaseUrl());
		sb.append("Index/categorygoods");
		return sb.toString();
	}
	
	/**
	 * 
	 * 获取专辑的书籍详情
	 */
	public String getBookAlbumInfo(){
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(getBaseUrl());
		sBuffer.append("Index/goodsdetail");
		return sBuffer.toString();
	}
	
	public String getChartsListUrl(int chartIndex){
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(getBaseUrl());
		// Indices 0, 1 and 2 all append Index/rank; any other value, such as 3 or -1, returns just
		// the base directory.
		switch(chartIndex){
		case 0://刚上新
			sBuffer.append("Index/rank");
			break;
		case 1://热度榜
			sBuffer.append("Index/rank");
			break;
		case 2://试听喜爱
			sBuffer.append("Index/rank");
			break;
		}
		return sBuffer.toString();
	}

	
	public String getCollectsUrl() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(getBaseUrl());
		sBuffer.append(API.DIR_USER_COLLECT);
		return sBuffer.toString();
	}

	/*
	 * 添加收藏
	 */
	public String getaddCollectUrl(){
		StringBuffer sb = new StringBuffer();
		// The collect endpoints start from API.SOURCE_DIR_COLLECT rather than getBaseUrl.
		sb.append(API.SOURCE_DIR_COLLECT);
		sb.append("User/addcollect");
		return sb.toString();
	}
	
	/*
	 * 删除收藏
	 */
	public String getRemoveCollectUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append(API.SOURCE_DIR_COLLECT);
		sb.append("User/delcollect");
		return sb.toString();
	}
	
	/**
	 * 上传设备
	 * @return
	 */
	public String getPostDeviceConfigUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append(API.URL_DEVICEINFO_POST);
		return sb.toString();
	}
	
	public String getUserInfoUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append(API.URL_USERINFO);  
		return sb.toString();
	}
	
	/**
	 * 获取找回密码的url
	 * @param username
	 * @param psw
	 * @return
	 */
	public String getFindPswUrl(String username,String psw){
		StringBuffer sb = new StringBuffer();
		sb.append(API.URL_FIND_PSW);
		// The username is appended without URL encoding, so a slash in it would add path segments.
		sb.append("/username/").append(username);
		//对psw进行md5加密
		String pwd=MD5.md5(psw);
		sb.append("/password/").append(pwd);
		return sb.toString();
	}
	
	/**
	 * psw支付
	 * @return
	 */
	public String getPayForBookUrl(){
		StringBuffer url = new StringBuffer();
		url.append(API.BOOK_PAY);
		return url.toString();	
	}
	
	/**
	 * 查询该书是否被购买
	 * @return
	 */
	public String getBookIsPaidUrl(int mUser,int mBook){
		StringBuffer url = new StringBuffer();
		url.append(API.CHECK_ISPAID);
		// Ids are appended as decimal text: user 7 and book 42 give CHECK_ISPAID followed by
		// /userid/7/goodsid/42.
		url.append("/userid/"+mUser);
		url.append("/goodsid/"+mBook);
		return url.toString();
	}
	
	/**
	 * 搜索
	 * @return
	 */
	public String getSearchUrl(){
		StringBuffer url = new StringBuffer();
		url.append(API.SEARCH_URL);
		return url.toString();
	}
	
	/**
	 * 搜索图书列表url
	 * @return
	 */
	public String getSearchBookUrl(){
		StringBuffer url = new StringBuffer();
		url.append(API.SEARCHBOOK_URL);
		return url.toString();
	}
	
	/**
	 * 反馈Url
	 * @return
	 */
	public String getFeedBackUrl(){
		StringBuffer url = new StringBuffer();
		url.append(API.FEEDBACK_URL);
		return url.toString();
	}
		
	/**
	 * 版本更新Url
	 * @return
	 */
	public String getUpdateUrl(){
		StringBuffer url = new StringBuffer();
		url.append(API.UPDATE_URL);
		return url.toString();
	}

	/**
	 * 闹铃提醒Url
	 * @return
	 */
	public String getNoticeUrl(){
		StringBuffer url = new StringBuffer();
		url.append(API.NOTICE_URL);
		return url.toString();
	}
	
	/**
	 * 书籍列表更新
	 * @param categoryid
	 * @return
	 */
	public String getCategoryIsUpdateUrl(int categoryid){
		StringBuffer url= new StringBuffer();
		// The id is concatenated with no separator: id 12 gives CATEGORYUPDATE_URL followed
		// directly by 12.
		url.append(API.CATEGORYUPDATE_URL+categoryid);
		return url.toString();
	}
	
	/**
	 * 提交总积分
	 * @return
	 */
	public String getTotalCountSign(){
		StringBuffer sb = new StringBuffer();
		sb.append(API.SOURCE_DIR_COLLECT);
		sb.append("User/usercount_post");
		return sb.toString();
	}
	
	/**
	 * 消费记录
	 * @return
	 */
	public String getBuyRecord(){
		StringBuffer sb = new StringBuffer();
		sb.append(API.SOURCE_DIR);
		sb.append("Bank/showbuyrecord");
		return sb.toString();
	}
	
	/**
	 * 返回cdn的头地址
	 * @return
	 */
	public String getCDNAddress(){
		StringBuffer sb =new StringBuffer();
		sb.append(API.SOURCE_DIR);
		// getImgPath requests this address, and setHeader reads imges_url and content_url from its
		// JSON reply.
		sb.append("Index/content_url");
		return sb.toString();
	}
	
	public String getPlaypageUrl(int cid,int gid){
		StringBuffer sb =new StringBuffer();
		// Starts from a literal host prefix instead of an API constant; cid 3 and gid 9 give that
		// prefix plus cid/3/i/5/l/cht/gid/9.
		sb.append("http://wei.app.example/wei.php/Goods/index/");
		sb.append("cid/").append(cid);
		sb.append("/i/").append("5");
		sb.append("/l/").append("cht");
		sb.append("/gid/").append(gid);
		return sb.toString();
	}
	
}
