/*
 * Reads payment replies from the server and converts coin amounts to prices. One check accepts a
 * numeric result of 1, and another accepts a lifetime purchase or an end time not yet reached.
 */
package com.velrelor.manager;

import android.content.Context;

import com.velrelor.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
public static final int RATE= 100;
	
	private Context mContext;
	
	public PayManager(Context context) {
		this.mContext = context;
	}

	public static boolean isPayVerify(String jsonResult) {
		if(jsonResult != null) {
			try {
				JSONObject json = new JSONObject(jsonResult);
				Object result = json.opt("result");
				// Any numeric type passes, so 1 and 1.0 both count, but the string "1" does not.
				if(result instanceof Number && ((Number) result).doubleValue() == 1) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 是否终身 购买 和 是否到期
	 */
	public static boolean isReturnVerify(String jsonResult) {
		if(jsonResult != null) {
			try {
				JSONObject json = new JSONObject(jsonResult);
				if(!json.has("buy_lifetime"))
					return false;
				
				//终身 购买
				if("1".equals(json.opt("buy_lifetime")))
					return true;
				else {
					// Only the string "1" marks a lifetime purchase, so a numeric 1 falls through
					// to this end-time check. A missing end_time throws and the method returns
					// false.
					String endTime = json.getString("end_time");//购买到期时间
					long currentTime = (long)(Common.getCurrentTimeFromNetwork()/1000);
					long endtime_millions = Long.parseLong(endTime);
					// The network time is divided by 1000 before the comparison, and an end time
					// equal to that value still counts as unexpired.
					return endtime_millions<currentTime?false:true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public static int getPriceParseFromBobi(int bobi) {
		// Multiplies by RATE, so 5 coins give 500.
		return bobi*RATE;
	}
	

}
