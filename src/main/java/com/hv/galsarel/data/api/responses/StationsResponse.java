/*
 * Extends ApiResponse with a nested stations result whose items list holds StationsResultItem
 * entries.
 */
package com.hv.galsarel.data.api.responses;

import com.hv.galsarel.data.api.base.ApiResponse;

import java.util.List;

public class StationsResponse extends ApiResponse {

    public StationsResult stations;

    public class StationsResult {
        public List<StationsResultItem> items;
    }
}
