/*
 * Extends ApiResponse with state and products strings, and toString also prints the inherited ok
 * and error values.
 */
package com.hv.galsarel.data.api.responses;

import com.hv.galsarel.data.api.base.ApiResponse;

public class VerifyResponse extends ApiResponse {

    public String state;
    public String products;

    @Override
    public String toString() {
        return "" + ok + ", state=" + state + ", products=" + products + ", " + "error=" + error + "}";
    }
}
