/*
 * Binds BaseLoadingDialog to String inputs and an ArrayList<Album> result; doInBackground returns
 * null and doStuffWithResult has an empty body.
 */
package com.velrelor.util;

import android.app.Activity;

import com.velrelor.entity.Album;
import com.velrelor.widget.BaseLoadingDialog;

import java.util.ArrayList;

public class LoadPlayerDialog extends BaseLoadingDialog<String, ArrayList<Album>> {

	public LoadPlayerDialog(Activity activity, int dialogId, int callerId) {
		super(activity, dialogId, callerId);
	}

	@Override
	public ArrayList<Album> doInBackground(String... params) {
		return null;
	}

	@Override
	public void doStuffWithResult(ArrayList<Album> result) {
		
	}

}
