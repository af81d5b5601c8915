/*
 * A data-free paging item that passes 3 to the PagingItem constructor.
 */
package news.article;

import app.paging.PagingItem;

public class ArticleAdItem extends PagingItem {

    public ArticleAdItem() {
        super(3);
    }
}
