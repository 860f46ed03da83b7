/*
 * Formats chart values as rounded whole numbers with grouping, so 1234567.8 becomes "1,234,568"
 * where the locale groups digits with commas.
 */
package com.peldavia.v7pelletburner.utils;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class graphValueFormatter implements ValueFormatter {

	private DecimalFormat df;
	
	public graphValueFormatter() {
		df = new DecimalFormat("###,###,##0");
	}
	@Override
	public String getFormattedValue(float arg0) {
		return String.valueOf(df.format(arg0));
	}
}
