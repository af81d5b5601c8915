/*
 * Response body holding its items as a mutable list of raw Gson JSON objects.
 */
package app.remote2;

import com.google.gson.JsonObject;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.ArrayList;

public class JsonItemsResponse extends ApiResponseBody {
	public ArrayList<JsonObject> items;
}
