/*
 * Shows the blog as a paged list and opens a post when one is picked. Once a context is ready it
 * gets a BlogViewModel through a factory built around a BlogSourceFactory. It then hands every
 * PagedList the ViewModel emits to the adapter, and turns the adapter's refresh state into the
 * loader and error views.
 */
package app.blog

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.hv.galsarel.activities.BlogPostBrowser
import com.hv.galsarel.translations.R
import app.fragments.FragmentName
import app.paging.BasicPagingListFragment
import app.paging.LoadState
import app.paging.PagingItem
import news.article.ArticleData

@FragmentName(simpleFragmentName = "Blog")
class BlogFragment : BasicPagingListFragment() {
    private fun createViewModelFactory(
        fragment: BlogFragment,
        context: Context
    ): ViewModelProvider.Factory {
        return BlogViewModelFactory(fragment, BlogSourceFactory(context))
    }

    override fun onBeforeToolbarSetup() {
        super.onBeforeToolbarSetup()

        // Scrolls back to the top only when the list has moved; an offset of 0 means it is already
        // there.
        getRecyclerView()?.also { rv ->
            if (rv.computeVerticalScrollOffset() > 0) {
                rv.smoothScrollToPosition(0)
            }
        }
    }

    override fun getTitleRes(): Int {
        return R.string.blog_title
    }

    override fun onContextReady(ctx: Context) {
        super.onContextReady(ctx)

        // The provider returns this fragment's existing BlogViewModel when there is one, so the
        // factory is only used the first time.
        val viewModel: BlogViewModel =
            ViewModelProvider(this, createViewModelFactory(this, ctx)).get(BlogViewModel::class.java)

        viewModel.getPagingData().also {
            // Observation stops below STARTED and restarts afterwards; the ViewModel keeps loaded
            // pages across restarts.
            it.observe(viewLifecycleOwner) { pagingData ->
                getAdapter()?.submitDataInternal(pagingData)
            }
        }

        // Only the refresh state drives these views, so a failed later page does not show the
        // error view here.
        getAdapter()?.loadStateFlow?.observe(viewLifecycleOwner) { loadState ->
            setLoaderVisible(loadState.refresh is LoadState.Loading)
            setErrorVisible(loadState.refresh is LoadState.Error)
        }

        getToolbar()?.also { addToolbarMenuItem(it) }
    }

    override fun onItemSelected(item: PagingItem) {
        val activity = activity

        if (activity == null) {
            return
        }

        // Only ArticleData opens a post; ad items and any other rows do nothing.
        when (item) {
            is ArticleData -> BlogPostBrowser.start(activity, item)
        }
    }
}
