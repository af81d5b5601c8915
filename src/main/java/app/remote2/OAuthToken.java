/*
 * Token response with type, access and refresh strings and a primitive expires_in that reads 0
 * until set; toString only defers to ApiResponseBody.
 */
package app.remote2;

import androidx.annotation.NonNull;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class OAuthToken extends ApiResponseBody {

    public String token_type;
    public String access_token;
    public String refresh_token;
    public int expires_in;

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
