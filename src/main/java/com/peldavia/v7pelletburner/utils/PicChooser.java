package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.peldavia.adaptors.PicAdaptor;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.v7pelletburner.R;

public class PicChooser extends AlertDialog.Builder {

    View v;
    GridView gridView;

    public PicChooser(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.pic_chooser, null);
        gridView = (GridView) v.findViewById(R.id.pic_grid);
    }

    @Override
    public AlertDialog show() {

        setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);

        gridView.setAdapter(new PicAdaptor(gridView.getContext(), R.layout.pic_chooser_item));
        setView(v);
        return super.show();


    }
}
