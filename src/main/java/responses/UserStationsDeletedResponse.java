/*
 * Typed ApiResult whose data is parsed as SnapshotUpdateData.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.SnapshotUpdateData;

public class UserStationsDeletedResponse extends ApiResult<SnapshotUpdateData> {
}
