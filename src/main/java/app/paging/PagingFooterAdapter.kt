package app.paging

import android.view.LayoutInflater
import android.view.ViewGroup
import com.hv.galsarel.base.R

/**
 * Footer below the paged list; every view holder it creates gets the same retry.
 */
class PagingFooterAdapter(
    private val retry : () -> Unit
) : LoadStateAdapter<FooterViewHolder>() {

    override fun onCreateViewHolder(parent : ViewGroup, loadState : LoadState) : FooterViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.paging_footer, parent, false)

        return FooterViewHolder(v, retry)
    }

    override fun onBindViewHolder(holder : FooterViewHolder, loadState : LoadState) {
        // A state that is neither Loading nor Error hides both the loader and the error.
        holder.setState(
            loading = loadState is LoadState.Loading,
            error = loadState is LoadState.Error
        )
    }
}
