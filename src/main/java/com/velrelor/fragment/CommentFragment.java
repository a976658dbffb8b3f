/*
 * Sends a comment from a logged-in user to the feedback URL. A button tap must pass three checks
 * in turn: a non-null version name, a stored user id above zero and non-empty text. The POST then
 * runs on a worker thread, and its result is handed back through mHandler. On success the text box
 * is cleared, a toast is shown and the host activity is told to move to the FeedBack screen.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Book;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.FragmentUri;
import com.velrelor.util.HttpMode;
import com.velrelor.util.ParseListUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 全站评论
 */
public class CommentFragment extends Fragment implements View.OnClickListener{

	private Button mBtnComment;
	private EditText mViewContent;
	
	/**
	 * Copied from VelrelorApplication in onCreate; while it is null, a tap does nothing at all.
	 */
	private String mVersionName = null;
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;//监听到Item被点击，二级返回到一级
	
	private ParseListUtil mParseListUtil;
	
	private SharedPreManager mSharedPreManager;
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds the
	 * fragment; the worker thread uses it to get back onto that thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, null);
		mViewContent = (EditText) view.findViewById(R.id.editText_comment);
		
		mBtnComment = (Button) view.findViewById(R.id.btn_comment);
		mBtnComment.setOnClickListener(this);
		
		return view;
	}

	public static CommentFragment newInstance(Book book) {
		return new CommentFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mClickListen =  (ClickListenManager.OnVelrelorItemClickListen) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParseListUtil = new ParseListUtil(getActivity());
		mSharedPreManager = new SharedPreManager(getActivity());
		mVersionName = VelrelorApplication.VESION_NAME;
	}
	
	@Override
	public void onClick(View v) {
		
		if (mVersionName == null) {
			
			
		}else {
			
			// Any value of zero or below counts as logged out and only shows the login toast.
			int userId = mSharedPreManager.getInt(SharedPreManager.USER_KEY);
			
			if(userId > 0){
				
				String txtCotent = mViewContent.getText().toString();
				// Only an empty string or the literal text null is refused; whitespace-only text
				// is sent as it is.
				if(txtCotent == null || txtCotent.equals("") || txtCotent.equals("null")){
					ShowManager.showToast(getActivity(), R.string.str_commentnotnull);
				}else{
					// Declared final so the worker runnable can capture them.
					final String url = VelrelorApplication.getUriUtil().getFeedBackUrl();
					final List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
					params.add(new BasicNameValuePair("uid", userId+""));
					params.add(new BasicNameValuePair("content", txtCotent));
					// The POST runs on a worker thread and the result is handled on the UI thread.
					// It counts as success only if PayManager.isPayVerify accepts it; otherwise no
					// message is shown and the text stays.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String result = new HttpManager().getParseResult(HttpMode.POST, url, params);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									boolean isFeed = PayManager.isPayVerify(result);
									if (isFeed) {
										ShowManager.showToast(getActivity(), R.string.str_commented);
										mViewContent.setText(null);
										mClickListen.setOnVelrelorItemClick(FragmentUri.FeedBack, 0, 0, 0,true);
									}
								}
							});
						}
					}).start();
				}
				
			}else{
				ShowManager.showToast(getActivity(), R.string.collect_needtologin);
			}
		}
	}
}
