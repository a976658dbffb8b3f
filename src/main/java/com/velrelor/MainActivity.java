/*
 * Hosts every screen of the app in one activity: the menu bar and its drop-down items lead to
 * openPage, which builds a fragment or shows a dialog or toast, and hands fragments to showPage.
 * showPage pushes each page onto three parallel stacks of fragment, uri and title, and showTop
 * refreshes the action bar from their top entry. onBackPressed unwinds in a fixed order: open
 * menu, large player, a page's second level, the page stack, then the exit dialog. Fragments call
 * back through the listener methods to open books, categories, chapters and playback, and
 * background loads and dialogs report to mHandler.
 */
package com.velrelor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.entity.Client;
import com.velrelor.entity.Notice;
import com.velrelor.entity.Playlists;
import com.velrelor.fragment.AccountFragment;
import com.velrelor.fragment.BookInfoFragment;
import com.velrelor.fragment.ChannelFragment;
import com.velrelor.fragment.ChapterFragment;
import com.velrelor.fragment.ChartsFragment;
import com.velrelor.fragment.CollectFragment;
import com.velrelor.fragment.CommentFragment;
import com.velrelor.fragment.ExclusiveFragment;
import com.velrelor.fragment.HistoryFragment;
import com.velrelor.fragment.ListInfoFragment;
import com.velrelor.fragment.NewsFragment;
import com.velrelor.fragment.OffLineFragment;
import com.velrelor.fragment.PaidFragment;
import com.velrelor.fragment.PlayerFragment;
import com.velrelor.fragment.RecommendFragment;
import com.velrelor.fragment.SearchFragment;
import com.velrelor.fragment.VipFragment;
import com.velrelor.http.API;
import com.velrelor.http.ParseResultFromHttp;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.FileManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.pay.google.Googlebilling;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;
import com.velrelor.widget.AboutDialog;
import com.velrelor.widget.CustomDialog;
import com.velrelor.widget.ExitDialog;
import com.velrelor.widget.KeycodeDialog;
import com.velrelor.widget.TimerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * The only screen: action bar, the three menus, the page area, the small player bar and the large
 * player. Pages are kept in a stack; back returns to the previous one and asks to exit on the
 * first.
 */
public class MainActivity extends FragmentActivity implements ClickListenManager.OnVelrelorItemClickListen,
		ClickListenManager.OnVelrelorChapterListListen, View.OnClickListener {

	/**
	 * Static, so any fragment can write here; in this class only the Exclusive entry is read, by
	 * the runnable posted after an Exclusive category opens.
	 */
	public static HashMap<FragmentUri, String> mListNameMap = new HashMap<FragmentUri, String>();
	/**
	 * Uri of the page on top of the stack, set by showTop; null while a news page is on top,
	 * because those pages are pushed without a uri.
	 */
	public static FragmentUri mCurrentUri;

	/**
	 * The ordinal indexes the menu title array built in onCreate, so the constant order must match
	 * that array: online, myfagu, setting.
	 */
	public enum PageType {
		online, myfagu, setting
	}

	private TextView mTitle;
	private ImageView mBack;
	private View mViewShow, mViewPlayer;
	private LinearLayout mMenus, mMenuItems;
	/**
	 * The two views registered by setOnOfflineItemClickListen; mSecondLevel is cleared once back
	 * has returned to the first level.
	 */
	private View mFirstLevel, mSecondLevel;
	/**
	 * Three parallel stacks that always hold the same number of entries: showPage pushes to all
	 * three and onBackPressed pops all three, so index i in each describes the same page.
	 */
	private ArrayList<Fragment> mPages = new ArrayList<Fragment>();
	private ArrayList<FragmentUri> mUris = new ArrayList<FragmentUri>();
	private ArrayList<String> mTitles = new ArrayList<String>();

	/**
	 * Runs on the main thread and takes the messages of the load dialogs, the sleep timer, and the
	 * about, exit and login dialogs, all of which are given this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed load sends null, which matches neither branch below and is ignored.
			case Const.LOADED_DATA:
				if (msg.obj instanceof Notice) {
					// The last argument is the anonymous Handler itself, since this inside it
					// refers to the handler, not the activity.
					CustomDialog dialog = new CustomDialog(MainActivity.this, R.style.VelrelorDialog, R.layout.layout_dia_notice, this);
					dialog.show();
					((TextView) dialog.findViewById(R.id.txtView_notice_info)).setText(((Notice) msg.obj).getContent());
					dialog.findViewById(R.id.btn_notice_ok).setOnClickListener(new DismissClick(dialog));
				} else if (msg.obj instanceof Client && ((Client) msg.obj).getVersion().compareTo(VelrelorApplication.VESION_NAME) > 0) {
					// Reached only when the server's version string sorts after VESION_NAME under
					// String.compareTo, a character-by-character comparison; the toast appends the
					// server version.
					ShowManager.showToast(MainActivity.this, getString(R.string.update_version) + ((Client) msg.obj).getVersion());
				}
				break;
			case Const.EXIT:// 退出
				VelrelorApplication.getInstance().clear();
				VelrelorApplication.getInstance().exit();
				break;
			case Const.TIMER_CLOSE:// 定时关闭, obj is the delay in ms or -1 to cancel
				// stopTimer is called before anything is scheduled, so a value of -1, or any value
				// not above 0, ends here with nothing scheduled.
				VelrelorApplication.stopTimer();
				if ((Integer) msg.obj > 0) {
					// The delay is the message value in milliseconds; e.g. 1800000 pauses playback
					// 30 minutes after this message.
					VelrelorApplication.getTimer().schedule(new TimerTask() {
						@Override
						public void run() {
							// A TimerTask runs on the timer's own thread; posting through mHandler
							// moves the pause call back to the main thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									VelrelorApplication.getInstance().getPlayerEngineInterface().pause();
								}
							});
						}
					}, (Integer) msg.obj);
				}
				break;
			case 201:// 登录提示: to the account page
				openPage(FragmentUri.Account);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Registers with the application; onDestroy removes it again.
		VelrelorApplication.getInstance().addActivity(this);
		mTitle = (TextView) findViewById(R.id.actionbar_title);
		mBack = (ImageView) findViewById(R.id.actionbar_back);
		mViewShow = findViewById(R.id.view_contents);
		mViewPlayer = findViewById(R.id.view_player);
		mMenus = (LinearLayout) findViewById(R.id.actionBar);
		mMenuItems = (LinearLayout) findViewById(R.id.actions);
		mBack.setOnClickListener(this);
		findViewById(R.id.imb_menu).setOnClickListener(this);
		findViewById(R.id.imb_search).setOnClickListener(this);
		String[] menus = { getString(R.string.title_online), getString(R.string.title_myfagu), getString(R.string.title_setting) };
		// One menu-bar entry per PageType, tagged with its type so onClick can open that type's
		// drop-down; its text is picked from menus by ordinal.
		for (PageType type : PageType.values()) {
			TextView menu = (TextView) getLayoutInflater().inflate(R.layout.menu_item_online, mMenus, false);
			menu.setText(menus[type.ordinal()]);
			menu.setTag(type);
			menu.setOnClickListener(this);
			mMenus.addView(menu);
		}
		// Stored before any menu is shown, so the Charts title lookup in showMenu and openPage
		// finds it.
		VelrelorApplication.getTitles().put(FragmentUri.Charts, getString(R.string.online_charts));

		// The player listener is set here, before any chapter can reach play().
		VelrelorApplication.getInstance().setPlayerEngineListener(new PlayerFragment(this));
		// Billing is set up once per activity and released by destoryPay in onDestroy.
		new Googlebilling(this, this);
		Googlebilling.initPay();
		// the CDN header, off the UI thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				VelrelorApplication.setCDNEntity(ParseResultFromHttp.getCDNHeader(VelrelorApplication.getUriUtil().getCDNAddress()));
			}
		}).start();
		// The version check reports a Client to mHandler under LOADED_DATA, which may raise the
		// update toast.
		load(LoadFragmentDataDialog.ReturnMode.Version, VelrelorApplication.getUriUtil().getUpdateUrl());
		// The first page sits at the bottom of the stack, so back on it reaches the exit dialog
		// instead of popping.
		openPage(FragmentUri.Recommend);
	}

	@Override
	protected void onDestroy() {
		VelrelorApplication.getInstance().removeActivity(this);
		Googlebilling.destoryPay();
		super.onDestroy();
	}

	/**
	 * Each call makes a new loading dialog; the parsed result arrives at mHandler as LOADED_DATA,
	 * or null after the dialog's failure toast.
	 */
	private void load(LoadFragmentDataDialog.ReturnMode mode, String url) {
		LoadFragmentDataDialog dialog = new LoadFragmentDataDialog(this, R.string.load_loading, R.string.load_fail);
		dialog.initDialog(mHandler, mode);
		dialog.execute(url);
	}

	/**
	 * Shows the menu of one page type below the menu bar.
	 */
	private void showMenu(PageType type) {
		// Old items are removed first, so switching between menu types never stacks entries.
		mMenuItems.removeAllViews();
		// Copied into an Object list because the online menu mixes FragmentUri values with
		// NewsType values.
		ArrayList<Object> items = new ArrayList<Object>(VelrelorApplication.getResourceManager().getFragmentUriByType(type));
		String[] settings = getResources().getStringArray(R.array.menus_setting);
		if (type == PageType.online) {
			items.add(FragmentUri.Exclusive);
			items.add(NewsFragment.NewsType.TuDou);
			items.add(NewsFragment.NewsType.YouKu);
		}
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			// A FragmentUri takes its title from the application's title map; any other item uses
			// toString.
			String title = item instanceof FragmentUri ? VelrelorApplication.getTitles().get(item) : item.toString();
			TextView view = (TextView) getLayoutInflater().inflate(R.layout.menu_item_setting, mMenuItems, false);
			// A FragmentUri with no stored title falls back by position to menus_setting, so its
			// position must lie inside that array; e.g. the third item without a title shows
			// settings[2].
			view.setText(title == null ? settings[i] : title);
			view.setTag(item);
			view.setOnClickListener(this);
			mMenuItems.addView(view);
		}
		mMenuItems.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Branches are checked in this order; back and search are matched by view id before any
		// tag is looked at.
		if (v.getId() == R.id.actionbar_back) {
			onBackPressed();
		} else if (v.getId() == R.id.imb_search) {
			openPage(FragmentUri.Search);
		} else if (v.getId() == R.id.imb_menu || tag instanceof PageType) {
			// The menu button toggles: it hides an open drop-down, otherwise shows the online
			// menu. A menu-bar entry always shows its own type's menu, replacing whatever is open.
			if (mMenuItems.getVisibility() == View.VISIBLE && v.getId() == R.id.imb_menu) {
				mMenuItems.setVisibility(View.GONE);
			} else {
				showMenu(tag instanceof PageType ? (PageType) tag : PageType.online);
			}
		} else if (tag instanceof FragmentUri) {
			// The drop-down is hidden before opening, so it does not cover the new page.
			mMenuItems.setVisibility(View.GONE);
			openPage((FragmentUri) tag);
		} else if (tag instanceof NewsFragment.NewsType) {
			mMenuItems.setVisibility(View.GONE);
			// news pages have no FragmentUri
			showPage(null, NewsFragment.newInstance((NewsFragment.NewsType) tag), tag.toString());
		}
	}

	/**
	 * Opens the page of a menu item; the sleep timer, cache cleaning, about and notice are dialogs
	 * or toasts over the current page.
	 */
	private void openPage(FragmentUri uri) {
		// page stays null for the dialog and toast cases and for unlisted uris, which leaves the
		// stack and the action bar untouched.
		Fragment page = null;
		switch (uri) {
		case Recommend:
			page = new RecommendFragment();
			break;
		// Booklib and Channel build the same fragment type but keep their own uri and title.
		case Booklib:
		case Channel:
			page = new ChannelFragment();
			break;
		case Charts:
			page = new ChartsFragment();
			break;
		case Exclusive:
			page = new ExclusiveFragment();
			break;
		case Collector:
			page = new CollectFragment();
			break;
		case Offline:
			page = new OffLineFragment();
			break;
		case Account:
			page = AccountFragment.newInstance(null);
			break;
		case Paid:
			page = new PaidFragment();
			break;
		case History:
			page = new HistoryFragment();
			break;
		case FeedBack:
			page = CommentFragment.newInstance(null);
			break;
		case Vip:
			page = new VipFragment();
			break;
		case Search:
			page = new SearchFragment();
			break;
		case Timer:
			// Dialogs get mHandler, so whatever they send is handled by its switch.
			new TimerDialog(this, R.style.VelrelorDialog, R.layout.layout_timer, mHandler).show();
			break;
		case About:
			new AboutDialog(this, R.style.VelrelorDialog, R.layout.layout_dia_about, mHandler).show();
			break;
		case Clean:
			// Deletes only the files directly inside the image directory; listFiles returns null
			// when the directory cannot be listed, which the loop condition treats as empty.
			File[] files = FileManager.getDirFile(API.ROOT_IMG).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			ShowManager.showToast(this, R.string.str_clean_img_success);
			break;
		case Notice:
			// The notice arrives later at mHandler, which shows it in a dialog.
			load(LoadFragmentDataDialog.ReturnMode.Notice, VelrelorApplication.getUriUtil().getNoticeUrl());
			break;
		default:
			break;
		}
		if (page != null) {
			// Uris without a stored title show the app name.
			String title = VelrelorApplication.getTitles().get(uri);
			showPage(uri, page, title == null ? getString(R.string.app_name) : title);
		}
	}

	/**
	 * Hides the current page and shows the new one on top of it.
	 */
	private void showPage(FragmentUri uri, Fragment page, String title) {
		// Hiding rather than removing the previous top keeps its fragment and state, so back can
		// show it again.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mPages.size() > 0) {
			ft.hide(mPages.get(mPages.size() - 1));
		}
		// commit runs asynchronously, but the stacks are updated at once, so showTop already
		// reflects the new page.
		ft.add(R.id.onlinecontent, page).commit();
		mPages.add(page);
		mUris.add(uri);
		mTitles.add(title);
		showTop();
	}

	private void showTop() {
		// Needs a non-empty stack; showPage pushes before calling, and onBackPressed keeps at
		// least one page.
		int top = mPages.size() - 1;
		mCurrentUri = mUris.get(top);
		mTitle.setText(mTitles.get(top));
		// The back arrow shows only when there is a page to return to: hidden with one page (top
		// 0), shown with two (top 1).
		mBack.setVisibility(top > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back closes the topmost layer first: drop-down, large player, second level, page, and
		// only then asks to exit.
		if (mMenuItems.getVisibility() == View.VISIBLE) {
			mMenuItems.setVisibility(View.GONE);
		} else if (mViewPlayer.getVisibility() == View.VISIBLE) {
			mViewPlayer.setVisibility(View.GONE);
			mViewShow.setVisibility(View.VISIBLE);
		} else if (mSecondLevel != null && mSecondLevel.isShown()) {
			// Restores the first level and clears mSecondLevel so the next back pops the page;
			// showTop recomputes the back arrow that setOnOfflineItemClickListen forced visible.
			mSecondLevel.setVisibility(View.GONE);
			mFirstLevel.setVisibility(View.VISIBLE);
			mSecondLevel = null;
			showTop();
		} else if (mPages.size() > 1) {
			// All three stacks shrink together, and one transaction removes the page and shows the
			// one below.
			Fragment top = mPages.remove(mPages.size() - 1);
			mUris.remove(mUris.size() - 1);
			mTitles.remove(mTitles.size() - 1);
			getSupportFragmentManager().beginTransaction().remove(top).show(mPages.get(mPages.size() - 1)).commit();
			showTop();
		} else {
			// On the first page the exit dialog gets mHandler, whose EXIT case clears and exits
			// the application.
			new ExitDialog(this, R.style.VelrelorDialog, R.layout.layout_exit, mHandler).show();
		}
	}

	private void showBook(int bookId, int categoryId, int categoryCash) {
		// The book page reuses the current action-bar title.
		showPage(FragmentUri.BookInfo, BookInfoFragment.newInstance(bookId, categoryId, categoryCash), mTitle.getText().toString());
	}

	private void showCategory(int categoryId, String title) {
		showPage(FragmentUri.listInfo, ListInfoFragment.newInstance(categoryId), title);
	}

	private void play(ArrayList<Album> albums, int index) {
		Playlists playlist = new Playlists(this);
		playlist.addTracks(albums);
		playlist.select(index);
		// The playlist, with index already selected, is opened before play, so playback starts on
		// that chapter.
		VelrelorApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
		VelrelorApplication.getInstance().getPlayerEngineInterface().play();
	}

	// ---------------------------------- OnVelrelorItemClickListen ----------------------------------

	/**
	 * Recommend sends a slide with false (a book when bookId > 0, else the category in categoryId)
	 * and a list row with true; Exclusive sends a cover with false and a category with true.
	 */
	@Override
	public void setOnVelrelorItemClick(FragmentUri item, int bookId, int categoryId, int categoryCash, boolean isSendBook) {
		// Checked in order; anything the first three cases miss opens the book page.
		if (item == FragmentUri.FeedBack) {
			openPage(FragmentUri.FeedBack);
		} else if (item == FragmentUri.Exclusive && isSendBook) {
			// The category page opens with a null title; posting defers the lookup until
			// ExclusiveFragment has stored the name, and the runnable rewrites only the top entry
			// of mTitles, which showTop reads.
			showCategory(categoryId, null);
			// ExclusiveFragment stores the category name in mListNameMap after this call
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTitles.set(mTitles.size() - 1, mListNameMap.get(FragmentUri.Exclusive));
				}
			});
		} else if (item == FragmentUri.Recommend && !isSendBook && bookId <= 0) {
			// A slide without a book (bookId 0 or below) opens its category, titled with the
			// current action-bar title.
			showCategory(categoryId, mTitle.getText().toString());
		} else {
			showBook(bookId, categoryId, categoryCash);
		}
	}

	@Override
	public void setOnVelrelorItemClick(FragmentUri item, int bookId, int categoryId, int categoryCash, boolean isSendBook, String hotQueryWords) {
		// The search words are not used here.
		setOnVelrelorItemClick(item, bookId, categoryId, categoryCash, isSendBook);
	}

	@Override
	public void setOnButtonClickListen(FragmentUri item) {
		openPage(item);
	}

	@Override
	public void setOnListItemClickListen(FragmentUri item, int book_id) {
	}

	@Override
	public void setOnListItemClickListen(FragmentUri item, int chapter_id, int chapter_list) {
	}

	@Override
	public void setOnListItemClickListen(FragmentUri item, int categoryId, int category_cashId, int user_id) {
	}

	/**
	 * Charts and Search send (book id, category id, category cash); History sends the start
	 * position third, which the book page does not need.
	 */
	@Override
	public void setOnListItemClickListen(FragmentUri item, int bookId, int categoryId, int categoryCash, int type) {
		// type is ignored, and History passes cash 0; e.g. History sending (12, 3, 450) opens book
		// 12 in category 3 with cash 0.
		showBook(bookId, categoryId, item == FragmentUri.History ? 0 : categoryCash);
	}

	/**
	 * A page showing its second level; back shows the first again.
	 */
	@Override
	public void setOnOfflineItemClickListen(View book_btn, View chapter_btn) {
		// Only the views are stored; onBackPressed later hides chapter_btn and shows book_btn.
		mFirstLevel = book_btn;
		mSecondLevel = chapter_btn;
		// Forced visible even on the first page, since back now has a level to return to.
		mBack.setVisibility(View.VISIBLE);
	}

	// ---------------------------------- OnVelrelorChapterListListen ----------------------------------

	@Override
	public void setOnChapterClick(ArrayList<Album> mChapters, int position) {
		// Both chapter callbacks start playback the same way.
		play(mChapters, position);
	}

	@Override
	public void setOnPlayList(ArrayList<Album> mChapters, int position) {
		play(mChapters, position);
	}

	/**
	 * @param layoutId the layout of the login prompt
	 */
	@Override
	public void setNeedlogin(int layoutId) {
		// The login prompt gets mHandler, so its messages reach that handler's switch.
		new KeycodeDialog(this, R.style.VelrelorDialog, mHandler, layoutId, null).show();
	}

	@Override
	public void showCommentPage(Book book) {
		// Pushed with the FeedBack uri but built for this book; the title comes from the title map
		// and may be null.
		showPage(FragmentUri.FeedBack, CommentFragment.newInstance(book), VelrelorApplication.getTitles().get(FragmentUri.FeedBack));
	}

	@Override
	public void setOnShowChapters(int bookId, boolean hasBought, Book book, FragmentUri uri) {
		// Only book is used, and it must be non-null since its name becomes the title.
		showPage(FragmentUri.Chapter, ChapterFragment.newInstance(book), book.getName());
	}

	@Override
	public void setOnUpdateUserInfo() {
	}

	@Override
	public void setOnPayClick(float paycash, int cashId, int fromwhere, int mBookId, String key, int cashTimes, Handler handler) {
	}

	@Override
	public void setOnPayClick(float paycash, int cashId, int fromwhere, String key, int cashTimes, Handler handler) {
	}

	/**
	 * Click listener that closes the notice dialog it was built with.
	 */
	private class DismissClick implements View.OnClickListener {
		private CustomDialog mDialog;

		public DismissClick(CustomDialog dialog) {
			mDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	}
}
