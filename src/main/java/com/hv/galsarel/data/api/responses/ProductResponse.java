/*
 * Extends ApiResponse with a product string, which toString prints together with the inherited ok
 * value.
 */
package com.hv.galsarel.data.api.responses;

import com.hv.galsarel.data.api.base.ApiResponse;

public class ProductResponse extends ApiResponse {

    public String product;

    @Override
    public String toString() {
        return "" + ok + ", product=" + product + "}";
    }
}
