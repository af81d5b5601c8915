/*
 * Typed ApiResult whose data is parsed as StoreProductsData.
 */
package responses;

import com.hv.galsarel.data.api.proto.ApiResult;

import app.remote2.StoreProductsData;

public class StoreProductsResponse extends ApiResult<StoreProductsData> {
}
