package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.ItemsData;

/**
 * Typed ApiResult whose data is parsed as an ItemsData.
 */
public class BlogResponse extends ApiResult<ItemsData> {
}
