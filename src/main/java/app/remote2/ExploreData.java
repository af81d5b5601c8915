/*
 * Response body with a version string and items kept as Gson JsonObject values, so each entry's
 * structure is left for callers to read; toString also prints the inherited error.
 */
package app.remote2;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.List;

public class ExploreData extends ApiResponseBody {
    public List<JsonObject> items;
    public String version;

    @NonNull
    @Override
    public String toString() {
        return "ExploreData{" +
                "items=" + items +
                ", version=" + version +
                ", error=" + error +
                '}';
    }
}
