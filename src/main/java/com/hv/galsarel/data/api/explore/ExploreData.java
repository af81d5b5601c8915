/*
 * Holds one labelled group of explore entries, each kept as a raw Gson JsonObject.
 */
package com.hv.galsarel.data.api.explore;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ExploreData {

    public String label;

    public ArrayList<JsonObject> items;
}
