package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.PushPicTask;
import com.peldavia.v7pelletburner.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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

        GridView gridView = new GridView(getContext());
        final List<Integer> list = new ArrayList<>();
        list.add(R.raw.pic_ver10);
        list.add(R.raw.pic_ver7);

        gridView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.abc_list_menu_item_radio, list));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputStream imageStream = getContext().getResources().openRawResource(list.get(position));
                new PushPicTask(getContext()).execute(imageStream);
            }
        });
        setView(gridView);
        return super.show();


    }
}
