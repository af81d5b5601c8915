/*
 * Response body with a single snapshot id, which toString appends after the inherited text.
 */
package app.remote2;

import androidx.annotation.NonNull;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class SnapshotUpdateData extends ApiResponseBody {
	public String snapshot_id;

	@NonNull
	@Override
	public String toString() {
		return super.toString() + ", snapshot_id=" + snapshot_id;
	}
}
