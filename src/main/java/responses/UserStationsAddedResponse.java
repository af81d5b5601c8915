/*
 * Typed ApiResult whose data is parsed as SnapshotData.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.SnapshotData;

public class UserStationsAddedResponse extends ApiResult<SnapshotData> {
}
