/*
 * Holds one page of categories with its limit, offset and total. needAuth is fixed at construction
 * and is false unless the boolean constructor sets it.
 */
package app.model;

import java.util.List;

public class CategoryPage {
    public int limit;

    public int offset;

    public int total;

    public List<Category> items;

    private boolean needAuth = false;

    public CategoryPage() {
    }

    public CategoryPage(boolean flag) {
        needAuth = flag;
    }

    public boolean isAuthNeeded() {
        return needAuth;
    }
}
