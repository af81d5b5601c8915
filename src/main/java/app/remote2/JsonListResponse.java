/*
 * Response body that carries its items as raw Gson JSON objects and prints them ahead of the
 * inherited fields.
 */
package app.remote2;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.List;

public class JsonListResponse extends ApiResponseBody {
	public List<JsonObject> items;

	@NonNull
	@Override
	public String toString() {
		// substring(1) drops the first character of the inherited string, so this brace opens the
		// combined text.
		return "{items=" + items + ", " + super.toString().substring(1);
	}
}
