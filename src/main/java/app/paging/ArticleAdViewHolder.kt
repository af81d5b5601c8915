package app.paging

import android.view.LayoutInflater
import android.view.ViewGroup
import com.hv.galsarel.base.R
import news.article.ArticleAdItem

/**
 * The ad slot between blog posts (view type 3): an empty frame, as no ad SDK is served here.
 */
class ArticleAdViewHolder private constructor(parent : ViewGroup) : BasicPagingViewHolder<ArticleAdItem>(
    LayoutInflater.from(parent.context).inflate(R.layout.item_blog_ad, parent, false)
) {
    override fun bind(item : ArticleAdItem?) {
    }

    companion object {
        fun create(parent : ViewGroup) = ArticleAdViewHolder(parent)
    }
}
