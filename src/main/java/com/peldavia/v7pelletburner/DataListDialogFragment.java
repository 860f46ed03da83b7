package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic dialog for selecting items from a list
 * 
 * 
 */
public class DataListDialogFragment extends DialogFragment {
	/**
	 * Entries shown in the list, read from the "data" argument; the position passed to the
	 * listener indexes into this array.
	 */
	String[] data;
	
	
	//title to be displayed
	String title;
	
	//current value, checked in the list when the dialog opens
	String currentValue;
	
	//current value with its header, shown on top of the dialog
	String currentValueWithHeader;
	
	//Text showing the current value
	TextView currentText;
	ListView list;
	
	//position inside data array of the value from data
	int dataPosition = 0;
	
	/**
	 * Listener that will get called when a data entry was selected
	 * If no listener was set the fragment will use the calling activity
	 */
	public interface DataDialogListener{
		public void onDataSelected(int dataPosition);
	}
	
	/**
	 * Listener that will get called when a data entry was selected
	 * Will override the listener implemented by calling activity
	 */
	DataDialogListener dataDialogListener;
	
	
	/**
	 * @param dataDialogListener - the listener that will receive the callback
	 */
	public void setDataDialogListener(DataDialogListener dataDialogListener){
		this.dataDialogListener  = dataDialogListener;
	}
	
	
	@Override
	/**
	 * @param savedInstanceState
	 * @return dialog
	 * 
	 * inflates layout and adds functionality for dialog positive and negative button
	 * 
	 * if a DataListener is present it will receive the request
	 * else it will try to get one (if implemented by activity this fragment was called)
	 * 
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		LayoutInflater inflater;
		View view;
		
		//instantiate layout 
		//tablet has separate layout for smaller size, changes positioning
		if (((BaseActivity)getActivity()).showTabletLayout()) {
			inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.tablet_country_dialog_fragment, null);
		}
		else {
			inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.country_dialog_fragment, null);
		}
	
		//get listview from layout and data to set as content for it
		list = (ListView) view.findViewById(R.id.dialoglist);
		currentText = (TextView) view.findViewById(R.id.txtCurrent);
		data = getArguments().getStringArray("data");
		title = getArguments().getString("title");
		currentValue = getArguments().getString("currentValue");
		currentValueWithHeader = getArguments().getString("currentValueWithHeader");	
		
		//setup selected value
		currentText.setText(currentValueWithHeader);
		
		//setup listview row ( theme and current position)
		ArrayAdapter<String> adapter = null;
		if (((BaseActivity)getActivity()).showTabletLayout()) {
			adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.tablet_row_gallery_list,
					data);
		}
		else {
			adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.row_gallery_list,
					data);
		}
		
		//setupd listener for item selected
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				// Only remembers the tap; nothing is reported until OK is pressed, so dataPosition
				// keeps the current value's row if the user never taps a row.
				dataPosition = position;
			}
		});
		
		//setup current item selected in main list
		int selectedPosition = adapter.getPosition(currentValue);
		// Marks the row as checked and starts dataPosition on it, so pressing OK right away
		// reports this row.
		list.setItemChecked(selectedPosition, true);
		if (selectedPosition >= 0)
			dataPosition = selectedPosition;
				
	
		//show dialog with ok button  
		ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);	    
	    AlertDialog.Builder builder  = new AlertDialog.Builder(cw);	            
	    builder.setTitle(title);  
	    builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
	       @Override
		public void onClick(DialogInterface dialog, int which) {
	    	    //return the selected position to the listener or the requesting activity
	    	    if(dataDialogListener != null)
	    	    	dataDialogListener.onDataSelected(dataPosition);
	    	    else {
	    	    	((DataDialogListener) getActivity()).onDataSelected(dataPosition);
	    	    	// Dismiss is only called on this branch, but the AlertDialog button closes the
	    	    	// dialog on either branch anyway.
	    	    	dialog.dismiss();
	    	    }
	    	}
	     }); 
	    // A null listener on the negative button just closes the dialog without calling back.
	    builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);
	  	builder.setView(view);
	
		return builder.create();
	}
	
	
	/**
	 * Parse a string and tries to extract numbers only and letters
	 * 
	 * @param str_data string to be parsed
	 * @return list of string tokens containing only digits or letters
	 * 
	 */
	private List<String> Parse(String str_data) {
		Matcher matcher;
		// Lower and upper case runs are separate alternatives, so "ab12CD" gives ["ab", "12",
		// "CD"] and "aB" gives ["a", "B"]; any other character splits tokens and is dropped.
		String regex = "[0-9]+|[a-z]+|[A-Z]+";
		List<String> matchList = new ArrayList<String>();
		Pattern regexPattern = Pattern.compile(regex);
		matcher = regexPattern.matcher(str_data);
		while (matcher.find()) {
		    matchList.add(matcher.group());
		}
		// Empty input or input with no letters or digits gives an empty list.
		return matchList;
	}

}
