package com.peldavia.v7pelletburner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.peldavia.adaptors.RightMenuGridAdaptor;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GridPopupTest {

    @Test
    public void aPhoneGridCellOpensItsZoomedPopup() throws Exception {
        Loopback.resetApp();
        SystemSettings screen = Robolectric.buildActivity(SystemSettings.class).setup().get();
        assertFalse(screen.isTablet);
        LeftSideGridView grid = new LeftSideGridView(screen);
        HashMap<String, String> values = new HashMap<>();
        values.put("pump_output", "5");
        values.put("pumpStart", "60");
        values.put("pumpStop", "55");
        values.put("boiler_pump_state", "1");
        grid.updateItems(values);
        ListAdapter cells = grid.getAdapter();
        assertEquals(1, cells.getCount());

        cells.getView(0, null, grid).performClick();
        RightIconPopupWindow popup = RightMenuGridAdaptor.currentPopup;
        assertTrue(popup.isShowing());
        assertSame(popup.getLayoutZoomed(), popup.getContentView());
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_output_pump"),
                ((TextView) popup.getContentView().findViewById(R.id.txtTItle)).getText().toString());
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        assertNull(RightMenuGridAdaptor.currentPopup);
    }
}
