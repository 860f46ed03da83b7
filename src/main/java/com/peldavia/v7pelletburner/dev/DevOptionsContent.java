package com.peldavia.v7pelletburner.dev;

import java.util.HashMap;
import java.util.Map;

/**
 * The developer options, one per dev fragment, keyed by the "item_id" argument the fragments are
 * created with. The content is the title shown in the toolbar.
 */
public class DevOptionsContent {

    public static Map<Integer, DevOption> ITEM_MAP = new HashMap<Integer, DevOption>();

    static {
        // 1 DevControllerFragment, 2 DevInfoFragment, 3 DevFirmwareFragment
        ITEM_MAP.put(1, new DevOption("Controller"));
        ITEM_MAP.put(2, new DevOption("Info"));
        ITEM_MAP.put(3, new DevOption("Firmware"));
    }

    public static class DevOption {
        public CharSequence content;

        public DevOption(CharSequence content) {
            this.content = content;
        }
    }
}
