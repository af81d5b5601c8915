/*
 * Typed ApiResult whose data is parsed as a JsonListResponse.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.JsonListResponse;

public class ModernSearchResponse extends ApiResult<JsonListResponse> {
}
