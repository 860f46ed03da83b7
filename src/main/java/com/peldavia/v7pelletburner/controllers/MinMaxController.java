/*
 * Stores min/max limits for each field in secure preferences as Gson JSON, under the key
 * min_max_values_ followed by the field name. fetch reads back with the same prefix plus the given
 * key, and deleteAll removes every entry with that prefix. One eagerly created instance serves all
 * callers.
 */
package com.peldavia.v7pelletburner.controllers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.model.entities.FieldMinMax;

public class MinMaxController implements IMinMaxController {
    private static MinMaxController ourInstance = new MinMaxController();

    public static MinMaxController getInstance() {
        return ourInstance;
    }

    private MinMaxController() {
    }

    @Override
    public String toJson(FieldMinMax fieldMinMax) {
        Gson gson = new Gson();
        return gson.toJson(fieldMinMax);
    }

    @Override
    public void save(Context context, FieldMinMax fieldMinMax) {
        String json = toJson(fieldMinMax);
        // Saving again for the same field name overwrites the earlier entry, so each name keeps
        // one stored limit.
        SecurePreferences.savePreferences(context, "min_max_values_" + fieldMinMax.getName(), json);
    }

    @Override
    public FieldMinMax fetch(Context context, String key) {
        String json = SecurePreferences.getStringPreference(context, "min_max_values_" + key);
        Gson gson = new Gson();
        // The key passed to fetch must match the field name used by save for the stored entry to
        // be found.
        FieldMinMax fieldMinMax = gson.fromJson(json, FieldMinMax.class);

        return fieldMinMax;
    }

    @Override
    public void deleteAll(Context context) {
        Log.d("minmax", "clearing cache");
        SecurePreferences.removeAllWithKeyPrefix(context, "min_max_values_");
    }
}
