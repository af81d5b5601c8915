package app.blog

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.paging.PagingItem

class BlogViewModel(
    repository: BlogSourceFactory
) : ViewModel() {
    /**
     * The LiveData keeps loaded pages for the ViewModel's life, so observing again does not
     * reload. The next page is requested within 5 items of the end, and ads count as items.
     */
    private val pagingData = LivePagedListBuilder(
        repository,
        PagedList.Config.Builder()
            .setPageSize(10)
            .setPrefetchDistance(5)
            .setEnablePlaceholders(false)
            .setInitialLoadSizeHint(10)
            .build()
    ).build()

    fun getPagingData(): LiveData<PagedList<PagingItem>> {
        return this.pagingData
    }
}
