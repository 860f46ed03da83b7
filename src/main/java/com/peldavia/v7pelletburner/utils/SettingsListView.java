/*
 * A ListView in which at most one row can be checked at a time, set in its single constructor.
 */
package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.widget.ListView;

public class SettingsListView extends ListView {

	public SettingsListView(Context context) {
		super(context);
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
}
