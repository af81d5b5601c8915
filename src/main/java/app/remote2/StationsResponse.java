/*
 * Response body listing stations as Station objects; toString appends the list after the inherited
 * text.
 */
package app.remote2;

import androidx.annotation.NonNull;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.ArrayList;

public class StationsResponse extends ApiResponseBody {
	public ArrayList<Station> items;

	@NonNull
	@Override
	public String toString() {
		return super.toString() + ", items=" + items;
	}
}
