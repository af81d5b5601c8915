/*
 * Typed ApiResult whose data is parsed as a JsonItemsResponse.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.JsonItemsResponse;

public class StartupSloganResponse extends ApiResult<JsonItemsResponse> {
}
