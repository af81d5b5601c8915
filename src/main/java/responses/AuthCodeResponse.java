package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.TokenData;

/**
 * Typed ApiResult whose data is parsed as TokenData.
 */
public class AuthCodeResponse extends ApiResult<TokenData> {
}
