package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.OAuthToken;

public class AuthResponse extends ApiResult<OAuthToken> {

    /** A registration or login answer that carries no access token. */
    public boolean hasRegistrationError() {
        OAuthToken token = getData();
        return token == null || token.access_token == null;
    }
}
