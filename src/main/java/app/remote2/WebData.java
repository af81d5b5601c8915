/*
 * Response body carrying only a title string.
 */
package app.remote2;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class WebData extends ApiResponseBody {
	public String title;
}
