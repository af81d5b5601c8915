/*
 * API result whose data carries an exists flag, which isUserExists reads.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class UserExistsResponse extends ApiResult<UserExistsResponse.UserExists> {

    public boolean isUserExists() {
        UserExists data = getData();
        // Missing data counts as false, so a body-less answer reads as not existing.
        return data != null && data.exists;
    }

    public static class UserExists extends ApiResponseBody {
        public boolean exists;
    }
}
