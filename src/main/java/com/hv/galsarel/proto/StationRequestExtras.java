package com.hv.galsarel.proto;

import java.util.List;

import api.RadioApi;

/**
 * Extra query parameters that the caller of RadioApi.getStation adds to the station request
 * (StationStartJob passes its start options).
 */
public interface StationRequestExtras {
    void addQueryParams(List<RadioApi.QueryParam> params);
}
