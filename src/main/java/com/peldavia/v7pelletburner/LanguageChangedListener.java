/*
 * Declares a single no-argument callback, languageChanged, for implementers.
 */
package com.peldavia.v7pelletburner;

public interface LanguageChangedListener
{
	public void languageChanged();
}
