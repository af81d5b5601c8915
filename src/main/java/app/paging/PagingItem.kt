package app.paging

/**
 * A row of a paged list. The view type picks its holder; state says when it shows (0 always,
 * 1 only without premium, 2 only with premium); imp marks the row's impression kind.
 */
open class PagingItem(val viewType: Int) {
    var state: Int = 0
    var imp: Int = 0
}
