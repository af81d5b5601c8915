/*
 * Fetches blog posts one numbered page at a time and puts ad items between them. Initial and later
 * loads post their states to the shared tracker before and after fetching. On failure they hand
 * the tracker a retry action instead of calling back, while loadBefore posts nothing and drops
 * errors silently. Every load goes through load, which turns a response into a Page.
 */
package app.blog

import android.content.Context
import androidx.paging.PageKeyedDataSource
import responses.BlogResponse
import app.paging.LoadState
import app.paging.LoadStateTracker
import app.paging.PagingItem
import app.paging.TrackedSource
import news.article.ArticleAdItem
import api.RadioApi

class BlogPagingSource(
    private val context: Context,
    override val loadStates: LoadStateTracker
) : PageKeyedDataSource<Int, PagingItem>(), TrackedSource {

    /**
     * One page as load gives it: the rows and the keys before and after it, or the error.
     */
    private class Page(val data: List<PagingItem>, val prevKey: Int?, val nextKey: Int?, val error: Exception? = null)

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, PagingItem>) {
        loadStates.post(LoadState.Loading, LoadState.NotLoading)
        val result = load(null)
        if (result.error != null) {
            // A failed first page is retried by loading the list again.
            loadStates.post(LoadState.Error(result.error), LoadState.NotLoading) { invalidate() }
            return
        }
        /**
         * The callback is not called on error, so the list stays empty until the retry invalidates
         * this source and a new one loads.
         */
        callback.onResult(result.data, result.prevKey, result.nextKey)
        loadStates.post(LoadState.NotLoading, LoadState.NotLoading)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, PagingItem>) {
        loadStates.post(LoadState.NotLoading, LoadState.Loading)
        val result = load(params.key)
        if (result.error != null) {
            // Retrying reruns this same load with the same key and callback.
            loadStates.post(LoadState.NotLoading, LoadState.Error(result.error)) { loadAfter(params, callback) }
            return
        }
        callback.onResult(result.data, result.nextKey)
        loadStates.post(LoadState.NotLoading, LoadState.NotLoading)
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, PagingItem>) {
        val result = load(params.key)
        if (result.error == null) {
            callback.onResult(result.data, result.prevKey)
        }
    }

    private fun load(key: Int?): Page {
        // A null key, from the initial load, means page 0.
        val page = key ?: 0
        val result = fetchBlogPosts("" + page)

        if (result.isSuccess()) {
            val data = result.data
            if (data?.items == null) {
                return Page(emptyList(), null, null, Exception("No data"))
            }
            val combinedList: MutableList<PagingItem> = mutableListOf()

            // From page 1 on, a leading ad separates this page from the previous one. With three
            // posts, page 0 becomes P A P A P and page 1 becomes A P A P A P once the trailing ad
            // is dropped.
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
                // Only the first row of page 0 gets imp set to 2; an empty list is left alone.
                combinedList.also { it.firstOrNull()?.imp = 2 }
            }

            if (combinedList.isNotEmpty()) {
                combinedList.removeLast()
            }

            // Keys are page numbers: page 0 has no previous key, and the next key is always page +
            // 1.
            val prevKey = if (page == 0) null else page - 1
            val nextKey = page + 1

            return Page(
                data = combinedList,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } else {
            // Any unsuccessful response becomes an error Page with no rows and no keys.
            return Page(emptyList(), null, null, Exception("Invalid response"))
        }
    }

    private fun fetchBlogPosts(page: String): BlogResponse {
        // Any failure becomes an empty BlogResponse, so nothing is thrown out of load. Paging runs
        // the loads on its own background thread.
        return try {
            RadioApi.with(context).getBlog("" + page)
        } catch (e: Exception) {
            BlogResponse()
        }
    }
}
