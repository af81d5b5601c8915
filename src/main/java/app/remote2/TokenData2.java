/*
 * Response body holding an access token and a refresh token as plain strings.
 */
package app.remote2;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class TokenData2 extends ApiResponseBody {
	public String access_token;
	public String refresh_token;
}
