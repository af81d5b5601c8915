/*
 * Typed ApiResult whose data is parsed as a UrisResponse.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.UrisResponse;

public class StationUriResponse extends ApiResult<UrisResponse> {
}
