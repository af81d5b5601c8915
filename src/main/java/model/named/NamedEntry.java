/*
 * Gson-mapped entry with a name and a public flag that defaults to false.
 */
package model.named;

import com.google.gson.annotations.SerializedName;

public class NamedEntry {

    public String name;

    /**
     * "public" is a Java keyword, so the field is named isPublic and mapped to that JSON key.
     */
    @SerializedName("public")
    public boolean isPublic = false;

    public NamedEntry() {}

    public NamedEntry(String name) {
        this.name = name;
    }

}
