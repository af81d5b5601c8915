package app.blog

import android.content.Context
import androidx.paging.DataSource
import app.paging.LoadStateTracker
import app.paging.PagingItem

class BlogSourceFactory(private val context: Context) : DataSource.Factory<Int, PagingItem>() {
    /**
     * Every source this factory builds reports here, so the screen watches one tracker.
     */
    val loadStates = LoadStateTracker()

    /**
     * Each call builds a new source, because Paging needs a fresh one after every invalidation.
     */
    fun createPagingSource(): BlogPagingSource {
        return BlogPagingSource(context, loadStates)
    }

    override fun create(): DataSource<Int, PagingItem> {
        return createPagingSource()
    }
}
