/*
 * API result type whose payload is ExploreData; it declares no members.
 */
package proto;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.ExploreData;

public class ExploreResponse extends ApiResult<ExploreData> {
}
