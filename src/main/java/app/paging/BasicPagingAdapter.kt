package app.paging

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import billing.store.BillingPrefsStore

/**
 * Paging adapter that hides items by their state and the premium flag, and keeps the last paging
 * data so it can filter it again later. Paging 2.1's PagedList can't be filtered, so the adapter
 * shows the positions of the loaded items that pass, and asks the list to load around what it
 * binds.
 */
class BasicPagingAdapter : RecyclerView.Adapter<BasicPagingViewHolder<PagingItem>> {

    private val context : Context

    private val premiumChecker : BillingPrefsStore

    /**
     * Null until the first submitDataInternal; refreshPremiumAware filters this same data again.
     */
    private var pagingData : PagedList<PagingItem>? = null

    /**
     * Premium value the current filter was made with.
     */
    private var hasPremiumObject = false

    /**
     * Indexes into pagingData of the items shown.
     */
    private var shown : IntArray = IntArray(0)

    /**
     * The items shown, as the last filter took them: the old side of the next diff, when
     * pagingData may already be a newly submitted list.
     */
    private var shownItems : List<PagingItem?> = emptyList()

    private var itemClickListener : ItemClickListener? = null

    private var footer : LoadStateAdapter<*>? = null

    private var tracker : LoadStateTracker? = null

    /**
     * Load states of the source behind the submitted data; the footer follows them while this is
     * observed.
     */
    val loadStateFlow = MediatorLiveData<CombinedLoadStates>()

    private val pagedListCallback = object : PagedList.Callback() {
        override fun onChanged(position : Int, count : Int) = filter()
        override fun onInserted(position : Int, count : Int) = filter()
        override fun onRemoved(position : Int, count : Int) = filter()
    }

    constructor(context : Context) : super() {
        this.context = context
        premiumChecker = BillingPrefsStore(context)
    }

    /**
     * Only view types 1 and 3 are supported; any other type from an item throws.
     */
    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : BasicPagingViewHolder<PagingItem> {
        return when (viewType) {
            1 -> ArticleViewHolder.create(parent, itemClickListener) as BasicPagingViewHolder<PagingItem>
            3 -> ArticleAdViewHolder.create(parent) as BasicPagingViewHolder<PagingItem>
            else -> throw RuntimeException("Unknown item view type " + viewType)
        }
    }

    override fun onBindViewHolder(holderPaging : BasicPagingViewHolder<PagingItem>, position : Int) {
        holderPaging.bind(getItem(position))
    }

    override fun getItemCount() : Int {
        return shown.size
    }

    override fun getItemViewType(position : Int) : Int {
        // The item at this position must not be null, or the !! throws.
        return pagingData!![shown[position]]!!.viewType
    }

    private fun getItem(position : Int) : PagingItem? {
        val data = pagingData ?: return null
        data.loadAround(shown[position])
        return data[shown[position]]
    }

    fun setItemClickListener(listener : ItemClickListener?) {
        this.itemClickListener = listener
    }

    fun submitDataInternal(pagingData : PagedList<PagingItem>) {
        // Read once per submit, so every item in this batch is filtered against the same premium
        // value.
        hasPremiumObject = premiumChecker.isPremium()
        this.pagingData?.removeWeakCallback(pagedListCallback)
        this.pagingData = pagingData
        pagingData.addWeakCallback(null, pagedListCallback)
        track((pagingData.dataSource as? TrackedSource)?.loadStates)

        filter()
    }

    fun refreshPremiumAware() {
        // Does nothing before the first submitDataInternal call.
        pagingData ?: return
        // Read again so that a premium change shows or hides state 1 and 2 items in the data
        // already held.
        hasPremiumObject = premiumChecker.isPremium()

        filter()
    }

    private fun filter() {
        val data = pagingData ?: return
        val before = shownItems
        shown = data.indices.filter { index ->
            val model = data[index] ?: return@filter false
            // state 0: always shown, 2: only with premium, 1: only without premium
            when (model.state) {
                0 -> true
                2 -> hasPremiumObject
                1 -> !hasPremiumObject
                else -> false
            }
        }.toIntArray()
        val after = shown.map { data[it] }
        shownItems = after
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = before.size
            override fun getNewListSize() = after.size
            override fun areItemsTheSame(oldPosition : Int, newPosition : Int) =
                itemCallback.areItemsTheSame(before[oldPosition]!!, after[newPosition]!!)
            override fun areContentsTheSame(oldPosition : Int, newPosition : Int) =
                itemCallback.areContentsTheSame(before[oldPosition]!!, after[newPosition]!!)
        }).dispatchUpdatesTo(this)
    }

    private fun track(source : LoadStateTracker?) {
        if (source === tracker) return
        tracker?.let { loadStateFlow.removeSource(it.states) }
        tracker = source
        source?.let {
            loadStateFlow.addSource(it.states) { states ->
                loadStateFlow.value = states
                footer?.loadState = states.append
            }
        }
    }

    /**
     * Runs the last failed load again.
     */
    fun retry() {
        tracker?.retry()
    }

    /**
     * Loads the list again from its first page.
     */
    fun refresh() {
        pagingData?.dataSource?.invalidate()
    }

    private class DiffCallback : DiffUtil.ItemCallback<PagingItem>() {
        override fun areItemsTheSame(oldItem : PagingItem, newItem : PagingItem) : Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem : PagingItem, newItem : PagingItem) : Boolean {
            return oldItem.viewType == newItem.viewType
        }
    }

    /**
     * The list followed by the footer, which shows the append state.
     */
    fun withLoadStateFooter(footer : LoadStateAdapter<*>) : ConcatAdapter {
        this.footer = footer
        return ConcatAdapter(this, footer)
    }

    companion object {
        /**
         * One shared callback instance serves every adapter; it holds no state.
         */
        private val itemCallback : DiffUtil.ItemCallback<PagingItem> = DiffCallback()
    }
}
