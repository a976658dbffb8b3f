/*
 * Keeps app-wide state in static fields. onCreate sets up the request cache, resource manager and
 * titles, and other getters create their objects on first use. Player commands pass through one
 * inner proxy engine. Once a service-side engine is registered with setConcretePlayerEngine, the
 * proxy forwards calls to it. Before that, some commands start PlayerService with an action
 * intent, and the rest do nothing. The playlist opened through the proxy is held here, so it can
 * be given to the service engine later if that engine has none. The class also tracks activities
 * for exit, clears shared state, and asks the server whether a book must be paid for.
 */
package com.velrelor;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.entity.CDNEntity;
import com.velrelor.entity.DownEntry;
import com.velrelor.entity.Playlists;
import com.velrelor.http.API;
import com.velrelor.http.LoadResultFromHttp;
import com.velrelor.http.RequestCache;
import com.velrelor.manager.DownManager;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.ResourceManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.media.PlayerEngine;
import com.velrelor.media.PlayerEngineListener;
import com.velrelor.service.PlayerService;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;
import com.velrelor.util.HttpMode;
import com.velrelor.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VelrelorApplication extends Application {
	public static final String TAG="velrelor";
	/**
	 * Set in onCreate. If getInstance runs before that, it stores a plain new object that onCreate
	 * has not run on.
	 */
	public static VelrelorApplication mInstance;
	public static UrlUtil mUrlUtil;
	public static HashMap<FragmentUri, String> mTitleMap;
	public static ProgressDialog mLoadingDialog;
	/**
	 * Filled through addActivity and removeActivity. exit finishes each activity still in the
	 * list.
	 */
	private static List<Activity> activityList=new LinkedList<Activity>();
	private Playlists mPlaylist;
	private PlayerEngineListener mPlayerEngineListener;
	private PlayerEngine mIntentPlayerEngine;
	/**
	 * Null until setConcretePlayerEngine is called. While it is null, the proxy falls back to
	 * service intents or does nothing.
	 */
	private PlayerEngine mServicePlayerEngine;
	private static DownManager mDownManager;
	public static ResourceManager mResourceManager;
	private static RequestCache mRequestCache;
	private static ArrayList<Book> mHistoryListen;
	public static CDNEntity mCDNHeader;
	private static ArrayList<Album> mCheckedList;
	private static DownEntry mDownEntry;

	public static CDNEntity getCDNHeader(){
		if(mCDNHeader==null){
			mCDNHeader = new CDNEntity();
		}
		return mCDNHeader;
	}

	public static void setCDNEntity(CDNEntity entity){
		mCDNHeader = entity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mRequestCache = new RequestCache();
		// The cache is handed to LoadResultFromHttp here, so later HTTP loads share this one
		// instance.
		LoadResultFromHttp.setRequestCache(mRequestCache);
		mResourceManager=new ResourceManager(this);
		mTitleMap=new HashMap<FragmentUri, String>();
		mResourceManager.setTitles(mInstance,mTitleMap);
		String APK_NAME = getApplicationContext().getPackageName();
		String appToken=".app.";
		// Keeps the part of the package name after ".app.", e.g. "com.velrelor.app.faguhw" gives
		// "faguhw". Without ".app.", indexOf is -1 and the result is the name minus its first four
		// characters.
		VENDOR_CHAIN=APK_NAME.substring(APK_NAME.indexOf(appToken) + appToken.length());
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(), 0);
			VESION_NAME=pInfo.versionName.toString();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// checkIsNeedToPay reads from this manager, so it needs onCreate to have run first.
		mPreManager = new SharedPreManager(mInstance);
	}

    public static VelrelorApplication getInstance() {
    	if (mInstance==null){
    		mInstance=new VelrelorApplication();
    	}
        return mInstance;
    }

    /**
     * Dismisses and drops any earlier dialog, which may belong to a finished activity, then builds
     * a new one for this activity.
     */
    public static void setLoadingDialog(Activity activity){
    	if(mLoadingDialog!=null){
    		mLoadingDialog.dismiss();
    		mLoadingDialog=null;
    	}
    	if(mLoadingDialog==null){
    		mLoadingDialog=new ProgressDialog(activity);
        	String show = activity.getResources().getString(R.string.load_loading);
        	mLoadingDialog.setMessage(show);
        	mLoadingDialog.setCanceledOnTouchOutside(false);
    	}
    }

    public static ProgressDialog getLoadingDialog(){
    	return mLoadingDialog;
    }

    public void addActivity(Activity activity){
    	activityList.add(activity);
    }

    public void removeActivity(Activity activity){
    	activityList.remove(activity);
    }

    /**
     * Built from mInstance on first call, so it depends on onCreate having set mInstance.
     */
    public static DownManager getDownManager(){
    	if (mDownManager==null){
    		mDownManager=new DownManager(mInstance);
    	}
    	return mDownManager;
    }

    public static ArrayList<Book> getBooksOfHistory() {
		if(mHistoryListen==null){
			mHistoryListen=new ArrayList<Book>();
		}
		return mHistoryListen;
	}

	public ArrayList<Album> getCheckedList(){
    	if(mCheckedList==null){
    		mCheckedList = new ArrayList<Album>();
    	}
    	return mCheckedList;
    }
    /**
     * Goes through the proxy, which stores the listener and may start the service with a bind
     * action.
     */
    public void setPlayerEngineListener(PlayerEngineListener l) {
		getPlayerEngineInterface().setListener(l);
	}

	/**
	 * Returns the playlist last passed to openPlaylist on the proxy, or null.
	 */
	public Playlists fetchPlaylist(){
    	return mPlaylist;
    }
    public void setConcretePlayerEngine(final PlayerEngine pPlayerEngine) {
		mServicePlayerEngine=pPlayerEngine;
	}
    /**
	 * @return the intent based player engine, created on first use
	 */
	public PlayerEngine getPlayerEngineInterface() {
		if (mIntentPlayerEngine==null){
			mIntentPlayerEngine=new IntentPlayerEngine();
		}
		return mIntentPlayerEngine;
	}

	public static ResourceManager getResourceManager(){
    	if(mResourceManager==null){
    		mResourceManager=new ResourceManager(VelrelorApplication.mInstance.getApplicationContext());
    	}
    	return mResourceManager;
    }


	public static String VENDOR_CHAIN = null;

	public static String VESION_NAME = null;

	private SharedPreManager mPreManager;

    /**
     * Proxy PlayerEngine. Each call checks mServicePlayerEngine, because the service may not have
     * registered its engine yet.
     */
    private class IntentPlayerEngine implements PlayerEngine {


        @Override
        public void play() {
            // With a service engine, a playlist is supplied first if that engine has none, then
            // play is forwarded. Without one, the service is started with a play action instead.
            if (VelrelorApplication.this.mServicePlayerEngine != null) {
            	playlistCheck();
            	VelrelorApplication.this.mServicePlayerEngine.play();
            } else {
                startAction("play661671");
            }
        }

        @Override
        public void stop() {
            // Unlike the other commands, stop always goes through an intent, even when a service
            // engine is present.
            startAction("stop661671");
        }

        @Override
        public void pause() {
            if (VelrelorApplication.this.mServicePlayerEngine != null) {
                VelrelorApplication.this.mServicePlayerEngine.pause();
            }
        }

        @Override
        public void prev() {
            if (VelrelorApplication.this.mServicePlayerEngine != null) {
            	playlistCheck();
                VelrelorApplication.this.mServicePlayerEngine.prev();
            } else {
                startAction("prev661671");
            }
        }

        @Override
        public void next() {
        	if (VelrelorApplication.this.mServicePlayerEngine != null) {
        		playlistCheck();
        		VelrelorApplication.this.mServicePlayerEngine.next();
            } else {
                startAction("next661671");
            }
        }

        @Override
        public void openPlaylist(Playlists pPlaylist) {
            // Stored even when there is no service engine, so playlistCheck can hand it over once
            // one is registered.
            VelrelorApplication.this.mPlaylist = pPlaylist;
            if (VelrelorApplication.this.mServicePlayerEngine != null) {
                VelrelorApplication.this.mServicePlayerEngine.openPlaylist(mPlaylist);
            }
        }

        @Override
        public void skipTo(int pFlatIndex) {
            if (VelrelorApplication.this.mServicePlayerEngine != null) {
                VelrelorApplication.this.mServicePlayerEngine.skipTo(pFlatIndex);
            }
        }

        @Override
        public boolean isPlaying() {
            // Reports false while no service engine is registered.
            return VelrelorApplication.this.mServicePlayerEngine == null ? false
                    : VelrelorApplication.this.mServicePlayerEngine.isPlaying();
        }

        @Override
        public void setListener(PlayerEngineListener playerEngineListener) {
            VelrelorApplication.this.mPlayerEngineListener = playerEngineListener;
            // The listener was just assigned, so the intent is skipped only when both the engine
            // and the new listener are null.
            if (VelrelorApplication.this.mServicePlayerEngine != null
                    || VelrelorApplication.this.mPlayerEngineListener != null) {
                startAction("bind_listener661671");
            }
        }

        @Override
        public Playlists getPlaylist() {
            return VelrelorApplication.this.mPlaylist;
        }

        private void startAction(final String pAction) {
            final Intent anIntent = new Intent(VelrelorApplication.this, PlayerService.class);
            anIntent.setAction(pAction);
            startService(anIntent);
        }

        /**
         * Hands over the stored playlist only if the service engine has none and one is stored, so
         * an existing playlist in the service is never replaced here.
         */
        private void playlistCheck() {
        	if(VelrelorApplication.this.mServicePlayerEngine!=null&&VelrelorApplication.this.mServicePlayerEngine.getPlaylist()==null) {
        		if (VelrelorApplication.this.mPlaylist != null) {
        			VelrelorApplication.this.mServicePlayerEngine.openPlaylist(VelrelorApplication.this.mPlaylist);
        		}
        	}
        }
		@Override
		public void setPlaybackMode(Playlists.PlaylistPlaybackMode aMode) {
			// Needs openPlaylist to have stored a playlist first. With mPlaylist null, this throws
			// NullPointerException, and so does getPlaybackMode.
			VelrelorApplication.this.mPlaylist.setPlaylistPlaybackMode(aMode);
		}
		@Override
		public com.velrelor.entity.Playlists.PlaylistPlaybackMode getPlaybackMode() {
			return VelrelorApplication.this.mPlaylist.getPlaylistPlaybackMode();
		}
		@Override
		public void forward(int aSeconds) {
			if (VelrelorApplication.this.mServicePlayerEngine != null) {
                VelrelorApplication.this.mServicePlayerEngine.forward(aSeconds);
            }
		}
		@Override
		public void rewind(int aSeconds) {
			if (VelrelorApplication.this.mServicePlayerEngine != null) {
                VelrelorApplication.this.mServicePlayerEngine.rewind(aSeconds);
            }
		}
		@Override
		public void seekBarChange(int progress) {
			if (VelrelorApplication.this.mServicePlayerEngine != null) {
                VelrelorApplication.this.mServicePlayerEngine.seekBarChange(progress);
            }
		}
    }

	/**
	 * Returns the listener last set through the proxy, or null.
	 */
	public PlayerEngineListener fetchPlayerEngineListener() {
		return mPlayerEngineListener;
	}


	/**
	 * @return the mUrlUtil
	 */
	public static UrlUtil getUriUtil() {
		if(mUrlUtil==null){
			mUrlUtil=new UrlUtil();
		}
		return mUrlUtil;
	}
	/**
	 * Rebuilds the titles when the map is missing or empty, for example after clear() set it to
	 * null.
	 */
	public static HashMap<FragmentUri, String> getTitles() {
		if(mTitleMap==null){
			mTitleMap=new HashMap<FragmentUri, String>();
		}
		if(mResourceManager==null){
			mResourceManager=new ResourceManager(mInstance);
		}
		if(mTitleMap.size()==0){
			mResourceManager.setTitles(mInstance, mTitleMap);
		}
		return mTitleMap;
	}

	public static DownEntry getDownEntry() {
		if(mDownEntry==null){
			mDownEntry = new DownEntry();
		}
		return mDownEntry;
	}

	/**
	 * Same derivation as in onCreate. It runs only while VENDOR_CHAIN is still null.
	 */
	public static String getVender(){
		if(VENDOR_CHAIN==null){
			String APK_NAME = mInstance.getPackageName();
			String appToken=".app.";
			VENDOR_CHAIN=APK_NAME.substring(APK_NAME.indexOf(appToken) + appToken.length());
		}
		return VENDOR_CHAIN;
	}

	private static Timer mTimer;

	/**
	 * Cancels the timer, drops the titles, cancels every notification of this app, closes the
	 * loading dialog and removes the CDN image header. The CDN entity itself is kept.
	 */
	public void clear(){

		stopTimer();

		if (mTitleMap != null){
			mTitleMap.clear();
			mTitleMap = null;
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if(mNotificationManager != null){
			mNotificationManager.cancelAll();
		}

		if(mLoadingDialog!=null){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		if(mCDNHeader != null){
			mCDNHeader.setImageHeader(null);
		}
	}
	/**
	 * A cancelled Timer cannot be scheduled again, so the field is cleared and getTimer will build
	 * a new one.
	 */
	public static void stopTimer(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}

	public static Timer getTimer(){
		if(mTimer == null){
			mTimer = new Timer();
		}
		return mTimer;
	}

	/**
	 * Finishes only the activities registered with addActivity, then ends the process with
	 * System.exit.
	 */
	public void exit(){
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}
	public static boolean mIsLoading = false;
	public static boolean mIsRemoving = false;
	private List<NameValuePair> params = null;
	private int mUserId;
	/**
	 * Returns false at once, with no request, when Const.IS_NEED_PAY is false. Otherwise, for a
	 * non-null book with cash_lifetime above 0, it posts uid and gid, and the answer comes from
	 * PayManager.isReturnVerify. A null book, or cash_lifetime of 0, returns true. For example, a
	 * book with id 12 and cash_lifetime 30, for user 5, posts uid=5 and gid=12. The request runs
	 * on the calling thread.
	 */
	public boolean checkIsNeedToPay(Book book){
		// The user id is read again on each call, so a change of login is picked up.
		mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
		boolean isNeedPay = Const.IS_NEED_PAY;
		if(isNeedPay){
			if(book!=null &&book.getCash_lifetime()>0){
				params = new ArrayList<NameValuePair>(); ;
				params.add(new BasicNameValuePair("uid",String.valueOf(mUserId)));
				params.add(new BasicNameValuePair("gid",String.valueOf(book.getId())));
				String payResult = new HttpManager().getParseResult(HttpMode.POST, API.BOOK_PAY_POST, params);
				isNeedPay = PayManager.isReturnVerify(payResult);
			}
		}
		return isNeedPay;
	}
}
