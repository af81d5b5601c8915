/*
 * Typed ApiResult whose data is parsed as a LocalItemsResponse.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.LocalItemsResponse;

public class StationsSongsResponse extends ApiResult<LocalItemsResponse> {
}
