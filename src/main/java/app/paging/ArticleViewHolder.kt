/*
 * Shows one ArticleData in an inflated row: bind fills the title and date, loads the image with
 * Picasso or clears it, and sets a click that passes the bound item to the optional listener.
 */
package app.paging

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hv.galsarel.base.R
import com.squareup.picasso.Picasso
import news.article.ArticleData

/**
 * A blog post row (view type 1): image, title and date; a click hands the post to the listener.
 */
class ArticleViewHolder private constructor(
    parent : ViewGroup,
    private val listener : ItemClickListener?
) : BasicPagingViewHolder<ArticleData>(
    LayoutInflater.from(parent.context).inflate(R.layout.item_blog_article, parent, false)
) {
    private val image = itemView.findViewById<ImageView>(R.id.image)!!
    private val title = itemView.findViewById<TextView>(R.id.title)!!
    private val date = itemView.findViewById<TextView>(R.id.date)!!

    override fun bind(item : ArticleData?) {
        title.text = item?.title
        date.text = item?.date
        // A recycled row may still have a pending load from an earlier post, so that load is
        // cancelled and the old picture cleared; otherwise it could land here late.
        if (item?.image.isNullOrEmpty()) {
            Picasso.get().cancelRequest(image)
            image.setImageDrawable(null)
        } else {
            Picasso.get().load(item!!.image).into(image)
        }
        itemView.setOnClickListener { view -> if (item != null) listener?.onItemClick(view, item) }
    }

    companion object {
        fun create(parent : ViewGroup, listener : ItemClickListener?) = ArticleViewHolder(parent, listener)
    }
}
