/*
 * Package-private contract that turns min/max field limits into JSON and saves, fetches and clears
 * them in preferences.
 */
package com.peldavia.v7pelletburner.controllers;

import android.content.Context;

import com.peldavia.model.entities.FieldMinMax;

interface IMinMaxController {
    String toJson(FieldMinMax fieldMinMax);
    void save(Context context, FieldMinMax fieldMinMax);
    FieldMinMax fetch(Context context, String key);
    void deleteAll(Context context);
}
