/*
 * Holds one station entry plus a separate private _id that only set_id can change. getAsObject
 * packs _id, id, name, tags and logo in that order and leaves out label and url.
 */
package com.hv.galsarel.data.api.responses;

public class StationsResultItem {

    private long _id;
    public long id;
    public String name;
    public String label;
    public String logo;
    public String url;
    public int tags;

    public void set_id(long id) {
        _id = id;
    }

    public Object[] getAsObject() {
        return new Object[]{_id, id, name, tags, logo};
    }

    @Override
    public String toString() {
        return "" + _id + "" + id + ", name=" + name + ", " + label
            + ", logo=" + logo + ", url=" + url + ", tags=" + tags + "}";
    }
}
