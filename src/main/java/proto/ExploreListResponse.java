/*
 * API result type whose payload is ExploreListData; it declares no members.
 */
package proto;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.ExploreListData;

public class ExploreListResponse extends ApiResult<ExploreListData> {
}
