/*
 * Contract for reading a live menu item's current values, returned as a key-value map, which can
 * fail with I/O or parse exceptions.
 */
package com.peldavia.v7pelletburner.controllers;

import com.peldavia.adaptors.LiveMenuAdapter;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.Map;

public interface ILiveMenuController {
    Map<String, String> readNewValue(LiveMenuAdapter.GetUdpDataModal item) throws IOException, ParseException;
}
