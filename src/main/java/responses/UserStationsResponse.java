/*
 * Typed ApiResult whose data is parsed as a PlaylistResponse.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.PlaylistResponse;

public class UserStationsResponse extends ApiResult<PlaylistResponse> {
}
