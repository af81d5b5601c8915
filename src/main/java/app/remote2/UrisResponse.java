/*
 * Response body with a list of id and uri pairs; toString appends the list after the inherited
 * text.
 */
package app.remote2;

import java.util.ArrayList;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class UrisResponse extends ApiResponseBody {
	public ArrayList<UriItem> uris;

	@Override
	public String toString() {
		return super.toString() + ", uris=" + uris;
	}

	public static class UriItem {
		public String id;
		public String uri;

		@Override
		public String toString() {
			return "{id=" + id + ", uri=" + uri + "}";
		}
	}
}
