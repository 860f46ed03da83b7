package com.peldavia.v7pelletburner.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Backup;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.BackupActivity;
import com.peldavia.v7pelletburner.helper.StokerCloudService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupControllerTest {

    @Before
    public void setUp() throws Exception {
        Loopback.startCloud();
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    /** The list comes newest first, none without a login; each status reads as its message. */
    @Test
    public void theListAndTheStatusesAreRead() throws Exception {
        StokerCloudService cloud = new StokerCloudService(UDPService.getInstance());
        BackupController controller = new BackupController(cloud);
        assertNull(controller.list());

        cloud.getStokerCloudToken();
        ArrayList<Backup> backups = controller.list();
        assertEquals(2, backups.get(0).getId());
        assertEquals("Before winter", backups.get(0).getName());
        assertEquals("2026-01-05 10:00", backups.get(1).getDate());

        assertEquals(0, controller.backup().getStatus());
        assertEquals(3, controller.push(99).getStatus());
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_no_blob"), BackupActivity.handleStatus(3));
        assertEquals("", BackupActivity.handleStatus(7));
    }
}
