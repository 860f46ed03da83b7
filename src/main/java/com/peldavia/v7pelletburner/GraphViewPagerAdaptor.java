/*
 * Supplies the two chart pages for GraphActivity's ViewPager. Page 0 uses the graph 1 indexes for
 * the current controller version, and every other position uses the graph 2 indexes. The titles
 * are read from the language loader once, when the adapter is built.
 */
package com.peldavia.v7pelletburner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.peldavia.common.Constants;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.v7pelletburner.fragments.ChartFragment;

@SuppressWarnings("deprecation")
class GraphViewPagerAdaptor extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private String tabtitles[] = new String[]{LanguageLoaderSingleton.getStringFromLanguage("chart1_ref"),
            LanguageLoaderSingleton.getStringFromLanguage("chart2_ref")
    };

    GraphViewPagerAdaptor(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A screen view is tracked when the pager asks for a page fragment to be created, not each
        // time a page is shown.
        if (position == 0) {
            App.getApp().trackScreenView("Charts");
            return ChartFragment.newInstance(Constants.getGraph1Indexes(Integer.parseInt(ControllerVersionManager.getVer())), 1);
        } else {
            App.getApp().trackScreenView("Charts Weather");
            return ChartFragment.newInstance(Constants.getGraph2Indexes(), 2);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
