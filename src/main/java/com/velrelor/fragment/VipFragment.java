/*
 * Lets the user pick one of four VIP options in a grid and starts a Googlebilling purchase for it.
 * onCreateView builds one grid row per index of SKUS and preselects index 0 through onItemClick.
 * onItemClick keeps the chosen index in mChosen and updates the time and price labels, and onClick
 * buys SKUS[mChosen].
 */
package com.velrelor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.pay.google.Googlebilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP: the VIP options with their Google products (the SKUs Googlebilling maps to a price);
 * buying goes to Google billing as type 4. Only the server's answer to the order makes a VIP.
 */
public class VipFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * SKUS, PRICES and NAMES are parallel arrays: index i of each describes the same option, so
	 * they must keep the same length and order. Index 2, for example, is "velrelor022", 699 and
	 * account_str_vip_chose_4.
	 */
	private static final String[] SKUS = { "velrelor021", "velrelor023", "velrelor022", "velrelor024" };
	/**
	 * Read only by getPrice, for the grid and price labels.
	 */
	private static final int[] PRICES = { 499, 599, 699, 999 };
	private static final int[] NAMES = { R.string.account_str_vip_chose_1, R.string.account_str_vip_chose_2,
			R.string.account_str_vip_chose_4, R.string.account_str_vip_chose_3 };

	private TextView mTime, mPrice;
	private int mChosen;
	private SharedPreManager mPreManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_vip, null);
		// Created here because both the name label and onClick read it.
		mPreManager = new SharedPreManager(getActivity());
		((TextView) view.findViewById(R.id.open_vip_name)).setText(mPreManager.getString(SharedPreManager.USER_NAME));
		mTime = (TextView) view.findViewById(R.id.open_vip_time);
		mPrice = (TextView) view.findViewById(R.id.open_vip_price);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < SKUS.length; i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", getString(NAMES[i]));
			row.put("price", getPrice(i));
			rows.add(row);
		}
		GridView grid = (GridView) view.findViewById(R.id.vip_chose_gview);
		grid.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.item_vip_grid, new String[] { "name", "price" },
				new int[] { R.id.vip_chose_diamonds, R.id.vip_chose_price }));
		grid.setOnItemClickListener(this);
		view.findViewById(R.id.btn_open_vip).setOnClickListener(this);
		// Preselects the first option, so mChosen and both labels are set even if the user buys
		// without tapping the grid.
		onItemClick(grid, null, 0, 0);
		return view;
	}

	private String getPrice(int i) {
		// For example, index 1 gives "599 " followed by the account_str_vip_dollor string.
		return PRICES[i] + " " + getString(R.string.account_str_vip_dollor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mChosen = position;
		mTime.setText(getString(R.string.account_str_vip_open_time_head) + getString(NAMES[position]));
		mPrice.setText(getPrice(position));
	}

	@Override
	public void onClick(View v) {
		if (!Googlebilling.CanUseGoogleIAP) {
			ShowManager.showToast(getActivity(), getString(R.string.pay_can_not_use_google));
			return;
		}
		// type 4 reports the order as mid=1 (VIP); item and category ids are not used
		Googlebilling.pauseInGoogle(SKUS[mChosen], mPreManager.getInt(SharedPreManager.USER_KEY), 0, 0, 4, null);
	}
}
