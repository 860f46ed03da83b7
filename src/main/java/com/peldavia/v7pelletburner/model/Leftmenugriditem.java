/*
 * Holds one left-menu entry: a language key for its title, an output text, an icon resource id and
 * a list of outputs that starts empty and grows through addOutput.
 */
package com.peldavia.v7pelletburner.model;

import android.content.Context;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Output;

import java.util.ArrayList;
import java.util.List;

/*
 * A class representing an item in the left menu. 
 * 
 */
public class Leftmenugriditem {
	public String title;//Menu Title
	public String outputText;//GetAll output Name
	public int iconImage;//resource Id for image
	public List<Output> outputs;
	
	public Leftmenugriditem(String title){
		this.title = title;
		outputs = new ArrayList<Output>();
	}
	/**
	 * Builds a new empty list on each call and does not read the context.
	 */
	public static ArrayList<Leftmenugriditem> getallIcons(Context context){
		ArrayList<Leftmenugriditem> items = new ArrayList<Leftmenugriditem>();
		return items;
	}
	public void addOutput(String name, String languageStr){
		// Translates the output's display name once, when it is added, and passes true as the
		// third argument.
		outputs.add(new Output(name,LanguageLoaderSingleton.getStringFromLanguage(languageStr),true));
	}
	public String getTitle() {
		// The field keeps the language key, and each call translates it again.
		return LanguageLoaderSingleton.getStringFromLanguage(title);
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getOutputText() {
		// Keeps the text before the first "(": "Pump (A)" gives "Pump ", and a text with no "("
		// comes back whole.
		return outputText.split("\\(")[0];
	}
	public void setOutputText(String outputText) {
		this.outputText = outputText;
	}
	public int getIconImage() {
		return iconImage;
	}
	public void setIconImage(int iconImage) {
		this.iconImage = iconImage;
	}
	
}
