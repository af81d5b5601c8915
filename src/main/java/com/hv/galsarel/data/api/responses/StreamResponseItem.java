/*
 * Holds one stream's long id, its label and its url.
 */
package com.hv.galsarel.data.api.responses;

public class StreamResponseItem {

    public long id;
    public String label;
    public String url;
}
