/*
 * Typed ApiResult whose data is parsed as a plain ApiResponseBody.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class VerifyResponse extends ApiResult<ApiResponseBody> {
}
