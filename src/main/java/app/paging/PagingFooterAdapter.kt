package app.paging

import android.view.LayoutInflater
import android.view.ViewGroup
import com.hv.galsarel.base.R
import t3.i0_2
import t3.j0_2

/**
 * Footer below the paged list; every view holder it creates gets the same retry.
 */
class PagingFooterAdapter(
    private val retry : () -> Unit
) : j0_2<FooterViewHolder>() {

    override fun f(parent : ViewGroup, loadState : i0_2) : FooterViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.paging_footer, parent, false)

        return FooterViewHolder(v, retry)
    }

    override fun e(holder : FooterViewHolder, loadState : i0_2) {
        // A state that is neither i0_2.b_2 nor i0_2.a_2 hides both the loader and the error.
        holder.setState(
            loading = loadState is i0_2.b_2,
            error = loadState is i0_2.a_2
        )
    }
}
