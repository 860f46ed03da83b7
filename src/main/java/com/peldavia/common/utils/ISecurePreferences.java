/*
 * Holds two string constants, a key prefix and a preferences name.
 */
package com.peldavia.common.utils;

public interface ISecurePreferences {
	static final String KEY_MIN_MAX = "min_max_values_";
	static final String PREFS_NAME = "appData";
}
