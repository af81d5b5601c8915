/*
 * Response body that carries a product and payload string, three boxed Integer flags and a
 * PopupWindowConfig. Its toString also prints error, which is not declared here and so comes from
 * ApiResponseBody.
 */
package app.remote2;

import androidx.annotation.NonNull;

import app.ads.PopupWindowConfig;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

public class BuyData extends ApiResponseBody {

    public String product;
    public String payload;
    /**
     * Boxed, so it stays null until assigned and a caller can tell unset from 0, and the same
     * holds for menu and toolbar.
     */
    public Integer close_button;
    public Integer menu;
    public Integer toolbar;
    public PopupWindowConfig popup;

    @NonNull
    @Override
    public String toString() {
        return "BuyData{" +
                "product='" + product + '\'' +
                ", payload='" + payload + '\'' +
                ", close_button=" + close_button +
                ", menu=" + menu +
                ", toolbar=" + toolbar +
                ", popup=" + popup +
                ", error=" + error +
                '}';
    }
}
