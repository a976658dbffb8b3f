/*
 * Holds process-wide constants: build switches, integer codes that travel as Handler message what
 * values, request parameters and fixed strings. Callers compare incoming message codes against
 * these fields, so each value has to stay distinct from any other code the same handler reads.
 * MenuDialog sends COLLECT_LOCAL or COLLECT_NET, and PostImageThread reports ACCOUNT_EDIT, an HTTP
 * status or POST_IMG_FAILE. Only IS_NEED_PAY can change at runtime; every other field is fixed
 * when the class loads.
 */
package com.velrelor.util;

import com.velrelor.entity.PayWay;

public class Const {

    /**
     * Static final booleans with literal values are compile-time constants that get copied into
     * the code that reads them, so changing one means rebuilding that code as well, not only this
     * class.
     */
    public static final boolean IS_FOR_TW = true;
	public static final boolean IS_NEED_SHITING = true;
	public static final boolean IS_FOR_GOOGLE = true;
    public static final PayWay payWay = PayWay.GOOGLEPAY;
    /**
     * This flag has no final modifier, so any code can reassign it at runtime, and every reader in
     * the process sees the new value.
     */
    public static boolean IS_NEED_PAY = true;
		
	public static final boolean DEBUG = false;
	public static final String MENU_WIFI = "menu_wifi";
	//main login device id max length:23
	public static final int DEVICE_ID_MAX_LENGTH = 23;
    public static final int PLAYING_NOTIFY_ID = 661671;
    public static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    public static final String SUB_FAILE = "/faguhw";
	/**
	 * This is -1, the same value MenuDialog.onClick uses to mean "no message", so a MenuDialog
	 * click can never send it.
	 */
	public static final int LOADING_ERR = -1;
	public static final int LOADED_DATA = 0;
	public static final int DOWNING_FILE = 4;
	public static final int LOADED_FIND_PSW = 22;
	public static final int LOADED_CHAPTER = 121;
	
	public static final int DATA_PARSING = 20;
	public static final int DATA_PARSED = 21;
	
	public static final int DID_START = 10;
	public static final int DID_RESULT = 11;
	public static final int DID_ERR = -10;
	
	public static final int CHANNEL_ITEMCLICK = 30;
	/**
	 * 频道的界面点击更多事件
	 */
	public static final int CHANNEL_MORE = 31;
	public static final int INIT_RECOMMEND = 40;
	/**
	 * 缓存到本地
	 */
	public static final int COLLECT_LOCAL = 50;
	/**
	 * MenuDialog sends this code, or COLLECT_LOCAL, to its handler, depending on which of its two
	 * text views was tapped.
	 */
	public static final int COLLECT_NET = 51;
	public static final int REMOVE = 60;
	
	public static final int ACCOUNT_REGISTER = 70;
	/**
	 * PostImageThread posts this code (71) when the server answers 200 with result "success".
	 */
	public static final int ACCOUNT_EDIT = 71;
    public static final int FREE_AREA = 72;
	
	public static final int LOADING_PLAYER = 80;
	public static final int CHANGE_VIEWPAPER = 150;
	public static final int TIMER_CLOSE = 140;
	public static final int UPDATE_FINISH = 132;

	public static final int UPDATE_LENGTH = 130;
	public static final int UPDATE_READING = 131;


	public static final int DOWN_BEGIN = 90;
	public static final int DOWN_PAUSE = 91;
	public static final int DOWN_RESUME = 92;
	public static final int DOWN_FINISH = 93;
	
	public static final int LISTVIEW = 94;
	public static final int DOWN_REMOVE = 95;
	public static final int DOWN_SAVE = 96;
	public static final int DOWN_ADD = 97;
	public static final int DOWN_ADDCOUNT = 98;
	public static final int DOWN_SENDBROADCAST = 99;
	
	public static final int REMOVE_LOADBOOK = 100;
	public static final int NEEDPAY = 101;
	public static final int DIALOG_BALANCE_LACK = 102;
	public static final int DIALOG_PAY_SUCCESS = 103;
	public static final int DIALOG_NOT_LOGIN = 104;
	public static final int DIALOG_RECHARGE_SUCCESS_AND_PAY = 105;
	public static final int ACTIVITY_ID_DO_LOGIN = 106;
	public static final int HANDLER_BUY_SUCCESS = 107;
	public static final int HANDLER_RECHARGE_SUCCESS = 108;
	public static final int REMOVE_DIALOG = 109;
	public static final int REMOVE_LOADCHAPTER = 110;
	
	public static final int TOPAY_BY_BOOK = -101;
	public static final int TOPAY_BY_CATEGORY = -102;
	public static final int TOPAY_UPDATE_BOOKINFO = -103;
	
	
	public static final int MSG_SMSSDK_CALLBACK = 401;
	public static final int MSG_AUTH_CANCEL = 402;
	public static final int MSG_AUTH_ERROR= 403;
	public static final int MSG_AUTH_COMPLETE = 404;
	public static final int SHARE_BY_FB = 301;
	public static final int PAY_TEST = 302;
	
	public static final int HANDLER_GOOGLEPAY_SUCCESS = 163;
	public static final int TOPAY_ALI = 162;
	
	public static final int POST_IMG_SUCCESS = 170;
	/**
	 * PostImageThread starts its result at this value, so it is posted when the
	 * upload fails before any HTTP status arrives.
	 */
	public static final int POST_IMG_FAILE = 171;
	
	public static final int PLAY_HISTORY = 160;
	public static final int REMOVE_HISTORY = 161;
	
	public static final int INPUT_AGAIN = 203;
	public static final int SUNMIT_EMAIL = 203;
	public static final int KEYCODE = 202;
	public static final int CLOSEWIND = 201;
	public static final int EXIT_ACCOUNT = 204;
	public static final int TO_VIP_PAGE = 205;
	public static final int TING_SHU_ZHAI = 58;
	
	public static final int EXIT = -100;
	
    /**
     * PostImageThread sends this value as the "mainkey" form field on every image upload.
     */
    public static final String MAIN_KEY = "YOUR_MAIN_KEY"; 
	public static final String MAIN_ID= "5";
	public static final String MAIN_LANGUAGE= "cht"; 
	
    public static final double SCORE_DEFAULT = 7.8D;
	public static final int RQF_PAY = 10001;
    public static final float SPLIT_PRICE = 1.0f;
	public static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoIvSuwm+LlKhVSyU705wjnTIN5xVbPGpIzP1R4jbqW2YgFppeSwYFECAFIwrhlIlFMK8Dh0R9ZDmSw4M/79+dcpU0egG2MwLohPELIPN8wOXdXLZhHyzxv91lwqHunj50EbyuiA3ZYj/8YO6QKwDK3OVcHA5mppyp25uiGR6BwkVC7SEkpV4hiUNDBLnkrO7b4gTNkJ3hUyc4MbxC5eappC2FA6tpKMAWr8WnFvhtlMbQEhNLBhDEuvMT77MnMxyiutmb4XiQuzxlos+ca2njOIyVm4po4wxiHjzMoL1YazJca3HONtIaI4iHKzv6UTVnIJI36z/Nv9SGV7mGhveiwIDAQAB";
	
}
