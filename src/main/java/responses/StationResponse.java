/*
 * Typed ApiResult whose data is parsed as an app.remote2 Station.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.Station;

public class StationResponse extends ApiResult<Station> {
}
