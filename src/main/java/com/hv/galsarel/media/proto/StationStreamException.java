/*
 * Checked exception that wraps a station stream failure with its station id. URL and status code
 * are added through chainable setters. The error reporter drops it without sending it.
 */
package com.hv.galsarel.media.proto;

public class StationStreamException extends Exception {
    public Long stationId;
    public String url;
    public Integer code;

    public StationStreamException(Exception cause, Long stationId) {
        super(cause);
        this.stationId = stationId;
    }

    public StationStreamException setUrl(String url) {
        this.url = url;
        return this;
    }

    public StationStreamException setCode(Integer code) {
        this.code = code;
        return this;
    }
}
