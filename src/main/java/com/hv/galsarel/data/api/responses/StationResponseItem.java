/*
 * Holds a station's long id, its name and an int tags value.
 */
package com.hv.galsarel.data.api.responses;

public class StationResponseItem {

    public long id;
    public String name;
    public int tags;
}
