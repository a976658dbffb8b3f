/*
 * Wraps a Context's resources for string, color and string-array lookups, and builds the
 * navigation data. The data is a map from each page identifier to its display title, plus the
 * ordered page list for each section. Titles come from two resource arrays matched by position and
 * from five single strings. The section lists are fixed in code and include pages such as Charts,
 * Timer and Notice that get no title here.
 */
package com.velrelor.manager;

import android.content.Context;

import com.velrelor.VelrelorApplication;
import com.velrelor.MainActivity;
import com.velrelor.app.faguhw.R;
import com.velrelor.util.FragmentUri;

import java.util.ArrayList;
import java.util.HashMap;

public class ResourceManager {
	private Context mContext;
	
	public ResourceManager(Context context) {
		this.mContext = context;
	}

	public String getString(int id) {
		return mContext.getResources().getString(id);
	}

	public int getColor(int id) {
		return mContext.getResources().getColor(id);
	}
	
	/**
	 * Fills the caller's map in place and overwrites existing entries with the same keys. Titles
	 * are read through the application object's resources, not the stored context.
	 */
	public void setTitles(VelrelorApplication velrelorAPP,HashMap<FragmentUri,String> titles){
		String[] onlinemusic = velrelorAPP.getResources().getStringArray(R.array.menus_onlinemusic);
		// The key carries over between iterations and between the two loops. An array entry beyond
		// the handled cases falls to default, keeps the previous key and overwrites that page's
		// title. For example, a fifth online title would replace Exclusive's.
		FragmentUri fragmentUri = FragmentUri.Recommend;
		for (int i = 0; i < onlinemusic.length; i++) {
			switch (i) {
			case 0:
				fragmentUri = FragmentUri.Recommend;
				break;

			case 1:
				fragmentUri = FragmentUri.Channel;
				break;

			case 2:
				fragmentUri = FragmentUri.Booklib;
				break;
			case 3:
				fragmentUri = FragmentUri.Exclusive;
				break;
				
			default:
				break;
			}
			titles.put(fragmentUri, onlinemusic[i]);
		}
		
		String[] myibo = velrelorAPP.getResources().getStringArray(R.array.menus_myibo);
		 
		for (int i = 0; i < myibo.length; i++) {
			switch (i) {
			case 0:
				fragmentUri = FragmentUri.Collector;
				break;
			case 1:
				fragmentUri = FragmentUri.Offline;
				break;
			case 2:
				fragmentUri = FragmentUri.Account;
				break;
			case 3:
				fragmentUri = FragmentUri.Paid;
				break;
			case 4:
				fragmentUri = FragmentUri.History;
				break;
				
			default:
				break;
			}
			titles.put(fragmentUri, myibo[i]);
		}
		
		// Pages outside the two menus take their titles from individual string resources.
		titles.put(FragmentUri.FeedBack, velrelorAPP.getResources().getString(R.string.str_comment));
		titles.put(FragmentUri.Register, velrelorAPP.getResources().getString(R.string.account_sign_user));
		titles.put(FragmentUri.ChangePassword, velrelorAPP.getResources().getString(R.string.account_str_change));
		titles.put(FragmentUri.Search, velrelorAPP.getResources().getString(R.string.search_search));
		titles.put(FragmentUri.Vip, velrelorAPP.getResources().getString(R.string.account_str_vip_server));

	}
	
	/**
	 * 获取各页面标签列表
	 */
	public ArrayList<FragmentUri> getFragmentUriByType(MainActivity.PageType type) {
		// Returns a new list on each call, and any page type besides the three cases gives an
		// empty list. The online section uses Charts rather than Channel or Exclusive.
		ArrayList<FragmentUri> urls= new ArrayList<FragmentUri>();
		switch (type) {
		case online:
			urls.add(FragmentUri.Recommend);
			urls.add(FragmentUri.Booklib);
			urls.add(FragmentUri.Charts);
			break;
		case myfagu:
			urls.add(FragmentUri.Collector);
			urls.add(FragmentUri.Offline);
			urls.add(FragmentUri.Account);
			urls.add(FragmentUri.Paid);
			urls.add(FragmentUri.History);
			break;
		case setting:
			urls.add(FragmentUri.FeedBack);
			urls.add(FragmentUri.Timer);
			urls.add(FragmentUri.Clean);
			urls.add(FragmentUri.About);
			urls.add(FragmentUri.Notice);
			break;
		default:
			break;
		}
		return urls;
	}
	
	/**
	 * 获取各页面标签列表
	 */
	public ArrayList<FragmentUri> getFragmentUris() {
		// Lists every tabbed page, with the personal pages first, then the online pages, then the
		// settings pages. The online group here has Channel and Exclusive but not Booklib.
		ArrayList<FragmentUri> urls= new ArrayList<FragmentUri>();
		urls.add(FragmentUri.Collector);
		urls.add(FragmentUri.Offline);
		urls.add(FragmentUri.Account);
		urls.add(FragmentUri.Paid);
		urls.add(FragmentUri.History);
		
		urls.add(FragmentUri.Recommend);
		urls.add(FragmentUri.Channel);
		urls.add(FragmentUri.Charts);
		urls.add(FragmentUri.Exclusive);
		
		urls.add(FragmentUri.FeedBack);
		urls.add(FragmentUri.Timer);
		urls.add(FragmentUri.Clean);
		urls.add(FragmentUri.About);
		urls.add(FragmentUri.Notice);
		return urls;
	}

	public String[] getPayChoiceList() {
		return mContext.getResources().getStringArray(R.array.menus_paychoice);
	}
	
	

	

}
