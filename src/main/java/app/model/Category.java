/*
 * Holds a category's id, uri and name; toString prints all three and shows null for unset fields.
 */
package app.model;

public class Category {
    public String id;
    public String uri;
    public String name;


    @Override
    public String toString() {
        return "{id=" + id + ", name=" + name + ", uri=" + uri + "}";
    }
}
