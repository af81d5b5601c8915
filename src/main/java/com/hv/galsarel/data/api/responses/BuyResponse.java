/*
 * Extends ApiResponse with product and payload strings and prints both of them through toString.
 */
package com.hv.galsarel.data.api.responses;

import com.hv.galsarel.data.api.base.ApiResponse;

public class BuyResponse extends ApiResponse {

    public String product;
    public String payload;

    @Override
    public String toString() {
        return "{product=" + product + ", payload=" + payload + "}";
    }
}
