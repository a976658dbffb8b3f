/*
 * Builds every server address once, by string concatenation, when the class is loaded, so changing
 * the velrelor.server property afterwards changes nothing. Most addresses join SOURCE_DIR with a
 * controller and action path. The DIR_ constants other than DIR_SAVEFILE are relative paths that
 * callers combine themselves, and ROOT_IMG, DOWN_FILEDIR and DIR_SAVEFILE are local folder names.
 */
package com.velrelor.http;

/**
 * Addresses of the content server and names of the local folders. Every address starts with
 * SERVER, the one setting: the system property "velrelor.server", by default this machine.
 */
public class API {
	/**
	 * No separator is added when the parts are joined, so a value given for the property must end
	 * with a slash. URL_LOGIN, for example, is SERVER followed by "index.php/User/login".
	 */
	public static final String SERVER = System.getProperty("velrelor.server", "http://127.0.0.1:8765/");

	public static final String SOURCE_DIR = SERVER + "index.php/";
	public static final String SOURCE_DIR_COLLECT = SERVER + "index.php/";
	public static final String DIR_CATEGORY = "Index/category";
	public static final String DIR_BOOKS = "Index/goodsvolume";
	public static final String DIR_USER_COLLECT = "User/collect";

	public static final String URL_REGISTER = SOURCE_DIR + "User/register";
	public static final String URL_LOGIN = SOURCE_DIR + "User/login";
	public static final String URL_LOGIN_THIRD = SOURCE_DIR + "User/otherlogin";
	public static final String URL_USERINFO = SOURCE_DIR + "User/userinfo";
	public static final String URL_CHANGEUSER = SOURCE_DIR + "User/changeuser";
	public static final String URL_FIND_PSW = SOURCE_DIR + "User/findpsw";
	public static final String URL_KEYCODE = SOURCE_DIR + "User/keycode";
	public static final String URL_SHARE = SOURCE_DIR + "User/share";
	public static final String URL_DEVICEINFO_POST = SOURCE_DIR + "User/deviceinfo";
	public static final String URL_HEAD_POST = SOURCE_DIR + "User/uploadhead";
	public static final String FEEDBACK_URL = SOURCE_DIR + "User/feedback";

	/**
	 * Payment actions under the Bank controller.
	 */
	public static final String URL_ORDER = SOURCE_DIR + "Bank/order";
	public static final String VERSION_PAY_POST = SOURCE_DIR + "Bank/versionpay";
	public static final String BOOK_PAY_POST = SOURCE_DIR + "Bank/bookpay";
	public static final String BOOK_PAY = SOURCE_DIR + "Bank/paybook";
	public static final String CHECK_ISPAID = SOURCE_DIR + "Bank/ispaid";

	public static final String URL_CATE_INFO = SOURCE_DIR + "Index/categoryinfo";
	public static final String SEARCH_URL = SOURCE_DIR + "Index/hotwords";
	public static final String SEARCHBOOK_URL = SOURCE_DIR + "Index/search";
	public static final String UPDATE_URL = SOURCE_DIR + "Index/update";
	public static final String NOTICE_URL = SOURCE_DIR + "Index/notice";
	/**
	 * Ends with the parameter name and a slash, so callers append the category id to make a
	 * path-style request.
	 */
	public static final String CATEGORYUPDATE_URL = SOURCE_DIR + "Index/categoryupdate/cid/";
	public static final String STAR_URL = SOURCE_DIR + "Index/star";

	/**
	 * These folders sit directly under SERVER rather than index.php; they hold files, images and
	 * the news pages that NewsFragment loads.
	 */
	public static final String UPDATEFILE_URL = SERVER + "files/";
	public static final String IMG_ROTATION_DIR = SERVER + "img/rotation/";
	public static final String IMG_EXCLUSIVE_DIR = SERVER + "img/exclusive/";
	public static final String NEWS_TUDOU_URL = SERVER + "news/tudou.html";
	public static final String NEWS_YOUKU_URL = SERVER + "news/youku.html";

	// local folders under FileManager.getRootFilePath()
	public static final String ROOT_IMG = "faguhw/images";
	public static final String DOWN_FILEDIR = "faguhw/down";
	public static final String DIR_SAVEFILE = "faguhw/save";
}
