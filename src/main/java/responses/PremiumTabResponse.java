/*
 * Typed ApiResult whose data is parsed as a PremiumResponse.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.PremiumResponse;

public class PremiumTabResponse extends ApiResult<PremiumResponse> {
}
