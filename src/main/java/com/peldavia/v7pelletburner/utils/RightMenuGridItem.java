/*
 * Holds the data for one entry of the right-hand grid menu: a title, a status text, an icon
 * resource and a list of Output rows, and builds the popup that lists those rows. makePopup
 * inflates two versions of the popup, a normal and a zoomed one, each with the translated title
 * and one inflated row per Output, and wraps both in a RightIconPopupWindow. updatePopup rebuilds
 * the rows of both versions from the current outputs list. Callers fill outputs through
 * clearOutputs and addOutput, and must call makePopup before updatePopup or getPopup return a
 * usable window.
 */
package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Output;
import com.peldavia.v7pelletburner.R;

import java.util.ArrayList;
import java.util.List;

public class RightMenuGridItem {
    private static final String TAG = "RightMenuGridItem";
	public String title;
	public String outputText;
	public int iconImage;
    public List<Output> outputs;
   public View v;
    public List<Output> getOutputs() {
        return outputs;
    }

    Context context;
	
	RightIconPopupWindow popup; 
	boolean leftSide;
	
	/**
	 * The title is stored as given and passed through the language loader each time getTitle reads
	 * it; outputs starts as an empty list.
	 */
	public RightMenuGridItem(Context context, String title,boolean leftSide){
		this.title = title;
		this.context = context;
		this.leftSide = leftSide;
        outputs=new ArrayList<>();
	}
	
	public RightIconPopupWindow getPopup() {
		return popup;
	}
	public void setPopup(RightIconPopupWindow popup) {
		this.popup = popup;
	}

    public void clearOutputs(){
        outputs.clear();
    }
    /**
     * The parameter text is translated before it is stored, and every row gets Boolean true as its
     * third value; a list is used, so adding the same pair twice gives two rows.
     */
    public void addOutput(String output, String parameter){
      outputs.add(new Output(output,(LanguageLoaderSingleton.getStringFromLanguage(parameter)),Boolean.valueOf(true)));
    }
	public String getTitle() {
		return LanguageLoaderSingleton.getStringFromLanguage(title);
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * For example "On (auto)" returns "On " with the trailing space kept, and text without a
	 * parenthesis comes back whole; setOutputText must have run first, because the field is null
	 * until then.
	 */
	public String getOutputText() {
		//keep only the part before any opening parenthesis
		return outputText.split("\\(")[0];
	}
	/**
	 * Only the exact string "999.9°C" is replaced by "N/A"; every other value is stored unchanged.
	 */
	public void setOutputText(String outputText) {
		this.outputText = outputText.equals("999.9°C") ? "N/A" : outputText;
	}
	public int getIconImage() {
		return iconImage;
	}
	public void setIconImage(int iconImage) {
		this.iconImage = iconImage;
	}


	/**
	 * Both layouts are built from the same outputs list, and leftSide is handed on to the popup
	 * unchanged.
	 */
	public void makePopup(){
		popup = new RightIconPopupWindow(context, getTitle(), makePopupLayout(false),makePopupLayout(true),leftSide);
	}
    /**
     * popup must already exist from makePopup. Both containers are emptied before refilling, so
     * the rows are not appended a second time.
     */
    public void updatePopup(){
        LinearLayout lv = (LinearLayout) (popup.getLayout()
                .findViewById(R.id.lvSubmenuFields));
        LinearLayout lv_zoomed = (LinearLayout) (popup.getLayoutZoomed()
                .findViewById(R.id.lvSubmenuFields));

        if (lv.getChildCount() > 0) {
            lv.removeAllViews();
        }

        if (lv_zoomed.getChildCount() > 0) {
            lv_zoomed.removeAllViews();
        }
        addPopUpsToView(lv,false);
        addPopUpsToView(lv_zoomed,true);
    }

	/**
	 * The inflated layout must contain txtTItle and lvSubmenuFields; it is inflated without a
	 * parent, and the popup window takes ownership of it.
	 */
	private View makePopupLayout(boolean zoomed){
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        if(zoomed){
           v = layoutInflater.inflate(R.layout.main_view_popup_zoomed, null);
        }else{
           v = layoutInflater.inflate(R.layout.main_view_popup, null);
        }


		TextView txtTitle = (TextView) (v
				.findViewById(R.id.txtTItle));
		
		txtTitle.setText(getTitle());


        LinearLayout lv = (LinearLayout) (v
                .findViewById(R.id.lvSubmenuFields));
        if(zoomed){
            addPopUpsToView(lv,true);
        }else{
            addPopUpsToView(lv,false);
        }


		return v;
	}
    /**
     * Inflates one row per Output in list order and shows the output number in one TextView and
     * the parameter plus ":" in the other. With an empty list the container is left unchanged.
     */
    private void addPopUpsToView(ViewGroup layout,boolean zoomed){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(Output o : outputs){
            View v;

            if(zoomed){
                v = layoutInflater.inflate(R.layout.outputs_mainview_zoomed, null);
            }else{
                v = layoutInflater.inflate(R.layout.outputs_mainview, null);
            }
            TextView outputNumber = (TextView) (v
                    .findViewById(R.id.output));

            TextView txtOutput = (TextView) (v
                    .findViewById(R.id.parameter));
            outputNumber.setText(o.getOutputNumber());
            txtOutput.setText(o.getParameter()+":");

            layout.addView(v);
        }
    }
}
