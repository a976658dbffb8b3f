/*
 * Saves and reads single values in one private preference file, and holds the key names that
 * callers share. Many keys carry the vendor string from the application class as a prefix, so each
 * vendor build keeps separate entries. Each save commits one value at once. Reads return null for
 * a missing string and -1 for a missing number.
 */
package com.velrelor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrelor.VelrelorApplication;

public class SharedPreManager {
	public static final String APP_RUN = "app_run";
	public static final String PLAY_STORE = "play_store";
	public static final String NEW_VERSION_APP_RUN = "new_version_app_run";
	public static final String OPENAPP_SIGN = "OPENAPPSIGN";
	/**
	 * Prefixed keys are computed once, when the class is loaded.
	 */
	public static final String VIP_END_TIME = VelrelorApplication.getVender()+"vip_endtime";
	public static final String OPENAPP = "OPENAPP";
	public static final String USER_NAME = "USER_NAME";
	/**
	 * USER_KEY and FREECOUNT_BOOK are not final, so reassigning them changes which entry later
	 * reads and writes use.
	 */
	public static String USER_KEY = "userId";
	public static final String NOTICE_SHOW = "notice_show";
	public static final String WIFI_OPEN = "wifi_open";
	public static final String TIMER_OPEN = "TIMER_OPEN";
	public static String FREECOUNT_BOOK = VelrelorApplication.getVender()+"freecount";
	public static final String KEYCODE_FLAG = VelrelorApplication.getVender()+"KEYCODE_FLAG";
	public static final String KEYCODE_STR = VelrelorApplication.getVender()+"KEYCODE_STR";
	public static final String PAUSE_SKU_STR=VelrelorApplication.getVender()+"pause_sku";
	public static final String PAUSE_ITEM_ID=VelrelorApplication.getVender()+"pause_itemid";
	public static final String PAUSE_ITEM_CID=VelrelorApplication.getVender()+"pause_itemcid";
	public static final String PAUSE_BUY_TYPE=VelrelorApplication.getVender()+"pause_buytype";
	public static final String GETUI_ID=VelrelorApplication.getVender()+"GEITUI_ID";
	
	private Context mContext;
	
	private final String SAVE_FILENAME = "velrelor_shared";
	private SharedPreferences preferences ;
	
	public SharedPreManager(Context context) {
		this.mContext = context;
		preferences = mContext.getSharedPreferences(SAVE_FILENAME, Context.MODE_PRIVATE);
	}
	public void saveString(String key,String value){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so a read right after sees the value.
		editor.commit();
	}
	public void saveInt(String key,int value){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public void saveLong(String key,long value){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	public String getString(String key){
		return preferences.getString(key,null);
	}
	public int getInt(String key){
		// A stored -1 cannot be told apart from a missing key.
		return preferences.getInt(key,-1);
	}
	public long getLong(String key){
		return preferences.getLong(key,-1);
	}
	
	public String getStringValueByKey(String key) {
		// Reads a separate preference file rather than the one the other methods use, and returns
		// null when the key is absent.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("xamibst_file", Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, null);
	}

}
