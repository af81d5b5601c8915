/*
 * Response body with name, avatar and email. toString returns only the inherited text, so these
 * three fields never appear in it.
 */
package app.remote2;

import org.jetbrains.annotations.NotNull;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class UserProfile extends ApiResponseBody {
    public String name;
    public String avatar;
    public String email;

    @NotNull
    @Override
    public String toString() {
        return super.toString();
    }
}
