/*
 * Lets Android view models run suspend blocks in viewModelScope, which cancels them when the view
 * model is cleared.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

abstract class BaseAndroidViewModel(app: Application) : AndroidViewModel(app) {

    fun addJob(block: suspend () -> Unit) {
        // The scope's default dispatcher is the main thread, so blocking work must switch
        // dispatchers itself.
        viewModelScope.launch {
            block()
        }
    }
}
