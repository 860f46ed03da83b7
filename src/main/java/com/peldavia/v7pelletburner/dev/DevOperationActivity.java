package com.peldavia.v7pelletburner.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldavia.v7pelletburner.BaseActivity;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.develop;

import java.util.ArrayList;
import java.util.List;

/**
 * The developer options: the list of DevOptionsContent at the top and the chosen option's
 * fragment below it, titled in toolbar_layout. Development mode is on while this screen is shown.
 */
public class DevOperationActivity extends BaseActivity {

    @Override
    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_devoperation, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final List<Integer> ids = new ArrayList<Integer>(DevOptionsContent.ITEM_MAP.keySet());
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (Integer id : ids) {
            titles.add(DevOptionsContent.ITEM_MAP.get(id).content);
        }
        ListView list = (ListView) v.findViewById(R.id.devoperation_list);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showOption(ids.get(position));
            }
        });
    }

    private void showOption(int id) {
        Fragment fragment;
        switch (id) {
            case 1:
                fragment = new DevControllerFragment();
                break;
            case 2:
                fragment = new DevInfoFragment();
                break;
            case 3:
                fragment = new DevFirmwareFragment();
                break;
            default:
                fragment = new DevLiveMenuFragment();
                break;
        }
        Bundle args = new Bundle();
        args.putInt(DevControllerFragment.ARG_ITEM_ID, id);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.devoperation_detail_container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        develop.setDevelopMode(true);
    }

    @Override
    protected void onPause() {
        develop.setDevelopMode(false);
        super.onPause();
    }
}
