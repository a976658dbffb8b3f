/*
 * Binds the small and large player views found in the host activity to the shared PlayerEngine.
 * Engine callbacks redraw both views' titles, seek bars and play icons, and save the selected
 * track as listening history on a 10-second timer. The same object handles clicks on those views
 * (play/pause, playlist, menu, download, collect, share, comment) and seek-bar drags. Its Handler
 * takes the collect and VIP messages that its dialogs send back. The activity's layout must
 * already be inflated when it is constructed, since every view is looked up once by id.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.MainActivity;
import com.velrelor.app.faguhw.R;
import com.velrelor.cache.ImageCache;
import com.velrelor.dialog.PlayListDialog;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.CollectManager;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SaveJsonManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.media.OnSeekToListenerImp;
import com.velrelor.media.PlayerEngine;
import com.velrelor.media.PlayerEngineListener;
import com.velrelor.media.SeekToMode;
import com.velrelor.util.Common;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;
import com.velrelor.util.HttpMode;
import com.velrelor.util.MenuDialog;
import com.velrelor.util.ParseListUtil;
import com.velrelor.util.UrlUtil;
import com.velrelor.widget.EllipsizingTextView;
import com.velrelor.widget.StarDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the engine listener, click listener and seek-bar listener at once, so one instance
 * serves both player layouts; there is no fragment lifecycle here, only plain callbacks.
 */
public class PlayerFragment implements PlayerEngineListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Activity mActivity;
    private ClickListenManager.OnVelrelorChapterListListen mChapterListListen;
    private ClickListenManager.OnVelrelorItemClickListen mClickListen;
    private View mViewPlayer, mViewShow;
    private View mViewPlayerTitleBar;
    private TextView mPlayTitle, mPlayAuther, mPlayProgress, mPlayDuration;
    private SeekBar mPlaySeekBar;
    private ImageView mPlayCover, mPlayStart, mPlayNext, mPlayList;
    // 大播放器
    private TextView mPlayTitleLarge, mPlayAutherLarge, mPlayProgressLarge, mPlayDurationLarge;
    private EllipsizingTextView mPlayDesLarge;
    private SeekBar mPlaySeekBarLarge;
    private ImageView mPlayStartLarge, mPlayNextLarge, mPlayPreLarge, mPlayMenuLarge, mPlayListLarge;
    private SaveJsonManager mJsonManager;
    private TextView actionbartitle;
    private Album mCurrentAlbum;
    private ImageCache mImageCache;
    private Book mBook;
    private Timer mTimer;
    private StarDialog mStarDialog;
    private PlayListDialog mPlayDialog;
    private MenuDialog mCollectDialog;
    private View mMenuContent;
    private TextView mDownLarge, mCollectionLarge, mShareLarge, mCommentLarge;
    private CollectManager mDbManager;
    /**
     * Set true by onTrackProgress while the engine reports playing and cleared on pause or stop;
     * the history timer only saves while it is true.
     */
    private boolean mIsPlaying = false;
    private SharedPreManager mPreManager;
    private int mUserId;
    /**
     * Receives messages from the StarDialog, PlayListDialog and MenuDialog it is passed to, so
     * dialog actions run here on the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int toastResId;
            switch (msg.what) {
            // Adds mBook to the local collection; addBook returning false switches the toast to
            // the already-collected message.
            case Const.COLLECT_LOCAL:// 收藏
                toastResId = R.string.collect_success;
                if (!mDbManager.addBook(mBook)) {
                    toastResId = R.string.collect_already_local;
                }
                ShowManager.showToast(mActivity, toastResId);
                break;
            case Const.COLLECT_NET:// 网络收藏
                // Builds the POST body for the remote collect call from the stored user key and
                // the current book id, not from mUserId.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("uid", mPreManager.getInt(SharedPreManager.USER_KEY) + ""));
                params.add(new BasicNameValuePair("gid", mBook.getId() + ""));
                params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
                String result = new HttpManager().getParseResult(HttpMode.POST, getURLUtil().getaddCollectUrl(), params);
                // The toast depends only on PayManager.isPayVerify accepting the server response;
                // any other response shows the network-error text.
                ShowManager.showToast(mActivity, PayManager.isPayVerify(result) ? R.string.collect_success : R.string.net_err);
                break;
            case Const.TO_VIP_PAGE:// 打开VIP界面
                OpenVipPage();
                break;
            default:
                break;
            }
        }

    };

    private ParseListUtil mListUtil;
    /**
     * Created during field initialization, so both seek listeners hold the engine instance
     * returned when the fragment is built.
     */
    private OnSeekToListenerImp mOnForwardTouchListener = new OnSeekToListenerImp(getPlayerEngine(), SeekToMode.EForward);
    private OnSeekToListenerImp mOnRewindTouchListener = new OnSeekToListenerImp(getPlayerEngine(), SeekToMode.ERewind);
    /**
     * True between onTrackChanged and a stop or stream error; progress updates are ignored while
     * it is false.
     */
    private boolean isPrepare = false;
    /**
     * Last progress, in seconds, pushed to the seek bars and stored as the track's start position.
     */
    private int mSeconds = 0;

    /**
     * initDada must run first because initView reads mActivity; the activity must implement both
     * ClickListenManager listener interfaces or the casts in initDada throw ClassCastException.
     */
    public PlayerFragment(Activity activity) {
        super();
        initDada(activity);
        initView();
    }

    private PlayerEngine getPlayerEngine() {
        return VelrelorApplication.getInstance().getPlayerEngineInterface();
    }

    private void initDada(Activity activity) {
        mActivity = activity;
        mChapterListListen = (ClickListenManager.OnVelrelorChapterListListen) activity;
        mClickListen = (ClickListenManager.OnVelrelorItemClickListen) activity;
        mImageCache = new ImageCache();
        mListUtil = new ParseListUtil(mActivity);
        mDbManager = new CollectManager(mActivity);
        mBook = new Book();
        // The star dialog shares mHandler so its messages reach the handler above.
        mStarDialog = new StarDialog(activity, R.style.VelrelorDialog, R.layout.layout_star, mHandler);
        mStarDialog.setCancelable(true);
        mPreManager = new SharedPreManager(mActivity);
        mJsonManager = new SaveJsonManager(mActivity);
    }

    private void initView() {
        // 播放器控制
        mViewShow = mActivity.findViewById(R.id.view_contents);
        mViewPlayer = mActivity.findViewById(R.id.view_player);
        mViewPlayerTitleBar = mActivity.findViewById(R.id.view_play_action_bar);
        mPlayTitle = (TextView) mActivity.findViewById(R.id.title_player);
        mPlayAuther = (TextView) mActivity.findViewById(R.id.capter_player);
        mPlaySeekBar = (SeekBar) mActivity.findViewById(R.id.seekbar_player);
        mPlayProgress = (TextView) mActivity.findViewById(R.id.txtview_position_player);
        mPlayDuration = (TextView) mActivity.findViewById(R.id.txtview_duration_player);
        mPlayStart = (ImageView) mActivity.findViewById(R.id.play_player);
        mPlayCover = (ImageView) mActivity.findViewById(R.id.cover_player);
        mPlayNext = (ImageView) mActivity.findViewById(R.id.next_player);

        mPlayList = (ImageView) mActivity.findViewById(R.id.list_player);
        // Looked up inside the player title bar rather than from the whole activity.
        actionbartitle = (TextView) mViewPlayerTitleBar.findViewById(R.id.actionbar_title);
        // 大播放器控制
        mPlayTitleLarge = (TextView) mActivity.findViewById(R.id.txtview_title_fragmentplay);
        mPlayAutherLarge = (TextView) mActivity.findViewById(R.id.txtview_auther_fragmentplay);
        mPlayDesLarge = (EllipsizingTextView) mActivity.findViewById(R.id.textview_des_fragmentplay);
        mPlaySeekBarLarge = (SeekBar) mActivity.findViewById(R.id.seekbar_fragmentplay);
        mPlayProgressLarge = (TextView) mActivity.findViewById(R.id.txtview_progress_fragmentplay);
        mPlayDurationLarge = (TextView) mActivity.findViewById(R.id.txtview_duration_fragmentplay);
        mPlayStartLarge = (ImageView) mActivity.findViewById(R.id.imgview_play_fragmentplay);
        mPlayNextLarge = (ImageView) mActivity.findViewById(R.id.imgview_next_fragmentplay);
        mPlayPreLarge = (ImageView) mActivity.findViewById(R.id.imgview_pre_fragmentplay);
        mPlayMenuLarge = (ImageView) mActivity.findViewById(R.id.imgview_menu_fragmentplay);
        mPlayListLarge = (ImageView) mActivity.findViewById(R.id.imgview_list_fragmentplay);
        // 大播放器菜单view
        mMenuContent = mActivity.findViewById(R.id.layout_bookmenu_fragmentplay);
        mDownLarge = (TextView) mActivity.findViewById(R.id.txtview_down_fragmentplay);
        mCollectionLarge = (TextView) mActivity.findViewById(R.id.txtview_collect_fragmentplay);
        mShareLarge = (TextView) mActivity.findViewById(R.id.txtView_share_fragmentplay);
        mCommentLarge = (TextView) mActivity.findViewById(R.id.txtView_comment_fragmentplay);
        // 播放器控制事件监听
        mPlayStart.setOnClickListener(this);
        // The next buttons use touch listeners, not clicks, and hand touches to the forward-mode
        // seek listener; the large previous button uses the rewind-mode one.
        mPlayNext.setOnTouchListener(mOnForwardTouchListener);
        mPlayCover.setOnClickListener(this);
        mPlayList.setOnClickListener(this);
        // 大播放器控制事件监听
        mPlayStartLarge.setOnClickListener(this);
        mPlayNextLarge.setOnTouchListener(mOnForwardTouchListener);
        mPlayPreLarge.setOnTouchListener(mOnRewindTouchListener);
        mPlayMenuLarge.setOnClickListener(this);
        mPlayListLarge.setOnClickListener(this);
        // 拖动时间控制
        mPlaySeekBar.setOnSeekBarChangeListener(this);
        mPlaySeekBarLarge.setOnSeekBarChangeListener(this);
        // menu控制
        mDownLarge.setOnClickListener(this);
        mCollectionLarge.setOnClickListener(this);
        mShareLarge.setOnClickListener(this);
        mCommentLarge.setOnClickListener(this);
    }

    @Override
    public boolean onTrackStart() {
        mPlayStart.setBackgroundResource(R.drawable.icon_play_player);
        mPlayStartLarge.setBackgroundResource(R.drawable.icon_play_player_light);
        return true;
    }

    @Override
    public void onTrackChanged(Album album) {
        // A null album is ignored entirely, leaving the views and the history timer as they were.
        if (album != null) {
            // 保存播放记录
            if (getPlayerEngine().getPlaylist() != null && getPlayerEngine().getPlaylist().size() > 0) {
                // Saves history once right away, before the timer is rebuilt.
                mJsonManager.saveHistoryAlbumsToDB(getPlayerEngine().getPlaylist().getSelectedTrack());
            }
            // Cancels any earlier timer so only one history task is ever scheduled.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            // The task runs at once and then every 10 seconds on the Timer's own thread, saving
            // the selected track only while playback is marked active.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getPlayerEngine().getPlaylist() != null && getPlayerEngine().getPlaylist().size() > 0 && mIsPlaying) {
                        mJsonManager.saveHistoryAlbumsToDB(getPlayerEngine().getPlaylist().getSelectedTrack());
                    }
                }
            }, 0, 10 * 1000);

            mCurrentAlbum = album;
            isPrepare = true;
            mBook = album.getBook();
            // 小播放器更新
            mPlayTitle.setText(album.getBook().getName());
            actionbartitle.setText(album.getBook().getName());
            mPlayAuther.setText(album.getName());
            mImageCache.loadImage(mBook.getCover(), mPlayCover, API.ROOT_IMG);
            mPlaySeekBar.setProgress(0);
            // The seek bar counts in seconds with 5 extra; for a 120-second album the max becomes
            // 125.
            mPlaySeekBar.setMax(album.getDuration() + 5);
            mPlayProgress.setText("0:00");
            mPlayDuration.setText(Common.secondsToString(album.getDuration()));
            // 大播放器更新
            mPlayTitleLarge.setText(album.getName());
            mPlayAutherLarge.setText(mBook.getReader());
            // The description is indented with four leading spaces.
            mPlayDesLarge.setText("    " + mBook.getDescribe());
            mPlaySeekBarLarge.setProgress(0);
            mPlaySeekBarLarge.setMax(album.getDuration() + 5);
            mPlayProgressLarge.setText("0:00");
            mPlayDurationLarge.setText(Common.secondsToString(album.getDuration()));
        }
    }

    @Override
    public void onTrackProgress(int seconds) {
        if (getPlayerEngine().isPlaying()) {
            mIsPlaying = true;
        }
        if (getPlayerEngine().isPlaying() && !(mCollectDialog != null && mCollectDialog.isShowing()) && !(mPlayDialog != null && mPlayDialog.isShowing()) && isPrepare) {
            mSeconds = seconds;
            // 小播放器更新progress
            mPlaySeekBar.setProgress(mSeconds);
            mPlayProgress.setText(Common.secondsToString(mSeconds));
            // 大播放器更新progress
            mPlaySeekBarLarge.setProgress(mSeconds);
            mPlayProgressLarge.setText(Common.secondsToString(mSeconds));
            if (getPlayerEngine().getPlaylist() != null && getPlayerEngine().getPlaylist().size() > 0) {
                // Writes the position into the selected track, so the next history save records
                // where listening stopped.
                getPlayerEngine().getPlaylist().getSelectedTrack().setStartPosition(mSeconds);
            }
        }
    }

    @Override
    public void onTrackBuffering(int percent) {

    }

    @Override
    public void onTrackStop() {
        // Stopping clears both flags and cancels the timer, so no history save or progress update
        // happens until the next onTrackChanged.
        mIsPlaying = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        isPrepare = false;
        mPlaySeekBar.setProgress(0);
        mPlaySeekBarLarge.setProgress(0);
        mPlayProgress.setText("0:00");
        mPlayProgressLarge.setText("0:00");
        // The pause drawables mark the stopped or paused state and the play drawables mark
        // playing, as set in onTrackStart.
        mPlayStart.setBackgroundResource(R.drawable.icon_pause_player);
        mPlayStartLarge.setBackgroundResource(R.drawable.icon_pause_player_light);
    }

    @Override
    public void onTrackPause() {
        mIsPlaying = false;
        mPlayStart.setBackgroundResource(R.drawable.icon_pause_player);
        mPlayStartLarge.setBackgroundResource(R.drawable.icon_pause_player_light);
    }

    @Override
    public void onTrackStreamError() {
        // Only clears readiness; the views keep their last values until the next track change.
        isPrepare = false;
    }

    @Override
    public void onClick(View v) {
        // Every click, including menu, cover, share and comment, is ignored while there is no
        // engine or the playlist is empty.
        if (getPlayerEngine() == null || getPlayerEngine().getPlaylist() == null || getPlayerEngine().getPlaylist().size() == 0) {
            return;
        }
        switch (v.getId()) {
        case R.id.imgview_play_fragmentplay:
        case R.id.play_player:
            if (getPlayerEngine().isPlaying()) {
                getPlayerEngine().pause();
            } else {
                getPlayerEngine().play();
            }
            break;
        case R.id.imgview_list_fragmentplay:
        case R.id.list_player:// 列表
            // A new dialog is built on each open; the field keeps the latest one so
            // onTrackProgress can tell whether it is showing.
            mPlayDialog = new PlayListDialog(mActivity, mActivity, R.style.VelrelorDialog, R.layout.layout_listdialog, mHandler);
            mPlayDialog.setList(getPlayerEngine().getPlaylist().getAllAlbums());
            mPlayDialog.setIndex();
            mPlayDialog.show();
            break;
        // Swaps back to the content view by hiding the large player.
        case R.id.imgview_menu_fragmentplay:// menu
            mViewShow.setVisibility(View.VISIBLE);
            mViewPlayer.setVisibility(View.GONE);
            break;
        case R.id.txtview_down_fragmentplay:
            if (mBook != null) {
                // Replaces the field with the activity-wide lookup of the title id, so later cover
                // clicks write to that view.
                actionbartitle = (TextView) mActivity.findViewById(R.id.actionbar_title);
                actionbartitle.setText(mBook.getName());
                mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
                // A book with positive cash_lifetime needs login and a passing paid check before
                // the chapter list opens; other books need only login. Example: cash_lifetime 0
                // with user id 5 opens chapters directly.
                if (mBook.getCash_lifetime() > 0) {
                    if (mUserId > 0) {
                        if (!checkIsNeedToPay(mBook)) {
                            mChapterListListen.setOnShowChapters(mBook.getId(), true, mBook, MainActivity.mCurrentUri);
                        } else {
                            ShowManager.showToast(mActivity, mActivity.getResources().getString(R.string.down_needtopay));
                        }
                    } else {
                        ShowManager.showToast(mActivity, mActivity.getResources().getString(R.string.collect_needtologin));
                    }
                } else if (mUserId > 0) {
                    mChapterListListen.setOnShowChapters(mBook.getId(), true, mBook, MainActivity.mCurrentUri);
                } else {
                    ShowManager.showToast(mActivity, mActivity.getResources().getString(R.string.collect_needtologin));
                }
                // Whatever branch ran above, the content view is shown and the player hidden.
                mViewShow.setVisibility(View.VISIBLE);
                mViewPlayer.setVisibility(View.GONE);
            }
            break;
        case R.id.txtview_collect_fragmentplay:
            // Built fresh each time and placed relative to the collect label and the menu layout;
            // collect choices come back through mHandler.
            mCollectDialog = new MenuDialog(mActivity, R.style.VelrelorDialog_notDim, R.layout.layout_menu, mHandler);
            mCollectDialog.setLocaltion(mActivity, mCollectionLarge, mMenuContent);
            mCollectDialog.show();
            break;
        case R.id.txtView_share_fragmentplay:
            // Reads mBook without a null check, unlike the download branch.
            Common.shareApp(mActivity, mBook.getName());
            break;
        case R.id.txtView_comment_fragmentplay:
            mStarDialog.setBookId(mBook.getId());
            mStarDialog.show();
            break;
        // The small player's cover opens the large player and puts the book name in the action-bar
        // title.
        case R.id.cover_player:
            mViewShow.setVisibility(View.GONE);
            mViewPlayer.setVisibility(View.VISIBLE);
            actionbartitle.setText(mBook.getName());
            break;
        default:
            break;
        }
    }

    /****** 拖动进度条 ******/

    @Override
    public void onProgressChanged(SeekBar seekbar, int position, boolean fromUser) {
        // 更新进度
        if (fromUser) {
            // Only user drags seek; the value is in seconds and is multiplied by 1000 before
            // seekBarChange, so position 90 becomes 90000.
            getPlayerEngine().seekBarChange(position * 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        // Playback pauses for the whole drag and resumes in onStopTrackingTouch; only the small
        // player's icon is changed here.
        mPlayStart.setBackgroundResource(R.drawable.icon_pause_player);
        getPlayerEngine().pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        mPlayStart.setBackgroundResource(R.drawable.icon_play_player);
        // Resumes play after any drag, even if playback was paused before the drag began.
        getPlayerEngine().play();
    }

    private UrlUtil getURLUtil() {
        return VelrelorApplication.getUriUtil();
    }

    /**
     * Returns false only when Const.IS_NEED_PAY is off or the paid-check result passes
     * PayManager.isPayVerify. With the flag on, a null book or a zero cash_lifetime still returns
     * true, so callers check cash_lifetime first.
     */
    public boolean checkIsNeedToPay(Book book) {
        // 通过Const.IS_NEED_PAY这个常量来决定需不需要验证
        if (!Const.IS_NEED_PAY)
            return false;
        if (book != null && book.getCash_lifetime() > 0) {
            // Uses the mUserId field, which the download branch sets just before calling, together
            // with the current book's id.
            String url = getURLUtil().getBookIsPaidUrl(mUserId, mBook.getId());
            // The paid-status request is made synchronously on the calling thread.
            String data = ParseListUtil.getResultCode(url, true);
            if (PayManager.isPayVerify(data)) {
                return false;
            }
        }
        return true;
    }

    // 打开VIP充值界面
    private void OpenVipPage() {
        // Reads the stored user key; a positive id opens the VIP page and anything else asks the
        // activity to show the login dialog.
        mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
        if (mUserId > 0) {
            mClickListen.setOnButtonClickListen(FragmentUri.Vip);
        } else {
            // 弹出登录提示对话框
            mChapterListListen.setNeedlogin(R.layout.layout_dia_needlogin);
        }
    }

    // 模糊处理
    public Bitmap blurBitmap(Bitmap bitmap) {
        // Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(mActivity);

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The output allocation wraps the empty same-size ARGB_8888 bitmap created above.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        // Set the radius of the blur
        blurScript.setRadius(25.f);

        // Perform the Renderscript
        blurScript.setInput(allIn);
        // The blurred pixels stay in allOut until copyTo moves them into outBitmap; a radius of 25
        // is the largest ScriptIntrinsicBlur accepts.
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        // recycle the original bitmap
        bitmap.recycle();

        // After finishing everything, we destroy the Renderscript.
        rs.destroy();

        // The returned bitmap is new and the input has been recycled, so callers must use only the
        // result.
        return outBitmap;

    }

}
