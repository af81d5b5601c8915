/*
 * API result type whose data is WebData; it adds nothing of its own.
 */
package tags;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.WebData;

public class TagsResponse extends ApiResult <WebData> {

}
