/*
 * Binds purchase records from mList into rows of item_buyrecord, showing a one-based row number, a
 * name, a purchase type, a formatted purchase time and a period label. Type codes 1 to 3 and
 * product ids pick string resources, and a ViewHolder kept in each row's tag limits the five view
 * lookups to the first inflation.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.entity.BuyRecordInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BuyRecordAdapter extends VelrelorAdapter<BuyRecordInfo> {

	public BuyRecordAdapter(Context context, Activity activity) {
		super(context, activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a freshly inflated row looks up its views; a recycled row reuses the holder in its
		// tag, so every setText below must run on each call to replace the old row's values.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_buyrecord, null);
			vh.type = (TextView) convertView.findViewById(R.id.type_record);
			vh.name = (TextView) convertView.findViewById(R.id.title_record);
			vh.time = (TextView) convertView.findViewById(R.id.buy_time_record);
			vh.index = (TextView) convertView.findViewById(R.id.txtview_index_record);
			vh.timeLong = (TextView) convertView.findViewById(R.id.buy_time_long_record);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		BuyRecordInfo mBuyRecordInfo = mList.get(position);
		
		// Any type other than 1, 2 or 3 leaves strType null, which setText shows as empty text.
		String strType = null;
		switch(mBuyRecordInfo.getType()){
			case 1:
				strType = mContext.getResources().getString(R.string.buy_str_version);
				break;
			case 2:
				strType = mContext.getResources().getString(R.string.buy_str_category);
				break;
			case 3:
				strType = mContext.getResources().getString(R.string.buy_str_single_book);
				break;
		}
		
		String strTimeLong = null;
		// Built per row with an English locale and the device's default time zone; a createtime of
		// "90" becomes 90000 milliseconds and prints as 90 seconds past the epoch in that zone,
		// while a null or non-numeric createtime makes parseLong throw.
		SimpleDateFormat timeformat = new SimpleDateFormat( "yyyy-MM-dd HH:mm", Locale.ENGLISH);
		// Maps a product id to its period label. velrelor005 and velrelor007 share one label. An
		// unknown id leaves the period view with null text, and a null id makes the string switch
		// throw NullPointerException.
		switch(mBuyRecordInfo.getProductid()){
			case "velrelor001":
				strTimeLong = mContext.getResources().getString(R.string.buy_str_alltime);
				break;
			case "velrelor002":
				strTimeLong = mContext.getResources().getString(R.string.account_str_vip_chose_1);
				break;
			case "velrelor003":
				strTimeLong = mContext.getResources().getString(R.string.account_str_vip_chose_2);
				break;
			case "velrelor004":
				strTimeLong = mContext.getResources().getString(R.string.account_str_vip_chose_4);
				break;
			case "velrelor005":
				strTimeLong = mContext.getResources().getString(R.string.buy_str_shiting);
				break;
			case "velrelor006":
				strTimeLong = mContext.getResources().getString(R.string.account_str_vip_chose_3);
				break;
			case "velrelor007":
				strTimeLong = mContext.getResources().getString(R.string.buy_str_shiting);
				break;
		}
		
		// createtime 以秒为单位
		String strCreatetime = timeformat.format(Long.valueOf(Long.parseLong(mBuyRecordInfo.getCreatetime())*1000));
		
		// A name that is null, the literal text "null" or only whitespace falls back to the
		// buy_version string.
		if(mBuyRecordInfo.getName()==null || mBuyRecordInfo.getName().equals("null") || mBuyRecordInfo.getName().trim().equals(""))
			vh.name.setText(mContext.getResources().getString(R.string.buy_version));
		else
			vh.name.setText(mBuyRecordInfo.getName());
		// The first row reads 1.
		vh.index.setText((position+1)+"");
		vh.type.setText(strType);
		vh.time.setText(strCreatetime);
		vh.timeLong.setText(strTimeLong);
		return convertView;
	}

	class ViewHolder{
		TextView name;
		TextView type;
		TextView time;
		TextView index;
		TextView timeLong;
	}
}
