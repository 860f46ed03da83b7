/*
 * Hosts two chart pages in a ViewPager and keeps it in step with a two-button RadioGroup, so
 * either control can change the page. While the activity exists, the Constants graph-view flag is
 * set, and GraphBackgroundThread skips preloading; onDestroy clears the flag. Going back first
 * cancels the async task of every ChartFragment registered as a UDPService connection listener.
 * The header and button labels come from the language loader, and the layout is chosen for phone
 * or tablet.
 */
package com.peldavia.v7pelletburner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.core.callback.ConnectionListener;
import com.peldavia.v7pelletburner.fragments.ChartFragment;

@SuppressWarnings("deprecation")
public class GraphActivity extends BaseActivity {

    public AsyncTask task1 = null;
    public AsyncTask task2 = null;
    PagerTabStrip strip;
    ViewPager pager;
    SparseArray<RadioButton> buttonID;
    RadioGroup rgb;
    TextView txtHeaderTop;
    RelativeLayout llback;
    TextView txtBack, txtHelp;
    RelativeLayout alarmLayout;
    LinearLayout main_container;

    @Override
    public void onBackPressed() {
        killThreads();
        super.onBackPressed();
    }

    /**
     * Runs on the UI thread and looks only at listeners that are ChartFragments, cancelling the
     * asyncTask of each one that has a task set.
     */
    public void killThreads() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : UDPService.getInstance().connectionListeners) {
                    if (listener instanceof ChartFragment) {
                        ChartFragment fragment = (ChartFragment) listener;
                        if (fragment.asyncTask != null) {
                            fragment.asyncTask.cancel(true);
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate; GraphBackgroundThread checks this flag before each fetch and
        // between fetches.
        Constants.setIsInGraphView(true);

        super.onCreate(savedInstanceState);


        txtHeaderTop = (TextView) v.findViewById(R.id.txtHeaderTop);
        txtBack = (TextView) v.findViewById(R.id.txtBack);
        txtHelp = (TextView) v.findViewById(R.id.txtHelp);
        llback = (RelativeLayout) v.findViewById(R.id.llBack);


        pager = (ViewPager) v.findViewById(R.id.pager);
        strip = (PagerTabStrip) v.findViewById(R.id.strip);
        rgb = (RadioGroup) v.findViewById(R.id.radioGroup1);

        // The tab strip is hidden, and the radio buttons act as the tab controls.
        strip.setVisibility(View.GONE);

        // Maps page positions 0 and 1 to the first two radio buttons, matching the adapter's two
        // pages; onPageSelected looks up the button here.
        buttonID = new SparseArray<RadioButton>();
        buttonID.put(0, (RadioButton) rgb.getChildAt(0));
        buttonID.put(1, (RadioButton) rgb.getChildAt(1));

        ((RadioButton) rgb.getChildAt(0)).setChecked(true);


        txtBack.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
        txtHeaderTop.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_charts"));
        txtHelp.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_help"));

        llback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateView(v);
                onBackPressed();
            }
        });

        rgb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's child index is used as the page number, so the button order
                // must match the page order.
                int tab = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));

                pager.setCurrentItem(tab);
            }
        });

        // Applies the bundled light font to each TextView child of the strip.
        for (int i = 0; i < strip.getChildCount(); ++i) {
            View nextChild = strip.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;
                Typeface font = Typeface.createFromAsset(getAssets(), "OPENSANS-LIGHT.TTF");
                textViewToConvert.setTypeface(font);
            }
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio group in step when the user swipes to another page.
                rgb.check(buttonID.get(position).getId());
                Logs.getInstance().createLog("Changed position");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        pager.setAdapter(new GraphViewPagerAdaptor(getSupportFragmentManager()));
    }


    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (showTabletLayout()) {
            view = inflater.inflate(R.layout.tablet_graph_view, null, false);
        } else {
            view = inflater.inflate(R.layout.graph_view, null, false);
        }
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets background preloading resume.
        Constants.setIsInGraphView(false);
        super.onDestroy();
    }

    public void showHelpBox(View view) {
        animateView(view);

        Toast.makeText(this, "Not Implemented", Toast.LENGTH_SHORT).show();
    }
}
