/*
 * Shows a list of timer choices read from a string array and reports the choice to the handler
 * given to the constructor. The report is a Const.TIMER_CLOSE message whose object is a delay in
 * milliseconds. A list tap and the cancel button both close the dialog first and then send the
 * message; -1 means no timer.
 */
package com.velrelor.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velrelor.adapter.TimerItemAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.util.Const;

public class TimerDialog extends CustomDialog {

	private ListView mListView;
	private Button mTimeCanel;
	private Context mContext;
	private String[] time_data;
	private TimerItemAdapter adapter;

	public TimerDialog(Context context, int theme, int layout, Handler handler) {
		super(context, theme, layout, handler);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.listview_timer);
		mTimeCanel = (Button) findViewById(R.id.btn_timer_cancel);
		mTimeCanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// message 140 carries the timer delay in ms; -1 cancels the timer
				mHandler.sendMessage(mHandler.obtainMessage(
						Const.TIMER_CLOSE, -1));
			}
		});
		time_data = mContext.getResources().getStringArray(
				R.array.menus_timers);
		adapter = new TimerItemAdapter(mContext);
		adapter.setList(time_data);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dismiss();
				// Positions 0 to 4 give 10, 30, 60, 90 and 120 minutes; position 2, for example,
				// gives 60 * 60000 = 3,600,000 ms. Any other position keeps -1, the same value the
				// cancel button sends.
				int delayMs = -1;
				final int minuteValue = 60 * 1000;
				switch (position) {
				case 0:
					delayMs = minuteValue * 10;
					break;
				case 1:
					delayMs = minuteValue * 30;
					break;
				case 2:
					delayMs = minuteValue * 60;
					break;
				case 3:
					delayMs = minuteValue * 90;
					break;
				case 4:
					delayMs = minuteValue * 120;
					break;
				default:
					break;
				}
				// The int is boxed into the message's obj field, so the receiver reads an Integer.
				mHandler.sendMessage(mHandler.obtainMessage(
						Const.TIMER_CLOSE, delayMs));
			}
		});
	}

}
