package app.blog

import android.content.Context

class BlogSourceFactory(private val context: Context) {
    /**
     * Each call builds a new source, because Paging needs a fresh one after every invalidation.
     */
    fun createPagingSource(): BlogPagingSource {
        return BlogPagingSource(context)
    }
}
