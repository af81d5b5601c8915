/*
 * Response body that exposes only the PremiumContainer type, the same one RemoteConfig uses for
 * premium.
 */
package app.remote2;

import com.google.gson.annotations.SerializedName;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class PremiumResponse extends ApiResponseBody {

    @SerializedName("premium")
    public RemoteConfig.PremiumContainer premium;
}
