package app.paging

import androidx.lifecycle.MutableLiveData

/**
 * Where a paged list's loads stand. Paging 2.1 keeps no load states, so the list's data source
 * reports them here (refresh: the first page, append: the next ones).
 */
sealed class LoadState {
    object NotLoading : LoadState()
    object Loading : LoadState()
    class Error(val error: Throwable) : LoadState()
}

class CombinedLoadStates(val refresh: LoadState, val append: LoadState)

/**
 * Kept by a source factory, so one tracker outlives the sources that invalidation replaces. The
 * sources post from their loading threads; retry runs the last failed load again.
 */
class LoadStateTracker {
    val states = MutableLiveData(CombinedLoadStates(LoadState.NotLoading, LoadState.NotLoading))

    @Volatile
    private var retry: (() -> Unit)? = null

    fun post(refresh: LoadState, append: LoadState, retry: (() -> Unit)? = null) {
        this.retry = retry
        states.postValue(CombinedLoadStates(refresh, append))
    }

    fun retry() {
        val action = retry ?: return
        retry = null
        action()
    }
}

/**
 * A data source that reports its loads to a tracker.
 */
interface TrackedSource {
    val loadStates: LoadStateTracker
}
