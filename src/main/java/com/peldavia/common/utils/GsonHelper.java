/*
 * Hands out a new Gson with default settings on every call.
 */
package com.peldavia.common.utils;

import com.google.gson.Gson;

public class GsonHelper {

    public static Gson getInstance() {
        return new Gson();
    }
}
