/*
 * Receives the id once onProductPurchased matches it in PRODUCTS.
 */
package com.hv.galsarel.proto.billing;

public interface OnAfterBuyProduct {
    void onAfterBuyProduct(String productId);
}
