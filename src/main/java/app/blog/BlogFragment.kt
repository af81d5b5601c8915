package app.blog

import android.content.Context
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import com.hv.galsarel.activities.BlogPostBrowser
import com.hv.galsarel.translations.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.fragments.FragmentName
import app.paging.BasicPagingListFragment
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

        // Scrolls back to the top only when the list is already scrolled, so an unscrolled list
        // gets no scroll call.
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

        // The ViewModel is scoped to this fragment, and the factory is built only when the
        // ViewModel is first created.
        val viewModel: BlogViewModel by viewModels(
            ownerProducer = { this },
            factoryProducer = { createViewModelFactory(this, ctx) }
        )

        viewModel.getPagingData().also {
            lifecycleScope.launch {
                // Collection stops below STARTED and restarts afterwards; cachedIn in the
                // ViewModel keeps loaded pages across restarts.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    it.collect { pagingData ->
                        adapter?.submitDataInternal(pagingData)
                    }
                }
            }
        }

        lifecycleScope.launch {
            // Only the refresh state drives the loader and error views; append load states do not
            // change them.
            adapter?.loadStateFlow?.collectLatest { loadState ->
                setLoaderVisible(loadState.refresh is LoadState.Loading)
                setErrorVisible(loadState.refresh is LoadState.Error)
            }
        }

        toolbar?.also { addToolbarMenuItem(it) }
    }

    override fun onItemSelected(item: PagingItem) {
        val activity = activity

        // The activity is null while the fragment is detached, so the selection is ignored then.
        if (activity == null) {
            return
        }

        // Only articles open the browser; other paging items such as ads do nothing.
        when (item) {
            is ArticleData -> BlogPostBrowser.start(activity, item)
        }
    }
}
