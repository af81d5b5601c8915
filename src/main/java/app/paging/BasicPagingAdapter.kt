package app.paging

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import billing.store.BillingPrefsStore
import t3.d1_2
import t3.e1_2
import t3.h1_2
import uf.ListViewHolders
import uf.PagingViewHolderFactory

/**
 * Paging adapter that hides items by their state and the premium flag, and keeps the last paging
 * data so it can filter it again later.
 */
class BasicPagingAdapter : e1_2<PagingItem, BasicPagingViewHolder<PagingItem>> {

    private val context : Context

    private val premiumChecker : BillingPrefsStore

    /**
     * Null until the first submitDataInternal; refreshPremiumAware filters this same data again.
     */
    private var pagingData : d1_2<PagingItem>? = null

    private var itemClickListener : ItemClickListener? = null

    constructor(context : Context) : super(itemCallback) {
        this.context = context
        premiumChecker = BillingPrefsStore(context)
    }

    /**
     * Only view types 1 and 3 are supported; any other type from an item throws.
     */
    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : BasicPagingViewHolder<PagingItem> {
        return when (viewType) {
            1 -> PagingViewHolderFactory.c(parent, itemClickListener) as BasicPagingViewHolder<PagingItem>
            3 -> ListViewHolders.b(parent) as BasicPagingViewHolder<PagingItem>
            else -> throw RuntimeException("Unknown item view type " + viewType)
        }
    }

    override fun onBindViewHolder(holderPaging : BasicPagingViewHolder<PagingItem>, position : Int) {
        holderPaging.a(f(position))
    }

    override fun getItemViewType(position : Int) : Int {
        // The item at this position must not be null, or the !! throws.
        return k().b()[position]!!.viewType
    }

    fun setItemClickListener(listener : ItemClickListener?) {
        this.itemClickListener = listener
    }

    suspend fun submitDataInternal(pagingData : d1_2<PagingItem>) {
        // Read once per submit, so every item in this batch is filtered against the same premium
        // value.
        val hasPremiumObject = premiumChecker.isPremium()
        this.pagingData = pagingData;

        l(
            h1_2.a(pagingData,
                { model : PagingItem ->
                    // state 0: always shown, 2: only with premium, 1: only without premium
                    when (model.state) {
                        0 -> true
                        2 -> hasPremiumObject
                        1 -> !hasPremiumObject
                        else -> false
                    }
                })
        )
    }

    suspend fun refreshPremiumAware() {
        // Does nothing before the first submitDataInternal call.
        val data = pagingData ?: return
        // Read again so that a premium change shows or hides state 1 and 2 items in the data
        // already held.
        val hasPremiumObject = premiumChecker.isPremium()

        l(
            h1_2.a(data,
                { model : PagingItem ->
                    when (model.state) {
                        0 -> true
                        2 -> hasPremiumObject
                        1 -> !hasPremiumObject
                        else -> false
                    }
                })
        )
    }

    private class DiffCallback : DiffUtil.ItemCallback<PagingItem>() {
        override fun areItemsTheSame(oldItem : PagingItem, newItem : PagingItem) : Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem : PagingItem, newItem : PagingItem) : Boolean {
            return oldItem.viewType == newItem.viewType
        }
    }

    companion object {
        /**
         * One shared callback instance serves every adapter; it holds no state.
         */
        private val itemCallback : DiffUtil.ItemCallback<PagingItem> = DiffCallback()
    }
}
