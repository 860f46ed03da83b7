/*
 * Supplies the consumption pager with four chart pages and their localized tab titles. The pages
 * are the hourly, daily, monthly and yearly charts, each created by position through its
 * newInstance factory. A static helper turns the string series into doubles for the charts.
 */
package com.peldavia.v7pelletburner;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.v7pelletburner.fragments.Chart12Months;
import com.peldavia.v7pelletburner.fragments.Chart12Years;
import com.peldavia.v7pelletburner.fragments.Chart24Days;
import com.peldavia.v7pelletburner.fragments.Chart24Hour;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This adapter controls what fragment is shown in the view pager
 */
public class ConsumptionViewPagerAdapter extends FragmentPagerAdapter {
	Context context;
	ArrayList<HashMap<String, String>> data;
	final int PAGE_COUNT = 4;
	/**
	 * Built when the adapter is constructed, so the titles use the language loaded at that time.
	 * Their order must match the cases in getItem.
	 */
	private String tabtitles[] = new String[] { 
			"24 " + LanguageLoaderSingleton.getStringFromLanguage("lng_hours"),
			"24 " + LanguageLoaderSingleton.getStringFromLanguage("lng_days"), 
			"12 " + LanguageLoaderSingleton.getStringFromLanguage("lng_months"),
			"13 " + LanguageLoaderSingleton.getStringFromLanguage("lng_years")
	};

	public ConsumptionViewPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	/** 
	 * Returns the total number of tabs
	 */
	@Override
	public int getCount() {
		Logs.getInstance().createLog("Total Charts To Load ",
				String.valueOf(PAGE_COUNT));
		return PAGE_COUNT;
	}

	/**
	 * Returns the fragment for the position (tab).
	 */
	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 3 return null; getCount limits the pager to these four.
		switch (position) {
		case 0:
			return Chart24Hour.newInstance();
		case 1:
			return Chart24Days.newInstance();
		case 2:
			return Chart12Months.newInstance();
		case 3:
			return Chart12Years.newInstance();
		}
		return null;
	}

	/**
	 * Returns the page title for the top indicator
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return tabtitles[position];
	}

	/**
	 * converts the string values for the y axis into double type
	 */
	public static double[] convertToDoubleArray(String[] arraysList) {
		// Values below 0.01, such as "0" after rounding, become Double.MAX_VALUE, and the others
		// are parsed as they are. For example, {"0","2.5"} gives {MAX_VALUE, 2.5}. A non-numeric
		// entry throws NumberFormatException to the caller.
		double[] convertedValues = new double[arraysList.length];

		for (int i = 0; i < arraysList.length; i++) {
			if (Double.parseDouble(arraysList[i]) < 0.01) {
				convertedValues[i] = Double.MAX_VALUE;
			} else {
				convertedValues[i] = Double.parseDouble(arraysList[i]);
			}
		}
		return convertedValues;
	}
	
	/**
	 * POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged rebuilds
	 * all of them.
	 */
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}

}
