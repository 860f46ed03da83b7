package com.peldavia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.peldavia.common.logging.Logs;
import com.peldavia.model.entities.DropDownfieldsetsFields;
import com.peldavia.model.entities.SettingSubMenuField;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingMenuTest {

    @Test
    public void aMenuFileIsReadWithItsFieldsAndFieldsetsAndAFilesDirFileCoveringTheFirmwareComesFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logs.getInstance();
        Logs.setTesting(true);
        SettingMenu menu = SettingMenu.getSettingsFromXml(context, "boiler.xml");
        assertEquals("lng_setup_screen_boiler_header", menu.getMenuName());
        assertEquals("1003", menu.getVersionMax());
        assertEquals(3, menu.getArraySettingSubMenu().size());
        List<SettingSubMenuField> fields = menu.getArraySettingSubMenu().get(0).getSettingSubMenuFields();
        assertEquals("lng_numpad_info_boiler_temp", fields.get(0).getInfo());
        SettingSubMenuField diffOver = fields.get(1);
        assertEquals("boiler.diff_over", diffOver.getFieldudp());
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_boil_21"), diffOver.getFieldsTxtId());
        assertEquals("smith", diffOver.getAuth());
        assertEquals("1", diffOver.getInterval());
        assertEquals("", diffOver.getReadOnly());
        assertNull(diffOver.getInfo());
        SettingSubMenuField extInput = menu.getArraySettingSubMenu().get(1).getSettingSubMenuFields().get(0);
        assertEquals("dropdown", extInput.getFieldstype());
        assertEquals("inputs", extInput.getFieldset());
        List<DropDownfieldsetsFields> outputs = menu.getArrayDropDownfieldsets().get(1).getDropDownfieldsetsFields();
        assertEquals(10, outputs.size());
        assertEquals("", outputs.get(6).getType());
        assertEquals("v13", outputs.get(7).getType());

        SettingSubMenuField pump = SettingMenu.getSettingsFromXml(context, "weather.min.90.xml")
                .getArraySettingSubMenu().get(0).getSettingSubMenuFields().get(1);
        assertEquals("weather.active", pump.getUdpDependency());
        assertEquals("1", pump.getUdpDependencyValue());
        assertEquals("1", SettingMenu.getSettingsFromXml(context, "ignition.xml")
                .getArraySettingSubMenu().get(0).getSettingSubMenuFields().get(0).getReadOnly());

        // A file in the files dir is taken instead of the asset when its range covers firmware 615.
        String own = "<menu txtid=\"own\"><version min=\"0\" max=\"1\"/></menu>";
        FileUtils.writeStringToFile(new File(context.getFilesDir(), "boiler-0700-0800.xml"), own, "UTF-8");
        assertEquals("lng_setup_screen_boiler_header", SettingMenu.getSettingsFromXml(context, "boiler.xml").getMenuName());
        FileUtils.writeStringToFile(new File(context.getFilesDir(), "boiler-0600-0700.xml"), own, "UTF-8");
        assertEquals("own", SettingMenu.getSettingsFromXml(context, "boiler.xml").getMenuName());
    }
}
