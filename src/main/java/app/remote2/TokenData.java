/*
 * Response body with a single token string alongside ApiResponseBody's own members.
 */
package app.remote2;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class TokenData extends ApiResponseBody {

    public String token;
}
