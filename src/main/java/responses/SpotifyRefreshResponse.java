/*
 * Typed ApiResult whose data is parsed as TokenData2.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.TokenData2;

public class SpotifyRefreshResponse extends ApiResult<TokenData2> {
}
