/*
 * Typed ApiResult whose data is parsed as a StationsResponse.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.StationsResponse;

public class StationsQueueResponse extends ApiResult<StationsResponse> {
}
