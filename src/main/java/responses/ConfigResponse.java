package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import androidx.annotation.Nullable;

import app.remote2.RemoteConfig;

public class ConfigResponse extends ApiResult<RemoteConfig> {

    /** The search provider the config names, or null when it names none. */
    @Nullable
    public String getSearchProvider() {
        RemoteConfig config = getData();
        return config != null && config.search != null ? config.search.provider : null;
    }
}
