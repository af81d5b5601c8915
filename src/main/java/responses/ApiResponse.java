package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.UserProfile;

/**
 * Typed ApiResult whose data is parsed as a UserProfile.
 */
public class ApiResponse extends ApiResult<UserProfile> {
}
