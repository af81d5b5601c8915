/*
 * Holds a region's id and country; isValidData accepts any non-null pair, including empty strings.
 */
package app.model;

import androidx.annotation.NonNull;

public class Region2 {
    public String id;
    public String country;

    public boolean isValidData() {
        return id != null && country != null;
    }

    @NonNull
    @Override
    public String toString() {
        return "{id: " + id + ", country: " + country + "}";
    }
}
