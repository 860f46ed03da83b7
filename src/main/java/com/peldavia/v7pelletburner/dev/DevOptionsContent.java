package com.peldavia.v7pelletburner.dev;

import java.util.Map;
import java.util.TreeMap;

/**
 * The developer options, one per dev fragment, keyed by the "item_id" argument the fragments are
 * created with, in the order of their ids. The content is the title shown in the toolbar.
 */
public class DevOptionsContent {

    public static Map<Integer, DevOption> ITEM_MAP = new TreeMap<Integer, DevOption>();

    static {
        // 1 DevControllerFragment, 2 DevInfoFragment, 3 DevFirmwareFragment, 4 DevLiveMenuFragment
        ITEM_MAP.put(1, new DevOption("Controller"));
        ITEM_MAP.put(2, new DevOption("Info"));
        ITEM_MAP.put(3, new DevOption("Firmware"));
        ITEM_MAP.put(4, new DevOption("Live menu"));
    }

    public static class DevOption {
        public CharSequence content;

        public DevOption(CharSequence content) {
            this.content = content;
        }
    }
}
