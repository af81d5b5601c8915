/*
 * Store product list response with optional header text, a price-options flag and product items,
 * all bound by explicit JSON names. Equality and hashing look only at the products list. Two
 * responses that differ only in header text or the flag therefore compare equal. Each ProductItem
 * compares seven of its eight fields.
 */
package app.remote2;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.Objects;

import java.util.ArrayList;

public class StoreProductsData extends ApiResponseBody {
	@SerializedName("price_options_enabled")
	public Integer price_options_enabled;

	@SerializedName("header_text")
	public String header_text;

	@SerializedName("products")
	public ArrayList<ProductItem> products;

	/**
	 * If both lists are null the objects are equal; if only one is null they are not. Otherwise
	 * the lists need the same size and equal items at each index, so order matters: for example,
	 * [p1, p2] and [p2, p1] differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		StoreProductsData that = (StoreProductsData) o;
		if (products == null && that.products == null) return true;
		else if (products == null || that.products == null) return false;
		else if (products.size() != that.products.size()) return false;
		int i = 0;
		for (ProductItem product : products) {
			if (!product.equals(that.products.get(i))) {
				return false;
			}
			i++;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes only products, to match equals. The list hash calls ProductItem.hashCode on each
		// element in order.
		return Objects.hash(products);
	}

	@NonNull
	@Override
	public String toString() {
		return "StoreProductsData{" +
			"products=" + products +
			", price_options_enabled=" + price_options_enabled +
			", header_text=" + header_text +
			"}";
	}

	public static class ProductItem {
		@SerializedName("product_price")
		public String product_price;

		@SerializedName("product_desc")
		public String product_desc;

		@SerializedName("product_name")
		public String product_name;

		@SerializedName("sale_tag_bg")
		public String sale_tag_bg;

		@SerializedName("sale_tag_color")
		public String sale_tag_color;

		@SerializedName("sale_tag_text")
		public String sale_tag_text;

		@SerializedName("sku")
		public String sku;

		@SerializedName("disabled")
		public Integer disabled;

		/**
		 * disabled is left out, so two items that differ only in disabled are equal. hashCode
		 * below uses the same seven fields to stay consistent with this.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ProductItem product = (ProductItem) o;
			return Objects.equals(product_price, product.product_price) &&
				Objects.equals(product_desc, product.product_desc) &&
				Objects.equals(product_name, product.product_name) &&
				Objects.equals(sale_tag_bg, product.sale_tag_bg) &&
				Objects.equals(sale_tag_color, product.sale_tag_color) &&
				Objects.equals(sale_tag_text, product.sale_tag_text) &&
				Objects.equals(sku, product.sku);
		}

		@Override
		public int hashCode() {
			return Objects.hash(product_price, product_desc, product_name, sale_tag_bg, sale_tag_color, sale_tag_text, sku);
		}
	}
}
