/*
 * Ignores the requested class and always returns a new StartViewModel built from the stored
 * application and activity provider, cast unchecked to T.
 */
package app.start

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(
    private val app: Application,
    private val activityProvider: StartViewModel.ActivityProvider,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        StartViewModel(app, activityProvider) as T
}
