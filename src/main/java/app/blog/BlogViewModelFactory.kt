/*
 * Builds the blog ViewModel for a saved-state owner and gives it the source factory; the
 * SavedStateHandle is not passed on.
 */
package app.blog

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class BlogViewModelFactory(owner: SavedStateRegistryOwner, private val repository: BlogSourceFactory) :
    AbstractSavedStateViewModelFactory(owner, null) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // Any class that BlogViewModel can be assigned to gets a BlogViewModel; every other class
        // throws.
        if (modelClass.isAssignableFrom(BlogViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return BlogViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
