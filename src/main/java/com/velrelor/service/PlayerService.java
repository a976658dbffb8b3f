/*
 * A started service that owns the playback engine. It creates the engine, publishes it on the
 * application object, and turns start intents and notification-button broadcasts into play, pause,
 * next and previous calls. Engine events pass through a local listener first. That listener posts
 * a custom playing notification, takes a Wi-Fi lock, can veto a track start using the Wi-Fi-only
 * and roaming preferences, and forwards each event to a listener fetched from the application. A
 * ringing or active call pauses playback. onDestroy unhooks the engine, the phone listener, the
 * notifications and the click receiver.
 */
package com.velrelor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.velrelor.VelrelorApplication;
import com.velrelor.MainActivity;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.manager.FileManager;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.media.PlayerEngine;
import com.velrelor.media.PlayerEngineImpl;
import com.velrelor.media.PlayerEngineListener;
import com.velrelor.util.Const;
import com.velrelor.util.HttpMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlayerService extends Service{
	//actions
	public static final String ACTION_PLAY = "play661671";
	public static final String ACTION_NEXT = "next661671";
	public static final String ACTION_PREV = "prev661671";

	public static final String ACTION_STOP = "stop661671";

	/**
	 * Makes the service fetch the remote listener from the application again, for a listener set
	 * there after onCreate ran.
	 */
	public static final String ACTION_BIND_LISTENER = "bind_listener661671";

	//scrobbling intents
	private static final String SIMPLEFM_INTENT = "com.adam.aslfms.notify.playstatechanged";
	private static final String LASTFM_INTENT = "fm.last.android.metachanged";


	private PlayerEngine mPlayerEngine;
	private WifiManager.WifiLock mWifiLock; 
	private WifiManager mWifiManager;
	/**
	 * Fetched from the application object and may be null, so every forward below checks it first.
	 */
	private PlayerEngineListener mRemoteEngineListener;
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	private NotificationManager mNotificationManager = null;
	/**
	 * Built by displayNotifcation on each track change. onClickReceiver reuses it to swap the
	 * play-button image and repost it.
	 */
	private Notification mNotification;
	private int mUserId;
	private List<NameValuePair> params = null;
	private SharedPreManager mPreManager;
	private Book mBook;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so control arrives only through onStart intents and the registered
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate(){
		mPlayerEngine = new PlayerEngineImpl(getApplicationContext());
		mPlayerEngine.setListener(mLocalEngineListener);
		
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		// pause playback while a call is ringing or active
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook both count as non-idle and pause playback. This listener
				// has no branch that resumes playback when the call ends.
				if (state != TelephonyManager.CALL_STATE_IDLE && mPlayerEngine != null) {
					mPlayerEngine.pause();
				}
			}

		};

		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mWifiManager =(WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("velrelor");
		// Not reference-counted, so a lock acquired on every track start is freed by the single
		// release in onTrackStop.
		mWifiLock.setReferenceCounted(false);

		// Publishes the engine on the application object; onDestroy sets it back to null.
		VelrelorApplication.getInstance().setConcretePlayerEngine(mPlayerEngine);
		mRemoteEngineListener = VelrelorApplication.getInstance().fetchPlayerEngineListener();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PLAY);
		filter.addAction(ACTION_NEXT);
		// Only play and next are caught here, and these are the two actions the notification
		// buttons broadcast through playIntent.
		registerReceiver(onClickReceiver, filter);
		
		mPreManager = new SharedPreManager(this);
	}

	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		if(intent != null){
			String action = intent.getAction();
			// Uses stopSelfResult, so the service stops only if startId is still its most recent
			// start request.
			if(action.equals(ACTION_STOP)){
				this.stopSelfResult(startId);
			} else if(action.equals(ACTION_BIND_LISTENER)){
				mRemoteEngineListener = VelrelorApplication.getInstance().fetchPlayerEngineListener();
			} else {

				// Any other action first syncs the engine with the application's playlist, then
				// applies play, next or prev. An unrecognised action only syncs.
				updatePlaylist();

				//handle action
				if(action.equals(ACTION_PLAY)){
					mPlayerEngine.play();
				} else if(action.equals(ACTION_NEXT)){
					mPlayerEngine.next();
				} else if(action.equals(ACTION_PREV)){
					mPlayerEngine.prev();
				}
			}
		}
	}

	private void updatePlaylist(){
		// Compares references, so the engine reopens only when the application holds a different
		// playlist object. Changes made inside the same object do not trigger a reopen.
		if(mPlayerEngine.getPlaylist() != (VelrelorApplication.getInstance()).fetchPlaylist()){
			mPlayerEngine.openPlaylist(VelrelorApplication.getInstance().fetchPlaylist());	
		}		
	}

	@Override
	public void onDestroy(){
		// The engine is unpublished before it is stopped and dropped.
		VelrelorApplication.getInstance().setConcretePlayerEngine(null);
		mPlayerEngine.stop();
		mPlayerEngine = null;
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			// cancelAll removes every notification this app has posted, not only the playing one.
			mNotificationManager.cancelAll();
			mNotificationManager = null;
		}
		
		if (onClickReceiver != null) {
			unregisterReceiver(onClickReceiver);
		}

		onClickReceiver = null;

		super.onDestroy();
	}



	//------------------------------------------EVENT LISTENERS-----------------------------------

	//listens to engine events coming at run-time
	private PlayerEngineListener mLocalEngineListener = new PlayerEngineListener() {
		@Override
		public void onTrackChanged(Album entry) {
			// The notification is rebuilt before the remote listener hears of the change.
			displayNotifcation(entry);
			
			if(mRemoteEngineListener != null) mRemoteEngineListener.onTrackChanged(entry);
			// Scrobbling is off unless the default preferences set "scrobbling_enabled".
			boolean mScrobblingEnabled = PreferenceManager.getDefaultSharedPreferences(PlayerService.this).getBoolean("scrobbling_enabled", false);
			if(mScrobblingEnabled) scrobblerMetaChanged();
		}

		@Override
		public boolean onTrackStart() {
			// Taken on every start, including starts this method then vetoes; only onTrackStop
			// releases it.
			mWifiLock.acquire();

			// A remote listener returning false vetoes the start outright. With no remote
			// listener, the start goes on to the network checks.
			if(mRemoteEngineListener == null || mRemoteEngineListener.onTrackStart()){
				boolean basic_wifi_check = true; 
				boolean wifi_only = PreferenceManager.getDefaultSharedPreferences(PlayerService.this).getBoolean("wifi_only", false);
				// isWifiEnabled reports whether the Wi-Fi radio is on, not whether a network is
				// connected.
				if(wifi_only)
					basic_wifi_check = mWifiManager.isWifiEnabled();

				boolean basic_roaming_check = true;
				boolean roaming_protection = PreferenceManager.getDefaultSharedPreferences(PlayerService.this).getBoolean("roaming_protection", true);
				// Blocks only the Wi-Fi-off-and-roaming case. For example, Wi-Fi off and roaming
				// gives false, while Wi-Fi on and roaming gives true. The check defaults to on
				// when the preference is unset.
				if(roaming_protection)
					basic_roaming_check = !(mWifiManager.isWifiEnabled() == false && mTelephonyManager.isNetworkRoaming());

				// Both checks must pass for the start to go ahead.
				return (basic_wifi_check && basic_roaming_check);
			} else return false;
		}

		@Override
		public void onTrackBuffering(int percent) {
			if(mRemoteEngineListener != null) mRemoteEngineListener.onTrackBuffering(percent);
		}

		@Override
		public void onTrackProgress(int seconds) {
			if(mRemoteEngineListener != null) mRemoteEngineListener.onTrackProgress(seconds);
		}

		@Override
		public void onTrackPause() {
			if(mRemoteEngineListener != null) mRemoteEngineListener.onTrackPause();
		}
		
		@Override
		public void onTrackStop() {
			mWifiLock.release();
			// Removes only the playing notification, unlike the cancelAll in onDestroy.
			mNotificationManager.cancel(Const.PLAYING_NOTIFY_ID);
			if(mRemoteEngineListener != null) mRemoteEngineListener.onTrackStop();
		}

		@Override
		public void onTrackStreamError() {
			if(mRemoteEngineListener != null) mRemoteEngineListener.onTrackStreamError();
		}
	};

	private void scrobblerMetaChanged(){
		Album entry = mPlayerEngine.getPlaylist().getSelectedTrack();
		if(entry != null){
			String scrobbler_app = PreferenceManager.getDefaultSharedPreferences(this).getString("scrobbler_app", "");
			assert(scrobbler_app.length() > 0);

			Log.isLoggable("velrelor", Log.INFO);
		}
	}


	private BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Chooses pause or play from the engine's current state, swaps the button image to
			// match, and reposts under the same id so the changed view is shown.
			if (intent.getAction().equals(ACTION_PLAY)) {
				if (mPlayerEngine.isPlaying()) {
					mNotification.contentView.setImageViewResource(R.id.imgview_play_notifi, R.drawable.icon_pause_player_light);
					mPlayerEngine.pause();

				} else {	
					mNotification.contentView.setImageViewResource(R.id.imgview_play_notifi, R.drawable.icon_play_player_light);
					mPlayerEngine.play();

				}
				
				mNotificationManager.notify(Const.PLAYING_NOTIFY_ID, mNotification);
			} else if(intent.getAction().equals(ACTION_NEXT)){
				// The notification is not reposted here.
				mPlayerEngine.next();
			}
		};
	};

	private void displayNotifcation(Album entry){
		String trackName = entry.getName();
		mBook = entry.getBook();
		
		// 构建意图
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("onResume", true);
				
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code take the new
		// intent's extras instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 661671, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder builder = new Notification.Builder(this);
		mNotification = builder.setAutoCancel(true)
				.setContentTitle(trackName)
				.setContentText(entry.getBook().getAuther())
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.icon_app)
				.setWhen(System.currentTimeMillis())
				.build();
		// With NO_CLEAR and ONGOING_EVENT set, the notification survives "clear all", while
		// setAutoCancel still lets a tap dismiss it.
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.contentIntent = contentIntent;
		
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_noify_play);
		mRemoteViews.setTextViewText(R.id.txtview_name_notifi, entry.getName());
		// The second text line shows the book's reader, while the builder's content text above
		// uses getAuther.
		mRemoteViews.setTextViewText(R.id.txtview_auther_notifi, entry.getBook().getReader());
		Bitmap bitmap = null;
		try {
			if(entry.getBook() != null && entry.getBook().getCover() != null) {
				// The cover is read from a cache file under API.ROOT_IMG named by the cover
				// string's hashCode; a cover whose hashCode is 12345 reads the file "12345". An
				// IOException, such as a missing file, leaves bitmap null.
				FileInputStream in = new FileInputStream(FileManager.getFile(API.ROOT_IMG, String.valueOf(entry.getBook().getCover().hashCode())));
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {}
		// Falls back to the bundled def_item image when there is no book cover, no cached file, or
		// the decode fails.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.def_item);
		}
		mRemoteViews.setImageViewBitmap(R.id.imgview_cover__notifi, bitmap);
		
		// Replaces the builder's standard layout with the custom one, so the title and text set on
		// the builder are not what this view shows.
		mNotification.contentView = mRemoteViews;
		
		//play pause
		mNotification.contentView.setOnClickPendingIntent(R.id.imgview_play_notifi, playIntent(ACTION_PLAY));
		//next
		mNotification.contentView.setOnClickPendingIntent(R.id.imgview_next_notifi, playIntent(ACTION_NEXT));
		
		// Reusing PLAYING_NOTIFY_ID replaces the previous track's notification instead of adding
		// another.
		mNotificationManager.notify(Const.PLAYING_NOTIFY_ID, mNotification);
	}
	
	private void ldisplayNotifcation(Album entry){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.icon_app);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.def_item);
		
		//跳转
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("onResume", true);
				
		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, intent, 0);
		
		builder.setContentIntent(contentIntent);
		NotificationCompat.BigPictureStyle mBigPictureStyle = new NotificationCompat.BigPictureStyle();
		
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_noify_play);
		builder.setTicker(entry.getName());
		mRemoteViews.setTextViewText(R.id.txtview_name_notifi, entry.getName());
		mRemoteViews.setTextViewText(R.id.txtview_auther_notifi, entry.getBook().getName());
		builder.setWhen(System.currentTimeMillis());
		mRemoteViews.setImageViewBitmap(R.id.imgview_cover__notifi, bitmap);
		builder.setContent(mRemoteViews);
		mNotificationManager.notify(Const.PLAYING_NOTIFY_ID, builder.build());
	}
	
	//发送播放与暂停的广播
	public PendingIntent playIntent(String action){
		 //开始界面播放暂停的点击事件
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        // The broadcast carries only an action, and onClickReceiver catches it through the filter
        // registered in onCreate. Play and next get separate PendingIntents even though both use
        // request code 0, because their actions differ.
        return PendingIntent.getBroadcast(getApplicationContext(), 0, mIntent, 0);
	}
	/**
	 * Returns false whenever Const.IS_NEED_PAY is off. With it on, a null book or a cash_lifetime
	 * of 0 or less returns true without a request; otherwise the result comes from the server
	 * reply.
	 */
	public boolean checkIsNeedToPay(Book book){
		// The user id is read from storage again on every call.
		mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
		//是否需要认证
		if(Const.IS_NEED_PAY) {
			//是否收费
			if (book != null && book.getCash_lifetime() > 0) {
				// Sends the user id as "uid" and the book id as "gid", both as decimal strings.
				// PayManager.isReturnVerify turns the reply into the boolean returned.
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid",mUserId+""));
				params.add(new BasicNameValuePair("gid",book.getId()+""));
				String result = new HttpManager().getParseResult(HttpMode.POST, API.BOOK_PAY_POST, params);
				//是否已经购买
				return PayManager.isReturnVerify(result);
			}
			return true;
		}
		return false;
	}
}
