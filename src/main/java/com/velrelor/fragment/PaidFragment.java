/*
 * Shows the logged-in user's purchase records. onCreate posts the stored user id to the buy-record
 * address through a LoadFragmentDataDialog, and mHandler fills the list view when the records
 * arrive.
 */
package com.velrelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.BuyRecordAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.BuyRecordInfo;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消费记录: the user's purchase records from the server.
 */
public class PaidFragment extends Fragment {

	private ListView mListView;
	private BuyRecordAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paid, null);
		mListView = (ListView) view.findViewById(R.id.listview_paid);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in ChartsFragment, the load starts before onCreateView; its message arrives later.
		mAdapter = new BuyRecordAdapter(getActivity(), getActivity());
		// The id saved under USER_KEY is sent as its decimal text, so 42 is sent as "42".
		int uid = new SharedPreManager(getActivity()).getInt(SharedPreManager.USER_KEY);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid + ""));
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		LoadFragmentDataDialog dataDialog = new LoadFragmentDataDialog(getActivity(), R.string.load_loading, R.string.load_fail);
		dataDialog.setParams(params);
		dataDialog.initDialog(mHandler, LoadFragmentDataDialog.ReturnMode.Paid);
		dataDialog.execute(VelrelorApplication.getUriUtil().getBuyRecord());
	}

	/**
	 * Built when the fragment is constructed, so it exists before onCreate hands it to initDialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.LOADED_DATA:
				ArrayList<BuyRecordInfo> list = (ArrayList<BuyRecordInfo>) msg.obj;
				// A null or empty answer leaves the list view without an adapter, so the screen
				// stays empty.
				if (list != null && list.size() > 0) {
					mAdapter.setList(list);
					// This relies on onCreateView having set mListView before the load's message
					// is handled.
					mListView.setAdapter(mAdapter);
				}
				break;
			}
		}
	};
}
