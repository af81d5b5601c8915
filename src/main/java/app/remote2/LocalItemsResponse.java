/*
 * Response body whose items are song entries from app storage rather than raw JSON; toString
 * appends them after the inherited text.
 */
package app.remote2;

import java.util.ArrayList;

import app.storage.SongEntry;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class LocalItemsResponse extends ApiResponseBody {
	public ArrayList<SongEntry> items;

	@Override
	public String toString() {
		return super.toString() + ", items=" + items;
	}
}
