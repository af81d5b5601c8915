package app.blog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.Flow
import app.paging.PagingItem

class BlogViewModel(
    repository: BlogSourceFactory
) : ViewModel() {
    /**
     * cachedIn keeps loaded pages in viewModelScope, so collecting again does not reload. The next
     * page is requested within 5 items of the end, and ads count as items.
     */
    private val pagingData = Pager(
        config = PagingConfig(
            pageSize = 10,
            prefetchDistance = 5,
            enablePlaceholders = false,
            initialLoadSize = 10
        ),
        initialKey = null,
        pagingSourceFactory = { createSource(repository) }
    ).flow.cachedIn(viewModelScope)

    private fun createSource(repository: BlogSourceFactory) = repository.createPagingSource()

    fun getPagingData(): Flow<PagingData<PagingItem>> {
        return this.pagingData
    }
}
