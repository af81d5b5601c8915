package com.hv.galsarel.data.api.base;

/**
 * Base of the older API's response bodies: whether the call succeeded, and the server's error.
 */
public class ApiResponse {

    public boolean ok;
    public String error;
}
