/*
 * Has the same fields as OAuthToken plus display_name, and expires_in is a primitive that reads 0
 * until set.
 */
package app.remote2;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class UserAuthData extends ApiResponseBody {

    public String token_type;
    public String display_name;
    public String access_token;
    public String refresh_token;
    public int expires_in;
}
