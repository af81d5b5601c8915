/*
 * Response body with only a snapshot id string; printing uses the inherited toString unchanged.
 */
package app.remote2;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class SnapshotData extends ApiResponseBody {
	public String snapshot_id;
}
