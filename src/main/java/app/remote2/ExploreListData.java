/*
 * Response body for a page of Station items, with prev and next link strings and ad placement
 * parameters; toString also prints the inherited error field.
 */
package app.remote2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ads.PositionedAdParams;

import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ExploreListData extends ApiResponseBody {

    public ArrayList<Station> items;
    /**
     * ExploreLinks has no toString override, so the parent toString prints it in Object's default
     * class-name-and-hash form.
     */
    public ExploreLinks links;
    public ExploreListAdParams ad;

    @NotNull
    @Override
    public String toString() {
        return "ExploreListData{" +
                "ad=" + ad +
                ", items=" + items +
                ", links=" + links +
                ", error=" + error +
                '}';
    }

    public static class ExploreListAdParams extends PositionedAdParams {

        /**
         * Boxed, so it is null until assigned, unlike a primitive field that would read 0.
         */
        public Integer multiple;

        /**
         * TextUtils.isEmpty is true for both null and "", so a unit_id of null or "" gives false,
         * while " " counts as not empty and gives true.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(unit_id);
        }

        @NonNull
        @Override
        public String toString() {
            return "ItemPagedListAdParams{" +
                    "multiple=" + multiple +
                    ", pos=" + pos +
                    ", size=" + size +
                    ", format='" + format + '\'' +
                    ", status=" + status +
                    ", unit_id='" + unit_id + '\'' +
                    '}';
        }
    }

    public static class ExploreLinks {
        public String prev;
        public String next;
    }
}
