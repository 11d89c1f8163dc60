/*
 * Lists the given titles in the platform's single-choice row, whose check mark follows the
 * ListView's choice mode.
 */
package com.zendarel.utility;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Single-choice rows of ringtone titles for the notification-sound dialog of PushMessageSetting.
 */
public class RingtoneItemAdapter extends ArrayAdapter<String> {

	public RingtoneItemAdapter(Context context, String[] titles) {
		super(context, android.R.layout.simple_list_item_single_choice, titles);
	}
}
