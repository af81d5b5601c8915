package app.blog

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import dd.BlogResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.paging.PagingItem
import news.article.ArticleAdItem
import api.RadioApi

class BlogPagingSource(private val context: Context) : PagingSource<Int, PagingItem>() {
    override fun getRefreshKey(state: PagingState<Int, PagingItem>): Int? {
        // Returns null until an item is anchored, and load then starts again from page 0.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.nextKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.prevKey?.minus(1)
        }
    }

    override suspend fun load(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, PagingItem> {
        val page = params.key ?: 0
        // The page number is sent to the API as a string.
        val result = fetchBlogPosts("" + page)

        if (result.isSuccess()) {
            val data = result.data
            // A successful response with no item list is still reported as an error.
            if (data?.items == null) {
                return PagingSource.LoadResult.Error(Exception("No data"))
            }
            val combinedList: MutableList<PagingItem> = mutableListOf()

            // Later pages start with an ad so pages stay separated: page 0 [A,B] gives A,ad,B;
            // page 1 [C] gives ad,C.
            if (page > 0) {
                combinedList.add(ArticleAdItem())
            }
            val items = data.items
            // Each post is followed by an ad item; the trailing one is removed below
            items.forEach { item ->
                combinedList.add(item)
                combinedList.add(ArticleAdItem())
            }

            if (page == 0) {
                // Only the first item of page 0 gets imp 2.
                combinedList.also { it.firstOrNull()?.imp = 2 }
            }

            // The list is empty only when page 0 has no items.
            if (combinedList.isNotEmpty()) {
                combinedList.removeLast()
            }

            // A null prevKey on page 0 stops loads before the first page.
            val prevKey = if (page == 0) null else page - 1
            val nextKey = page + 1

            return PagingSource.LoadResult.Page(
                data = combinedList,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } else {
            return PagingSource.LoadResult.Error(Exception("Invalid response"))
        }
    }

    private suspend fun fetchBlogPosts(page: String): BlogResponse {
        // Any failure becomes an empty BlogResponse, so nothing is thrown out of load.
        return try {
            withContext(Dispatchers.IO) {
                RadioApi.with(context).getBlog("" + page)
            }
        } catch (e: Exception) {
            BlogResponse()
        }
    }
}
